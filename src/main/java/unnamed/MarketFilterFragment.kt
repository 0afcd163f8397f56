/*
 * Lets the user edit a marketplace filter made of a date range, a set of zones and, when the
 * presenter's promo flag is on, service and payment-requirement chips. The result goes back to the
 * hosting activity as a CurrentMarketFilter in the "newFilterModel" extra with RESULT_OK.
 * onViewCreated must run loadSettings first, because it fills zones and selectedDates from a
 * deepCopy of settings.currentSetting; every other method works on those two lists. The zone list
 * screen and the zone chip screen share the same ZoneInfo objects, so a checkbox change in the
 * list shows up as a chip once populateZoneChips rebuilds. Settings mode 1 shows the zone section
 * with Reset; any other mode shows the custom date section with Save.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.squareup.timessquare.CalendarPickerView
import com.mivitra.applecabs.driver.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Date
import javax.inject.Inject

class MarketFilterFragment @Inject constructor() : AppFragment<MainViewModel>() {
    /**
     * Its mode and currentSetting are read with `!!` in the menu and back handling, so it must be
     * injected before either runs.
     */
    @JvmField
    @Inject
    var settings: MarketFilterArgs? = null

    /**
     * These stay null until onCreateOptionsMenu runs; every use is a safe call, so visibility
     * changes made before that do nothing.
     */
    private var saveItem: MenuItem? = null
    private var resetItem: MenuItem? = null
    private var allItem: MenuItem? = null
    private var clearItem: MenuItem? = null

    /**
     * Assigned only in setupZoneList. resetFilter checks isInitialized, but selectAllZones and
     * deselectAllZones do not. This class makes their All and Clear items visible only after
     * setupZoneList has run.
     */
    private lateinit var adapterZones: ListZoneAdapter

    /**
     * Holds the picked dates in the order they were selected. loadSettings replaces it with the
     * saved list, and the picker listener appends to it or clears it.
     */
    private var selectedDates = ArrayList<Date>(2)
    /**
     * A zone counts as selected when its isCurrentZone is true. The list adapter, the chips and
     * the Apply/Save paths all read and write these same objects.
     */
    private var zones = ArrayList<ZoneInfo>()

    /**
     * The order must match the child indices read in buildServiceFilters (transport, delivery,
     * shopForYou) and buildAddlFilters (cashOnDelivery, cashOnPickUp).
     */
    private var serviceLabels = ArrayList<String>()
    private var addlLabels = ArrayList<String>()

    override val layoutResId get() = R.layout.market_filter_frag

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads zones and dates from settings, then marks every zone selected rather than keeping
     * the saved zone selection. If there is nothing to copy, loadSettings leaves both lists
     * untouched and the loop runs on the current zones.
     */
    fun resetFilter() {
        loadSettings()
        //reset all zone to default checked
        for (zone in zones) {
            zone.isCurrentZone = true
        }
        // The adapter exists only after the zone list screen has been opened once.
        if (this::adapterZones.isInitialized) {
            adapterZones.notifyDataSetChanged()
        }

        populateZoneChips()

        // On reset, every service is checked and every additional requirement is unchecked,
        // instead of restoring the saved check states.
        if (presenter!!.isPromoEnabled()) {
            checkServiceChips()
            clearAddlChecks()
        }
    }

    /**
     * Runs from the Save item, which onCreateOptionsMenu shows outside mode 1. All zones are
     * passed, selected or not, and isCurrentZone carries the selection.
     */
    fun saveFilter() {
        val currentFilter = CurrentMarketFilter()
        currentFilter.setArrayDate(selectedDates)
        currentFilter.setZones(zones)

        // The two builders read chip children by position, and those children exist only when
        // populateServiceChips and populateAddlChips ran under the same flag.
        if (presenter!!.isPromoEnabled()) {
            currentFilter.setArrayServices(buildServiceFilters())
            currentFilter.setArrayAddl(buildAddlFilters())
        }

        val result = Intent()
        result.putExtra("newFilterModel", currentFilter)
        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }

    /**
     * Assumes chip i in chipTagAddlRequire belongs to label i.
     */
    private fun clearAddlChecks() {
        for ((index, _) in addlLabels.withIndex()) {
            val binding = requireView().findViewById<ChipGroup>(R.id.chipTagAddlRequire).getChildAt(index)
            val checkbox = binding.findViewById<CheckBox>(R.id.tvName)
            checkbox.isChecked = false
        }
    }

    /**
     * Returns true, meaning there is nothing to edit, when settings, its currentSetting or the
     * deepCopy result is null; onViewCreated then finishes the activity. Otherwise it swaps in the
     * copied zone and date lists and returns false.
     */
    private fun loadSettings(): Boolean {
        val newSetting = DeviceUtils.deepCopy(settings?.currentSetting) ?: return true

        zones = newSetting.getZones()
        selectedDates = newSetting.arrayDate
        return false
    }

    /**
     * Checks every service chip. Children are found by index, one per entry in serviceLabels.
     */
    private fun checkServiceChips() {
        for ((index, _) in serviceLabels.withIndex()) {
            val binding = requireView().findViewById<ChipGroup>(R.id.chipTagServices).getChildAt(index)
            val checkbox = binding.findViewById<CheckBox>(R.id.tvName)
            checkbox.isChecked = true
        }
    }

    /**
     * A new adapter is built each time the list opens. Its callback stores the check state on the
     * zone at that index, then shows Clear when every zone is selected and All otherwise.
     */
    private fun setupZoneList() {
        requireView().findViewById<RecyclerView>(R.id.lvZones).makeVisible()

        requireView().findViewById<RecyclerView>(R.id.lvZones)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapterZones = ListZoneAdapter(zones) { index, isChecked ->
                zones[index].isCurrentZone = isChecked

                if (hasAllZonesSelected()) {
                    this@MarketFilterFragment.allItem?.isVisible = false
                    this@MarketFilterFragment.clearItem?.isVisible = true
                } else {
                    this@MarketFilterFragment.allItem?.isVisible = true
                    this@MarketFilterFragment.clearItem?.isVisible = false
                }
            }

            adapter = adapterZones
        }
    }

    /**
     * Switches to the list screen with only All visible. Clear stays hidden even if all zones are
     * already selected, until a checkbox changes.
     */
    private fun showZoneList() {
        setupZoneList()
        setActivityTitle(getString(R.string.operation_zone))
        allItem?.isVisible = true
        resetItem?.isVisible = false
        clearItem?.isVisible = false
        saveItem?.isVisible = false

        requireView().findViewById<View>(R.id.viewListZone).makeVisible()
        requireView().findViewById<ConstraintLayout>(R.id.viewZone).gone()
    }

    /**
     * Handles back and any unhandled menu item, and always returns true. In mode 1 on the list
     * screen, it returns to the chip screen only if at least one zone is selected. Otherwise it
     * cancels with RESULT_CANCELED and finishes.
     */
    override fun allowsBackNavigation(): Boolean {
        if (settings!!.mode == 1) {
            if (requireView().findViewById<View>(R.id.viewListZone).isShown) {
                // Example: zones A and B both unchecked gives size 0, so a toast is shown and the
                // list stays open.
                if (getSelectedZoneItems().size > 0) {
                    setActivityTitle(getString(R.string.marketplace_filter_title))
                    allItem?.isVisible = false
                    clearItem?.isVisible = false
                    resetItem?.isVisible = true
                    saveItem?.isVisible = false
                    // Rebuilds the chips so they match the selection made in the list.
                    populateZoneChips()

                    requireView().findViewById<View>(R.id.viewListZone).gone()
                    requireView().findViewById<ConstraintLayout>(R.id.viewZone).makeVisible()
                } else {
                    activity?.showToastRes(R.string.warning_select_zone, false)
                }
            } else {
                activity?.setResult(Activity.RESULT_CANCELED, Intent())
                activity?.finish()
            }
        } else {
            activity?.setResult(Activity.RESULT_CANCELED, Intent())
            activity?.finish()
        }

        return true
    }

    /**
     * The menu items are captured here first. The mode then decides which section and which first
     * action item to show.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_filter_all, menu)
        saveItem = menu.findItem(R.id.actionSave)
        resetItem = menu.findItem(R.id.actionReset)
        allItem = menu.findItem(R.id.actionAll)
        clearItem = menu.findItem(R.id.actionClear)


        if (settings!!.mode == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.viewZone).makeVisible()
            requireView().findViewById<View>(R.id.viewCustomDate).gone()
            resetItem?.isVisible = true
        } else {
            saveItem?.isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.viewZone).gone()
            requireView().findViewById<View>(R.id.viewCustomDate).makeVisible()
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Reset, Save, All and Clear consume the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionReset -> {
                resetFilter()
                return true
            }
            R.id.actionSave -> {
                saveFilter()
                return true
            }
            R.id.actionAll -> {
                selectAllZones()
                return true
            }
            R.id.actionClear -> {
                deselectAllZones()
                return true
            }
            else -> {
                // Any other item, such as home/up, goes through the back logic. Its return value
                // is dropped and super's result is returned.
                allowsBackNavigation()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The labels must be built before the populate calls, because those methods create one chip
     * per label.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        serviceLabels = arrayListOf(
            getString(R.string.book_city),
            getString(R.string.book_delivery),
            getString(R.string.shop_for_you)
        )
        addlLabels = arrayListOf(
            getString(R.string.cash_on_delivery), getString(R.string.cash_on_pickup)
        )

        // No saved setting means there is nothing to edit, so the activity closes without a result
        // being set here.
        if (loadSettings()) {
            activity?.finish()
        } else {
            if (presenter!!.isPromoEnabled()) {
                requireView().findViewById<ConstraintLayout>(R.id.viewServices).makeVisible()
                requireView().findViewById<ConstraintLayout>(R.id.viewAddlRequire).makeVisible()
                populateServiceChips()
                populateAddlChips()
            }

            setupDatePicker()
            populateZoneChips()

            // Apply does the same as saveFilter, but also sends the selected zone ids to the
            // presenter and, in promo mode, requires at least one enabled service.
            requireView().findViewById<Button>(R.id.btnApply).onClick {
                val newFilter = CurrentMarketFilter()
                newFilter.setZones(zones)
                newFilter.setArrayDate(selectedDates)

                // update zone filter
                presenter!!.setZones(
                    ArrayList(getSelectedZoneItems().mapNotNull { zone -> zone._id }))

                if (presenter!!.isPromoEnabled()) {
                    val serviceFilter = buildServiceFilters()
                    val addlFilter = buildAddlFilters()

                    // Example: all three service boxes unchecked shows the service_empty toast and
                    // returns without a result. presenter.setZones has already been called at this
                    // point.
                    if (serviceFilter.filter { it.enable == true }.isEmpty()) {
                        activity?.showToastRes(R.string.service_empty, true)
                        return@onClick
                    }

                    newFilter.setArrayServices(serviceFilter)
                    newFilter.setArrayAddl(addlFilter)

                    // Payment and service options reach the presenter only after the empty-service
                    // check passes.
                    presenter!!.savePaymentOptions(addlFilter)
                    presenter!!.saveServiceOptions(serviceFilter)

                }

                val result = Intent()
                result.putExtra("newFilterModel", newFilter)
                activity?.setResult(Activity.RESULT_OK, result)
                activity?.finish()
            }
        }

    }

    /**
     * Always returns two entries, each with enable equal to its checkbox state: child 0 becomes
     * cashOnDelivery and child 1 becomes cashOnPickUp.
     */
    private fun buildAddlFilters(): ArrayList<ServiceOption> {
        val addlFilters = ArrayList<ServiceOption>()

        requireView().findViewById<ChipGroup>(R.id.chipTagAddlRequire).getChildAt(0).findViewById<CheckBox>(R.id.tvName).isChecked.let {
            if (it) {
                addlFilters.add(ServiceOption("cashOnDelivery", true))
            } else {
                addlFilters.add(ServiceOption("cashOnDelivery", false))
            }
        }

        requireView().findViewById<ChipGroup>(R.id.chipTagAddlRequire).getChildAt(1).findViewById<CheckBox>(R.id.tvName).isChecked.let {
            if (it) {
                addlFilters.add(ServiceOption("cashOnPickUp", true))
            } else {
                addlFilters.add(ServiceOption("cashOnPickUp", false))
            }
        }

        return addlFilters
    }

    /**
     * Always returns three entries in chip order (transport, delivery, shopForYou), each with
     * enable equal to its checkbox state.
     */
    private fun buildServiceFilters(): ArrayList<ServiceOption> {
        val serviceFilter = ArrayList<ServiceOption>()

        requireView().findViewById<ChipGroup>(R.id.chipTagServices).getChildAt(0).findViewById<CheckBox>(R.id.tvName).isChecked.let {
            if (it) {
                serviceFilter.add(ServiceOption("transport", true))
            } else {
                serviceFilter.add(ServiceOption("transport", false))
            }
        }

        requireView().findViewById<ChipGroup>(R.id.chipTagServices).getChildAt(1).findViewById<CheckBox>(R.id.tvName).isChecked.let {
            if (it) {
                serviceFilter.add(ServiceOption("delivery", true))
            } else {
                serviceFilter.add(ServiceOption("delivery", false))
            }
        }

        requireView().findViewById<ChipGroup>(R.id.chipTagServices).getChildAt(2).findViewById<CheckBox>(R.id.tvName).isChecked.let {
            if (it) {
                serviceFilter.add(ServiceOption("shopForYou", true))
            } else {
                serviceFilter.add(ServiceOption("shopForYou", false))
            }
        }

        return serviceFilter
    }

    /**
     * A zone whose isCurrentZone is null counts as unselected here.
     */
    private fun getSelectedZoneItems() = zones.filter { it.isCurrentZone == true }

    /**
     * Rebuilds one tag chip per entry in addlLabels. Saved arrayAddl entry i then sets chip i, and
     * a null enable shows as unchecked.
     */
    @SuppressLint("InflateParams")
    private fun populateAddlChips() {
        requireView().findViewById<ChipGroup>(R.id.chipTagAddlRequire).removeAllViews()
        for (label in addlLabels) {
            val zoneItem = layoutInflater.inflate(R.layout.tag_item, null, false) as ConstraintLayout
            zoneItem.findViewById<TextView>(R.id.tvName).text = label

            zoneItem.onClick { }
            requireView().findViewById<ChipGroup>(R.id.chipTagAddlRequire).addView(zoneItem)
        }

        // update check state
        settings?.currentSetting?.arrayAddl?.forEachIndexed { index, it ->
            val binding = requireView().findViewById<ChipGroup>(R.id.chipTagAddlRequire).getChildAt(index)
            val checkbox = binding.findViewById<CheckBox>(R.id.tvName)
            checkbox.isChecked = it.enable == true
        }
    }

    private fun setupDatePicker() {
        // The selectable window is today to today plus 6 days in UTC, 7 days inclusive (the picker's
        // end date is exclusive). With no saved dates, the default selection covers the whole window.
        val initializer = requireView().findViewById<CalendarPickerView>(R.id.pickerDate).init(
            DateTime.now(DateTimeZone.UTC).toDate(),
            DateTime.now(DateTimeZone.UTC).plusDays(7).toDate()
        )
        // RANGE mode lets the user pick a start and an end date.
        initializer.inMode(CalendarPickerView.SelectionMode.RANGE)

        // The default range is also written into selectedDates, so saving without touching the
        // picker returns that range.
        if (selectedDates.isEmpty()) {
            val dates = ArrayList<Date>(2)
            dates.add(DateTime.now(DateTimeZone.UTC).toDate())
            // The end date is truncated to the start of the day, while the start date keeps the
            // current time.
            dates.add(DateTime.now(DateTimeZone.UTC).plusDays(6).withTimeAtStartOfDay().toDate())
            initializer.withSelectedDates(dates)
            selectedDates.addAll(dates)
        } else {
            val datesSize = selectedDates.count()

            // A single saved date is restored with withSelectedDate. Two or more are passed as a
            // list.
            if (datesSize == 1) {
                initializer.withSelectedDate(selectedDates[0])
            } else {
                initializer.withSelectedDates(selectedDates)
            }
        }

        // Each selected date is appended and any unselect empties the whole list. The list
        // therefore holds only the dates added since the last unselect callback.
        requireView().findViewById<CalendarPickerView>(R.id.pickerDate).setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                selectedDates.add(date)
            }

            override fun onDateUnselected(date: Date) {
                selectedDates.clear()
            }

        })
    }

    /**
     * Child 0 of chipTag is always the change button that reopens the zone list. After it comes
     * one chip per selected zone, in the order of zones.
     */
    @SuppressLint("InflateParams")
    private fun populateZoneChips() {
        requireView().findViewById<ChipGroup>(R.id.chipTag).removeAllViews()

        val zoneItems = zones.filter { it.isCurrentZone == true }

        // button to go back to selecting the zones
        val viewSwitch = layoutInflater.inflate(R.layout.button_change, null, false) as LinearLayout
        viewSwitch.findViewById<View>(R.id.tvChangeZone).onClick {
            // go back to list zone
            showZoneList()
        }
        requireView().findViewById<ChipGroup>(R.id.chipTag).addView(viewSwitch)


        for (zone in zoneItems) {
            val zoneItem = layoutInflater.inflate(R.layout.zone_selected_item, null, false) as ConstraintLayout
            val textView = zoneItem.findViewById<TextView>(R.id.tvZone)
            val imgView = zoneItem.findViewById<ImageView>(R.id.imvClose)
            textView.text = zone.zoneName
            textView.setTextColor(ContextCompat.getColor(this.activity!!, R.color.white))

            // remove the zone from the selection, keeping at least one selected
            zoneItem.onClick {
                // Tapping a chip deselects its zone only while more than one zone is selected, so
                // at least one zone always stays selected.
                if (getSelectedZoneItems().size > 1) {
                    zone.isCurrentZone = false
                    requireView().findViewById<ChipGroup>(R.id.chipTag).removeView(zoneItem)
                    if (getSelectedZoneItems().size == 1) {
                        // Index 1 is the first chip after the change button. With one zone left,
                        // it is that zone's chip, and its close icon is hidden. Example: with A, B
                        // and C selected, tapping A and then B leaves C at index 1 without an
                        // icon.
                        requireView().findViewById<ChipGroup>(R.id.chipTag).getChildAt(1).findViewById<ImageView>(R.id.imvClose).gone()
                    } else {
                        imgView?.makeVisible()
                    }
                }
            }

            // The count covers all selected zones, not just the chips added so far. Every chip
            // therefore gets a close icon when two or more zones are selected, and none does when
            // only one is.
            if (getSelectedZoneItems().size == 1) {
                imgView?.gone()
            } else {
                imgView?.makeVisible()
            }


            requireView().findViewById<ChipGroup>(R.id.chipTag).addView(zoneItem)
        }
    }

    /**
     * Same pattern as populateAddlChips, using serviceLabels and the saved arrayServices.
     */
    @SuppressLint("InflateParams")
    private fun populateServiceChips() {
        requireView().findViewById<ChipGroup>(R.id.chipTagServices).removeAllViews()
        for (label in serviceLabels) {
            val zoneItem = layoutInflater.inflate(R.layout.tag_item, null, false) as ConstraintLayout
            zoneItem.findViewById<TextView>(R.id.tvName).text = label
            requireView().findViewById<ChipGroup>(R.id.chipTagServices).addView(zoneItem)
        }

        // update check state
        settings?.currentSetting?.arrayServices?.forEachIndexed { index, it ->
            val binding = requireView().findViewById<ChipGroup>(R.id.chipTagServices).getChildAt(index)
            val checkbox = binding.findViewById<CheckBox>(R.id.tvName)
            checkbox.isChecked = it.enable == true
        }
    }

    /**
     * Returns true when zones is empty or no zone has isCurrentZone == false, so null counts as
     * selected here. Example: states [true, null] give true here, yet getSelectedZoneItems returns
     * one zone.
     */
    private fun hasAllZonesSelected(): Boolean {
        return !(zones.isNotEmpty() && zones.filter { it.isCurrentZone == false }.any())
    }

    /**
     * Uses adapterZones without a check; the All item becomes visible only after setupZoneList.
     */
    private fun selectAllZones() {
        zones.forEach { it.isCurrentZone = true }
        adapterZones.notifyDataSetChanged()
        allItem?.isVisible = false
        clearItem?.isVisible = true
    }

    /**
     * This can leave zero zones selected. allowsBackNavigation then refuses to leave the list
     * until one is checked.
     */
    private fun deselectAllZones() {
        zones.forEach { it.isCurrentZone = false }
        adapterZones.notifyDataSetChanged()
        allItem?.isVisible = true
        clearItem?.isVisible = false
    }
}

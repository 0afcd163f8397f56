/*
 * Lets the user type a destination and pick a match from a list. Each text change cancels the
 * pending lookup and schedules a new one one second later; it uses the last known location. The
 * presenter's autocomplete list fills the list view. Tapping an item either loads its detail by
 * place id or sets its booking location directly. Once the presenter reports the detail ready, the
 * host activity finishes with that detail as its result. searchDisposable is shared by scheduling,
 * text changes and view teardown. isUpdatingText stops programmatic text writes from starting a
 * search.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import com.mivitra.applecabs.driver.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LocationSearchFragment @Inject constructor() : AppFragment<LocationViewModel>(), AdapterView.OnItemClickListener {
    private var adapter: LocationAdapter? = null

    private var searchDisposable: Disposable? = null
    @Inject @JvmField
    var destinationText: String = ""
    private var isUpdatingText: Boolean = false

    override val layoutResId get() = R.layout.location_frag

    /**
     * With no attached context, nothing is scheduled and the previous disposable stays as it was.
     */
    private fun scheduleSearch(query: CharSequence) {
        if (context != null) {
            // Waits one second before looking the typed text up; a newer change cancels it
            searchDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The timer fires on an io thread, so the last-location read and the presenter
                    // call run off the main thread.
                    var location: Location? = LocationHelper.getInstance(context!!).getLastLocation()
                    // With no known location, a Location with an empty provider and coordinates
                    // 0.0/0.0 is passed instead, so the lookup still runs.
                    if (location == null) {
                        location = Location("")
                        location.latitude = 0.0
                        location.longitude = 0.0
                    }
                    presenter!!.getAddressByText(context!!, location, query)
                }, {
                    it.printStackTrace()
                })
        }
    }


    private fun showMessage(i: Int) {
        activity?.let {
            UiUtils.showToastRes(it, i, true)
        }
    }

    private fun showGoogleError(s: String) {
        // Any message containing "2001" shows the no-result text. Every other message shows the
        // generic error with the raw text in parentheses, for example "...(timeout)".
        val es = if (s.contains("2001")) {
            getString(R.string.error_google_no_result)
        } else {
            getString(R.string.error_google_location) + "($s)"
        }
        activity?.let {
            UiUtils.showToastText(it, es, true)
        }
    }

    private fun refreshDescription() {
        // The flag is set while the field is written, so a text-change callback fired during
        // setText hides the clear icon and schedules no search.
        isUpdatingText = true
        requireView().findViewById<AppCompatEditText>(R.id.edtDes).setText(destinationText)
        // Set after setText so the clear icon follows destinationText, not the state the callback
        // left.
        requireView().findViewById<ImageButton>(R.id.imgCleanDes).visibility =
            if (destinationText.isEmpty()) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<AppCompatEditText>(R.id.edtDes).selectAll()
        isUpdatingText = false
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val adapter = requireView().findViewById<ListView>(R.id.lvLocation).adapter
        val item = adapter.getItem(position)
        // A null item throws NullPointerException; an item of another type throws
        // ClassCastException.
        val placeItem =
            (item ?: throw NullPointerException("null cannot be cast to non-null type com.mivitra.mapprovider.model.PlaceAutocomplete")) as LocationItem
        // A non-empty placeId goes to the presenter for detail loading. Otherwise an attached
        // result is used as is. An item with neither does nothing.
        if (!TextUtils.isEmpty(placeItem.placeId)) {
            val placeId = placeItem.placeId.toString()
            val address = placeItem.description.toString()
            presenter!!.loadDetail(context!!, placeId, address)
        } else if (placeItem.result != null) {
            selectPlace(placeItem.result!!)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (bundle != null) {
            // A restored bundle may hold "key_de"; without it the current text is kept.
            destinationText = bundle.getString("key_de") ?: destinationText
        }
        activity?.let { host ->
            adapter = LocationAdapter(host)
            ActivityViewHelper(host, requireView().findViewById<ListView>(R.id.lvLocation))
            requireView().findViewById<ListView>(R.id.lvLocation).adapter = adapter
            requireView().findViewById<ListView>(R.id.lvLocation).onItemClickListener = this
            // All three observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed.
            presenter?.getAutocompleteList()?.observe(viewLifecycleOwner) {
                updateLocationList(it)
            }
            presenter?.getMessageEvent()?.observe(viewLifecycleOwner) {
                // Int events are string resource ids shown as toasts, String events are error
                // texts, and any other type is ignored.
                when (it) {
                    is Int -> {
                        showMessage(it)
                    }
                    is String -> {
                        showGoogleError(it)
                    }
                }
            }
            presenter?.getDetailReady()?.observe(viewLifecycleOwner) {
                // Only a true value finishes the host; false or null leaves the screen open.
                if (it == true) {
                    val intent = Intent()
                    intent.putExtra("key_destination", presenter?.getSearchDetail())
                    host.setResult(Activity.RESULT_OK, intent)
                    host.finish()
                }
            }
            UiUtils.addTextChangeListener(requireView().findViewById<AppCompatEditText>(R.id.edtDes)) {
                onSearchTextChanged(it)
            }
            UiUtils.addOnClick(requireView().findViewById<ImageButton>(R.id.imgCleanDes)) {
                requireView().findViewById<AppCompatEditText>(R.id.edtDes).text!!.clear()
                showKeyboardFor(requireView().findViewById<AppCompatEditText>(R.id.edtDes))
            }
            refreshDescription()
        }
    }

    private fun onSearchTextChanged(sequence: CharSequence) {
        // Cancelling here means only the last change within one second is searched: typing "ab"
        // then "abc" quickly searches only "abc".
        searchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        val shouldHideCrossIcon = TextUtils.isEmpty(sequence) || isUpdatingText
        requireView().findViewById<ImageButton>(R.id.imgCleanDes).visibility =
            if (shouldHideCrossIcon) View.INVISIBLE else View.VISIBLE
        if (shouldHideCrossIcon) return
        scheduleSearch(sequence)
    }

    private fun selectPlace(place: BookingLocation) {
        presenter!!.setDetail(place)
    }

    override fun onDestroyView() {
        // Stops a pending timer whose callback would use context and presenter after the view is
        // gone.
        searchDisposable?.dispose()
        super.onDestroyView()
    }

    private fun updateLocationList(list: ArrayList<LocationItem>?) {
        // The list is cleared first, so a null list leaves it empty rather than showing old
        // results.
        adapter!!.clear()
        if (list != null) {
            adapter!!.addAll(list)
        }
        requireView().findViewById<ListView>(R.id.lvLocation).adapter = adapter
        adapter!!.notifyDataSetChanged()
    }
}

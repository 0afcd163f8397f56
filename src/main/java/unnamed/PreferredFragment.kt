/*
 * Runs a route search screen with departure and arrival fields and a list of matching routes. When
 * the view is created, it either restores the presenter's saved search pair or asks for the device
 * location, so the presenter can look up a pickup zone whose name then fills the departure field.
 * Every text edit goes through scheduleSearch, which keeps one pending one-second timer in
 * debounceDisposable and calls searchRoute with both fields' text when the timer fires. The
 * presenter's routes LiveData refills the shared routes list, and onDestroyView disposes any timer
 * that is still pending.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.CustomLayoutManager
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.disposables.Disposable
import androidx.lifecycle.Observer
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class PreferredFragment @Inject constructor() : AppFragment<PreferredViewModel>() {

    /**
     * The adapter holds this same list instance, so the observer clears and refills it in place
     * instead of replacing it.
     */
    private val routes = ArrayList<RouteModel>()
    /**
     * Holds the single pending search timer; each new schedule disposes the previous one, so only
     * the last edit within one second triggers a search.
     */
    private var debounceDisposable: Disposable? = null

    override val layoutResId: Int get() {
        return R.layout.preferred_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setActivityTitle(getString(R.string.mode_preferred))
        requireView().findViewById<TextView>(R.id.tvTitle).gone()
        setupViews()
        // A non-null pair holds the departure and arrival texts of an earlier search, and they are
        // put back into the fields before a search is scheduled.
        val searchCriteria = presenter!!.searchPair
        if (searchCriteria != null) {
            requireView().findViewById<ImageView>(R.id.imvClearDeparture).visibility =
                if (searchCriteria.first.isEmpty()) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imvClearArrival).visibility =
                if (searchCriteria.second.isEmpty()) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).setText(searchCriteria.first)
            requireView().findViewById<AppCompatEditText>(R.id.edtArrival).setText(searchCriteria.second)
            scheduleSearch()
        } else {
            requestLocation { location ->
                if (!isAdded) {
                    return@requestLocation
                }
                if (location != null) {
                    val lat = location.latitude.toString()
                    val lon = location.longitude.toString()
                    // The pickup zone is looked up by "longitude,latitude"
                    presenter?.getPickupZone("$lon,$lat")
                } else {
                    // With no location, the search runs on whatever the fields hold; for example,
                    // two empty fields pass areBothFieldsEmpty.
                    requireView().findViewById<View>(R.id.progress).gone()
                    scheduleSearch()
                }
            }
        }
        // A null or empty result hides the list and shows the no-route text and image; otherwise
        // the list is shown and refreshed from the new routes.
        presenter!!.routes.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.progress).gone()
            if (it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvTitle).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvRoutes).gone()
                requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvNoRoute).makeVisible()
                requireView().findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvNoRoute).makeVisible()
            } else {
                requireView().findViewById<RecyclerView>(R.id.rcvRoutes).makeVisible()
                requireView().findViewById<TextView>(R.id.tvTitle).makeVisible()
                requireView().findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvNoRoute).gone()
                requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvNoRoute).gone()
                // Clears cached view holders before the data swap, so no recycled row keeps old
                // content.
                requireView().findViewById<RecyclerView>(R.id.rcvRoutes).recycledViewPool.clear()
                routes.clear()
                routes.addAll(it)
                view?.findViewById<RecyclerView>(R.id.rcvRoutes)?.adapter?.notifyDataSetChanged()
            }
        })
        // A null zone or a blank zone name shows the no-route state; a valid name becomes the
        // departure text, which goes through the departure text listener.
        presenter!!.pickupZone.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.zoneName.isNullOrEmpty()) {
                    requireView().findViewById<View>(R.id.progress).gone()
                    requireView().findViewById<TextView>(R.id.tvTitle).gone()
                    requireView().findViewById<RecyclerView>(R.id.rcvRoutes).gone()
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvNoRoute).makeVisible()
                    requireView().findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvNoRoute).makeVisible()
                } else {
                    requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).setText(it.zoneName)
                    // Puts the cursor after the text; for example, a name of 8 characters gives
                    // selection index 8.
                    requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).setSelection(it.zoneName!!.length)
                }
            } ?: run {
                requireView().findViewById<View>(R.id.progress).gone()
                requireView().findViewById<TextView>(R.id.tvTitle).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvRoutes).gone()
                requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvNoRoute).makeVisible()
                requireView().findViewById<com.mivitra.lib.ui.ImageView>(R.id.imvNoRoute).makeVisible()
            }
        })
    }

    override fun onDestroyView() {
        // Stops a pending timer before the view goes away, because its callback reads the fields
        // through requireView.
        debounceDisposable?.dispose()
        super.onDestroyView()
    }

    private fun setupViews() {
        // A route picked in the list is handed to the presenter.
        requireView().findViewById<RecyclerView>(R.id.rcvRoutes).adapter = RouteAdapter(routes) {
            presenter!!.setSelectedRouteField(it)
        }
        requireView().findViewById<RecyclerView>(R.id.rcvRoutes).layoutManager =
            CustomLayoutManager(requireView().findViewById<RecyclerView>(R.id.rcvRoutes).context)
        requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).addTextChangeListener { text ->
            handleDepartureText(text)
        }
        requireView().findViewById<AppCompatEditText>(R.id.edtArrival).addTextChangeListener {
            handleArrivalText(it)
        }
        // Clearing the text changes the field, and the icon is then hidden with gone rather than
        // INVISIBLE.
        requireView().findViewById<ImageView>(R.id.imvClearDeparture).onClick {
            requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).text?.clear()
            requireView().findViewById<ImageView>(R.id.imvClearDeparture).gone()
        }
        requireView().findViewById<ImageView>(R.id.imvClearArrival).onClick {
            requireView().findViewById<AppCompatEditText>(R.id.edtArrival).text?.clear()
            requireView().findViewById<ImageView>(R.id.imvClearArrival).gone()
        }
        // Both texts are read before either field is written, so the values swap instead of one
        // overwriting the other.
        requireView().findViewById<ImageView>(R.id.imvSwap).onClick {
            val departure: CharSequence? = requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).text
            val arrival: CharSequence? = requireView().findViewById<AppCompatEditText>(R.id.edtArrival).text
            requireView().findViewById<AppCompatEditText>(R.id.edtDeparture).setText(arrival)
            requireView().findViewById<AppCompatEditText>(R.id.edtArrival).setText(departure)
        }
    }

    private fun handleArrivalText(text: CharSequence?) {
        // Drops any search still waiting, so the timer restarts from this keystroke.
        debounceDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // INVISIBLE keeps the icon's layout space, so the field does not shift as text appears.
        requireView().findViewById<ImageView>(R.id.imvClearArrival).visibility =
            if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        scheduleSearch()
    }

    private fun handleDepartureText(text: CharSequence?) {
        debounceDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // Same rule as for arrival: the clear icon shows only while the departure field has text.
        requireView().findViewById<ImageView>(R.id.imvClearDeparture).visibility =
            if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        scheduleSearch()
    }

    // Searches after a one second delay when both fields are empty or either holds at least three non-blank characters
    private fun scheduleSearch() {
        // The length counts after trimming, and the elvis operator binds tighter than >=; for
        // example, "  ab " trims to 2 and gives false, while "abc" gives true.
        val depChanged = !requireView().findViewById<AppCompatEditText>(R.id.edtDeparture)?.text.isNullOrEmpty() &&
                requireView().findViewById<AppCompatEditText>(R.id.edtDeparture)?.text?.trim()?.length ?: 0 >= 3
        val arrChanged = !requireView().findViewById<AppCompatEditText>(R.id.edtArrival)?.text.isNullOrEmpty() &&
                requireView().findViewById<AppCompatEditText>(R.id.edtArrival)?.text?.trim()?.length ?: 0 >= 3
        // A field with only one or two non-blank characters starts no search unless both fields
        // are empty.
        if (areBothFieldsEmpty() || (depChanged || arrChanged)) {
            debounceDisposable?.dispose()
            // The timer fires off the main thread, so observeOn moves the callback to the main
            // thread, where the views can be touched; both texts are read when it fires, not when
            // it is scheduled.
            debounceDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    presenter!!.searchRoute(
                        requireView().findViewById<AppCompatEditText>(R.id.edtDeparture)?.text.toString(),
                        requireView().findViewById<AppCompatEditText>(R.id.edtArrival)?.text.toString()
                    )
                }, ErrorLogger)
        }
    }

    /**
     * Whitespace counts as content here, so "  " is neither empty nor three trimmed characters and
     * starts no search.
     */
    private fun areBothFieldsEmpty(): Boolean {
        return requireView().findViewById<AppCompatEditText>(R.id.edtDeparture)?.text?.isEmpty() == true && requireView().findViewById<AppCompatEditText>(R.id.edtArrival)?.text?.isEmpty() == true
    }

    /**
     * Receives errors from the search timer stream and only prints their stack traces.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }
}

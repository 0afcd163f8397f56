package unnamed

import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.mivitra.applecabs.driver.R

class BookDetailFragment : AppFragment<BooksViewModel>() {

    private lateinit var bookId: String
    private var destinationMarker2: MapMarker<Any>? = null

    companion object Factory {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryTask.Stop?): BookDetailFragment {
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)

            return BookDetailFragment().also {
                it.arguments = bundle
            }
        }
    }

    private fun observeViewModel() {
        val lifecycleOwner = viewLifecycleOwner
        val vm = viewModel!!

        vm.busBookEvent.observe(lifecycleOwner, Observer<Pair<String, Int>> {
            // Events for other books are ignored. Only a matching bookId updates the order number.
            it?.takeIf { ev -> ev.first == bookId }?.let { ev -> updateOrderNumber(ev.second) }
        })
        vm.singleLiveEvent.observe(lifecycleOwner, Observer {
            // This event carries either a title (String) or a step (Int). Values of other types
            // are dropped.
            if (it is String) updateTitle(it) else if (it is Int) updateStep(it)
        })
    }

    private fun showDriverLocation(book: Book) {
        if (book.isShareLocation) {
            val geo = book.geo
            if (geo != null) {
                // A grey dot marks a location share that has timed out. Otherwise a blue dot is
                // shown.
                val iconId = if (book.isShareTimeout) R.drawable.ic_greydot else R.drawable.ic_bluedot
                viewModel!!.removeBook(bookId)
                // The geo array holds longitude first and latitude second, so the indices are
                // swapped when building the LatLng.
                destinationMarker2 = addMarker(
                        2,
                        iconId,
                        LatLng(geo[1], geo[0])
                )
            }
        }
    }

    private fun showDeliveryInfo(book: Book) {

        book.deliveryInfo?.let { dInfo ->
            dInfo.recipients?.also { listRecipients ->
                val size = listRecipients.size
                val formatAddress = viewModel!!.radius
                // Clear the container first so that calling this again does not stack duplicate
                // stop rows.
                view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).removeAllViews()

                if (dInfo.pickup?.address != null) {
                    val stopView = DeliveryStopView(
                            context!!,
                            dInfo.pickup,
                            markerId = 0,
                            showMapMarker = true,
                            radius = formatAddress,
                            totalStops = size,
                            action = {}
                    )
                    view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(stopView)
                }

                dInfo.merchants?.forEach { stop ->
                    val stopView = DeliveryStopView(context!!,
                            stop,
                            markerId = 1,
                            showMapMarker = true,
                            radius = formatAddress,
                            totalStops = size,
                            action = { updateRecipientStatus(book, 0) }
                    )
                    view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(stopView)
                }


                dInfo.recipients?.forEachIndexed { i, stop ->
                    val stopView = DeliveryStopView(context!!,
                            stop,
                            markerId = i + 2,
                            showMapMarker = true,
                            radius = formatAddress,
                            totalStops = size,
                            action = { updateRecipientStatus(book, i) }
                    )

                    view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(stopView)
                }

                // size counts recipients only. The package panel and price breakdown appear only
                // when there is at most one recipient.
                if (size > 1) {
                    view!!.findViewById<LinearLayout>(R.id.viewPackageInfo).gone()
                } else {
                    view!!.findViewById<LinearLayout>(R.id.viewPackageInfo).makeVisible()
                    var pickupMenuData: DeliveryTask.MenuData? = null
                    // For shop-for-you orders the menu comes from the first merchant rather than
                    // the first recipient.
                    if (dInfo.isShopForYou) {
                        pickupMenuData = dInfo.merchants?.get(0)?.menuData
                    } else {
                        pickupMenuData = dInfo.recipients?.get(0)?.menuData
                    }
                    if (pickupMenuData != null) {
                        viewModel!!.getPriceBreakdown(
                                pickupMenuData,
                                book.currencyISO ?: ""
                        ).observe(viewLifecycleOwner, Observer {
                            it ?: return@Observer
                            handleRouteUpdate(it)
                        })
                    }
                }

            }
        }
    }

}

package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.mivitra.applecabs.driver.R
import androidx.appcompat.app.AlertDialog

class BookDetailFragment : AppFragment<TripPresenter2>() {
    private var parentView: View? = null
    private var bookId: String? = null
    private var tripId: String? = null
    private var recipient: Merchant? = null
    private var position = 0
    private var bookIds: ArrayList<String>? = null
    private var helper: AlertDialog? = null
    private var tripId2 = ""
    private var isOnline = false
    private var isFirstLoad = true
    var makeACallFragment: MakeACallFragment? = null
    companion object Factory2 {
        /**
         * All values go into the arguments bundle, so they survive the fragment being recreated.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipientExtra: Merchant?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            args.putSerializable("recipient", recipientExtra)
            fragment.setArguments(args)
            return fragment
        }
    }
    @SuppressLint("InflateParams")
    fun showNavigationOptions() {
        // Nothing is shown when no current book is found.
        val currentBook = findCurrentBook()
        if (currentBook != null) {
            val address: String
            val status = currentBook.status
            // Pick the navigation target for the book's current status
            when (status) {
                3, 17 -> {
                    val deliveryInfo = currentBook.deliveryInfo
                    address = if (deliveryInfo == null) {
                        val pickup = currentBook.pickup
                        // With no deliveryInfo the pickup is required here; a null pickup throws.
                        pickup!!.latLngString
                    } else {
                        // Shop-for-you with cash on pickup goes to the pickup address. Otherwise
                        // it goes to the merchant returned by gm1.J, and to an empty string when
                        // there are no merchants.
                        if (deliveryInfo.isShopForYou) {
                            if (deliveryInfo.cashOnPickUp) {
                                if (deliveryInfo.pickup != null && deliveryInfo.pickup.address != null && deliveryInfo.pickup.address.latLngString != null) {
                                    deliveryInfo.pickup.address.latLngString
                                } else {
                                    ""
                                }
                            } else {
                                val merchants = deliveryInfo.merchants
                                if (merchants != null) {
                                    val merchant = gm1.J(merchants)
                                    if (merchant != null && merchant.address != null && merchant.address.latLngString != null) {
                                        merchant.address.latLngString
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }
                            }
                        } else {
                            if (deliveryInfo.pickup != null && deliveryInfo.pickup.address != null && deliveryInfo.pickup.address.latLngString != null) {
                                deliveryInfo.pickup.address.latLngString
                            } else {
                                ""
                            }
                        }
                    }
                }
                4 -> {
                    val extraDestinations = currentBook.extraDestination
                    val destination = currentBook.destination

                    // The first extra destination is used only while it is not marked dropped; a
                    // null isDropped counts as not dropped. Otherwise the main destination is
                    // used, and an empty string when neither has coordinates.
                    address = if (extraDestinations != null && !extraDestinations.isEmpty() && extraDestinations[0].isDropped != true) {
                        extraDestinations[0].latLngString
                    } else if (destination != null && destination.latLngString != null) {
                        destination.latLngString
                    } else ""
                }
                14 -> {
                    val deliveryInfo = currentBook.deliveryInfo
                    val recipients = if (deliveryInfo != null) deliveryInfo.recipients else null
                    val recipientExtra = if (deliveryInfo != null && recipients != null) {
                        // The recipient is matched by the order of the recipient field. When that
                        // field is null, this matches entries whose order is null.
                        recipients.firstOrNull { it.order == recipient?.order }
                    } else null
                    address = if (recipientExtra != null && recipientExtra.address != null && recipientExtra.address.latLngString != null) {
                        recipientExtra.address.latLngString
                    } else ""
                }
                15 -> {
                    val deliveryInfo = currentBook.deliveryInfo
                    address = if (deliveryInfo != null) {
                        val recipients = deliveryInfo.merchants
                        val merchant = recipients?.let { gm1.J(it) }

                        if (merchant != null && merchant.address != null && merchant.address.latLngString != null) {
                            merchant.address.latLngString
                        } else ""
                    } else ""
                }
                else -> address = ""
            }
            // Passing null as the root is why InflateParams is suppressed.
            val inflater: View = layoutInflater.inflate(R.layout.navigation_dialog, null)
            val builder = ClickUtils.createDialogBuilder(activity!!)
            val btnGoogle = inflater.findViewById<Button>(R.id.btnGoogle)
            val btnWaze = inflater.findViewById<Button>(R.id.btnWaze)
            val btnHereMap = inflater.findViewById<Button>(R.id.btnHereMap)
            val btnTencent = inflater.findViewById<Button>(R.id.btnTencent)
            val btnCancel = inflater.findViewById<Button>(R.id.btnCancel)
            // This throws if the presenter is null. The key is passed only to the Google and
            // Tencent launchers.
            val apiKey = presenter!!.getApiKey()

            val google = UiUtils.openGoogleMap(context!!, address, apiKey)
            val waze = UiUtils.openWazeMap(context!!, address)
            val here = UiUtils.openHereMap(context!!, address)
            val tencent = UiUtils.openTencentMap(context!!, address, apiKey)

            // A button is hidden when the first flag of its pair is false. Its second value is
            // what gets started on click.
            if (!google.first) {
                UiUtils.gone(btnGoogle)
            }
            if (!waze.first) {
                UiUtils.gone(btnWaze)
            }
            if (!here.first) {
                UiUtils.gone(btnHereMap)
            }
            if (!tencent.first) {
                UiUtils.gone(btnTencent)
            }
            UiUtils.addOnClick(btnGoogle) {
                // startActivity throws on a fragment that is no longer attached, so a late click
                // is ignored.
                if (!isAdded) return@addOnClick
                startActivity(google.second)
                // This reads the field at click time, so it reaches the dialog assigned below.
                helper?.cancel()
            }
            UiUtils.addOnClick(btnWaze) {
                if (!isAdded) return@addOnClick
                startActivity(waze.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnHereMap) {
                if (!isAdded) return@addOnClick
                startActivity(here.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnTencent) {
                if (!isAdded) return@addOnClick
                startActivity(tencent.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnCancel) {
                helper?.cancel()
            }
            builder.setView(inflater)
            builder.d(false)
            helper = builder.create()
            helper?.show()
        }
    }
}

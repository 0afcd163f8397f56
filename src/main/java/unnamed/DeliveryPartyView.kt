package unnamed

import android.content.Context

/**
 * A delivery receipt's row for one party of the order (pickup, merchant or recipient), laid out
 * as a DeliveryStopView. For a shop-for-you order the pickup row is given the merchant the driver
 * buys from, and shows its name.
 */
class DeliveryPartyView(
    context: Context,
    stop: DeliveryTask.Stop,
    position: Int,
    addressType: Int,
    totalStops: Int,
    merchant: DeliveryTask.Stop?,
    showCall: Boolean,
    action: () -> Unit
) : DeliveryStopView(context, stop, position, addressType, totalStops, showCall, action) {

    init {
        merchant?.name?.let { showName(it) }
    }
}

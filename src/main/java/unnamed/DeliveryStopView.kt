package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivitra.applecabs.driver.R

/**
 * One row of a delivery's stop list: the stop's map marker, name, short and rest of the address
 * (addressType as BookingLocation.shortAddress takes it), the cash on pickup / on delivery amount,
 * and a call button. markerId is 0 for the pickup, 1 for a merchant and recipient index + 2;
 * totalStops is the recipient count, so several recipients get numbered markers as on the map.
 * showMapMarker shows the call button (callers pass it where the driver may call the stop).
 * Tapping the row runs action.
 */
open class DeliveryStopView(
    context: Context,
    val stop: DeliveryTask.Stop?,
    val markerId: Int,
    val radius: Int,
    val totalStops: Int,
    val showMapMarker: Boolean,
    val action: () -> Unit
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.delivery_stop_view, this, true)
        findViewById<ImageView>(R.id.imvMarker).setImageBitmap(
            when {
                markerId == 0 -> UiUtils.getBitmapFromVectorDrawable(context, R.drawable.ic_marker_primary, null)
                markerId == 1 -> UiUtils.getBitmapFromVectorDrawable(context, R.drawable.ic_marker_merchant, null)
                totalStops > 1 -> UiUtils.getBitmapFromVectorDrawable(context, R.drawable.ic_marker_red_number, markerId - 1)
                else -> UiUtils.getBitmapFromVectorDrawable(context, R.drawable.ic_marker_red, null)
            }
        )
        showName(stop?.name)
        findViewById<TextView>(R.id.tvAddress).text = stop?.address?.shortAddress(radius)
        findViewById<TextView>(R.id.tvSubAddress).text = stop?.address?.subAddress(radius)

        val amount = findViewById<TextView>(R.id.tvAmount)
        val value = stop?.itemValue
        if (value == null) {
            amount.visibility = View.GONE
        } else {
            amount.text = value
            amount.setBackgroundResource(if (stop?.isCOP == true) R.drawable.bg_tag_cop else R.drawable.bg_tag_cod)
        }

        val call = findViewById<ImageView>(R.id.imvCall)
        val phone = stop?.phone
        if (!showMapMarker || phone.isNullOrEmpty()) {
            call.visibility = View.GONE
        } else {
            call.setOnClickListener {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
        setOnClickListener { action() }
    }

    protected fun showName(name: String?) {
        findViewById<TextView>(R.id.tvName).text = name
    }
}

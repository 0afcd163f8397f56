/*
 * Shows a driver's past bookings in a RecyclerView, with the Receipt rows grouped under date
 * headers. getHeaderId turns each receipt's formatted completion date into a header id, so rows
 * that share a date share one id; createHeaderHolder and bindHeader then build and fill that
 * header. DeliveryViewHolder fills each row with the booking id, time, fare, destinations, payment
 * tag, status and vehicle image. A tap reports the row's position back through onItemClick.
 * BookingPresenter supplies the time format, the locale and the image base URL.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import java.util.Calendar
import java.util.Locale
import android.widget.TextView as PlainTextView
import org.joda.time.DateTimeZone
import org.joda.time.DateTime

/**
 * Every entry in items must be a Receipt, because bindHeader and onBindViewHolder cast it without
 * checking, and any other type throws ClassCastException.
 */
class RecyclerAdapterHistory(
    mContext: Context,
    private var presenter: BookingPresenter,
    private val onItemClick: (position: Int) -> Unit
) :
    ItemListAdapter<RecyclerAdapterHistory.DeliveryViewHolder>(), ViewHolderAdapter<RecyclerView.ViewHolder> {

    override fun createHeaderHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_header, parent, false
            )
        )
    }

    /**
     * Ignores holders that are not a HeaderViewHolder; position is the index of the item whose
     * header is being drawn.
     */
    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val model: Receipt = items[position] as Receipt
            holder.bind(model)
        }
    }

    /**
     * Reports the RecyclerView item count, so the header logic and the list see the same size.
     */
    override fun getCount(): Int {
        return itemCount
    }

    /**
     * A position of -1 gets the id -1 and a non-Receipt item gets 0. Any other item's id is the
     * hash of its formatted date string, so receipts whose dates format the same fall under one
     * header.
     */
    override fun getHeaderId(position: Int): Long {
        if (position == -1) {
            return -1L
        }
        val n = getItem(position) as? Receipt ?: return 0
        // A receipt with no completedTime falls back to the current UTC moment's Date text, the
        // same fallback HeaderViewHolder.bind uses, so its id and its header title come from the
        // same string.
        val completedTime = n.completedTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
        return DateFormatter.formatDate(completedTime).hashCode().toLong()
    }


    override fun onBindViewHolder(holder: DeliveryViewHolder, position: Int) {
        val model: Receipt = items[position] as Receipt
        holder.bind(model, presenter, onItemClick)
    }

    /**
     * The adapter has a single row layout, so viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryViewHolder {
        return DeliveryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.history_delivery_item, parent, false
            )
        )
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(model: Receipt) {
            // Uses the same fallback as getHeaderId so the title matches the id that grouped this
            // header.
            val completedTime = model.completedTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
            itemView.findViewById<PlainTextView>(R.id.title_text).text = DateFormatter.formatDate(completedTime)
            val todayCalendar = Calendar.getInstance() // today
            val dateCalendar = Calendar.getInstance()
            // The parsed completion time goes into a default-zone Calendar so its fields can be
            // compared with the device's current date.
            dateCalendar.timeInMillis = DateFormatter.parseDate(completedTime).time
            // DAY_OF_MONTH is the day of the month which the instance's time belongs to.
            val today = todayCalendar[Calendar.DAY_OF_MONTH]
            // Today means day, month and year all match the current date.
            val isToday = today == dateCalendar[Calendar.DAY_OF_MONTH] &&
                todayCalendar[Calendar.MONTH] == dateCalendar[Calendar.MONTH] &&
                todayCalendar[Calendar.YEAR] == dateCalendar[Calendar.YEAR]
            // Calendar is lenient by default, so moving past the month's end rolls over when the
            // field is read. For example, on Jan 31 this gives day 1, and MONTH then reads as
            // February.
            todayCalendar[Calendar.DAY_OF_MONTH] = todayCalendar[Calendar.DAY_OF_MONTH] + 1
            val tomorrow = todayCalendar[Calendar.DAY_OF_MONTH]
            if (isToday) {
                itemView.findViewById<PlainTextView>(R.id.title_text_date).visible()
                itemView.findViewById<PlainTextView>(R.id.title_text_date).text = itemView.context.getString(R.string.today)
            } else if (tomorrow == dateCalendar[Calendar.DAY_OF_MONTH] && todayCalendar[Calendar.MONTH] == dateCalendar[Calendar.MONTH]) {
                itemView.findViewById<PlainTextView>(R.id.title_text_date).visible()
                itemView.findViewById<PlainTextView>(R.id.title_text_date).text  = itemView.context.getString(R.string.tomorrow)
            } else {
                // Hidden for any other date, so a recycled header does not keep an old Today or
                // Tomorrow label.
                itemView.findViewById<PlainTextView>(R.id.title_text_date).gone()
            }
        }
    }

    class DeliveryViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        @SuppressLint("NewApi")
        fun bind(
            receipt: Receipt,
            presenter: BookingPresenter,
            onItemClick: (position: Int) -> Unit
        ) {
            with(itemView) {
                findViewById<TextView>(
                    R.id.tvOrderId
                ).text = String.format("#%s", receipt.bookId)
                // completedTime must not be null here: the !! throws NullPointerException, while
                // the header code falls back to the current time.
                findViewById<TextView>(
                    R.id.tvTime
                ).text = DateFormatter.formatTime(
                    receipt.completedTime!!,
                    presenter.timeFormat(),
                    receipt.timeZoneDestination
                )
                // fare
                findViewById<TextView>(
                    R.id.tvFare
                ).text = CurrencyHelper.formatCurrency(receipt.currencyISO, receipt.total)
                var shortAddress: String?
                val recipientsCheck = receipt.deliveryInfo?.recipients
                // Holders are recycled, so both destination views are cleared before the
                // recipients are checked, and no earlier row's addresses remain.
                findViewById<TextView>(R.id.tvDestination).text = ""
                findViewById<View>(R.id.tvDestination2).visibility = View.GONE
                if (recipientsCheck != null && recipientsCheck.isNotEmpty()) {
                    // Only the first two recipients are shown; any further recipients are not
                    // displayed.
                    shortAddress = recipientsCheck[0].address?.shortAddress(presenter.getLocale())
                    findViewById<TextView>(R.id.tvDestination).text = String.format(
                        "%s %s", itemView.context.getString(
                            R.string.to
                        ), shortAddress
                    )
                    if (recipientsCheck.size > 1) {
                        findViewById<TextView>(R.id.tvDestination2).visible()
                        shortAddress =
                            recipientsCheck[1].address?.shortAddress(presenter.getLocale())
                        findViewById<TextView>(R.id.tvDestination2).text =
                            String.format(
                                "%s %s", itemView.context.getString(
                                    R.string.to
                                ), shortAddress
                            )
                    }
                } // update tags
                // The tag is hidden first and shown again only by a cash flag. If both flags are
                // true, the pickup block runs last and its style and text win.
                findViewById<PlainTextView>(R.id.tv_order_mode).gone()
                // cashOnDelivery
                if (receipt.deliveryInfo?.cashOnDelivery == true) {
                    findViewById<PlainTextView>(R.id.tv_order_mode).visible()
                    findViewById<PlainTextView>(R.id.tv_order_mode).background =
                        UiUtils.getDrawables(
                            findViewById<PlainTextView>(R.id.tv_order_mode).context,
                            R.drawable.bg_tag_cod
                        )
                    findViewById<PlainTextView>(R.id.tv_order_mode).text =
                        findViewById<PlainTextView>(R.id.tv_order_mode).context.getString(R.string.cod)
                }
                // cashOnPickUp
                if (receipt.deliveryInfo?.cashOnPickUp == true) {
                    findViewById<PlainTextView>(R.id.tv_order_mode).visible()
                    findViewById<PlainTextView>(R.id.tv_order_mode).background =
                        UiUtils.getDrawables(
                            findViewById<PlainTextView>(R.id.tv_order_mode).context,
                            R.drawable.bg_tag_cop
                        )
                    findViewById<PlainTextView>(R.id.tv_order_mode).text = findViewById<PlainTextView>(R.id.tv_order_mode).context.getString(R.string.cop)
                }
                // update transaction status
                when ((receipt.transactionStatus)?.lowercase(Locale.getDefault())) {
                    "noshow" -> {
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#EE6352"))
                        findViewById<TextView>(R.id.tvStatus).setText(R.string.noshow)
                    }
                    "canceled" -> {
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#EE6352"))
                        findViewById<TextView>(R.id.tvStatus).setText(R.string.canceled)
                    }
                    "incident" -> {
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#EE6352"))
                        findViewById<TextView>(R.id.tvStatus).setText(R.string.incident)
                    }
                    else -> {
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#4FAF4F"))
                        findViewById<TextView>(R.id.tvStatus).setText(R.string.status_completed)
                    }
                }
                // update vehicle type image
                val url =
                    presenter.imageBaseUrl() + receipt.vehicleImageRequest
                // Shows the default car-type drawable while the image loads and also if the load
                // fails.
                Glide.with(itemView.context).load(url).apply {
                    placeholder(R.drawable.ic_cartype_default)
                    error(R.drawable.ic_cartype_default)
                }.into(itemView.findViewById<ImageView>(R.id.imvCarType))
                // adapterPosition is read when the tap happens, not at bind time, so it reflects
                // where the holder sits after later list changes.
                UiUtils.addOnClick(rootView) {
                    onItemClick.invoke(adapterPosition)
                }
            }
        }
    }
}

/*
 * Shows a list of Book trips under day headers and reads display settings from MainViewModel.
 * getHeaderId gives each item a header key that the base adapter uses to group items: all new
 * trips share one fixed key, and other trips are keyed by a hash of their formatted pickup day.
 * HeaderViewHolder shows the new-trips count or the day, plus a today or tomorrow label when the
 * fragment reports a custom date. BookViewHolder fills in the time, pickup address, fare, job-type
 * tag and click handler for each trip. Every item in the list must be a Book, since each lookup
 * casts to it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.market_place_item.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import unnamed.UiUtils.getDrawables

class MarketPlaceBookAdapter(
    private val presenter: MainViewModel,
    private val fragment: NearbyTripsFragment,
    private val onItemClick: (Book) -> Unit
) : ItemListAdapter<RecyclerView.ViewHolder>(), ViewHolderAdapter<RecyclerView.ViewHolder> {

    override fun createHeaderHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.market_place_item, parent, false)
        return BookViewHolder(view)
    }

    /**
     * Items that share a key fall under one header. A book without a pickup time falls back to the
     * current moment as a string, so it is keyed by that day rather than failing. The Int hash is
     * widened to Long at the end.
     */
    override fun getHeaderId(position: Int): Long {
        return if (position == RecyclerView.NO_POSITION) {
            RecyclerView.NO_ID
        } else {
            // New trips take a constant key, so they group together whatever their pickup days
            // are.
            val dateHash = when {
                (getItem(position) as Book).isNewTips -> {
                    // Fixed header id shared by all new trips
                    1367112494
                }
                else -> {
                    val pickUpTime = (getItem(position) as Book).pickUpTime
                        ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                    DateFormatter.formatDay(pickUpTime).hashCode()
                }
            }
            dateHash.toLong()
        }
    }

    override fun getCount(): Int = itemCount

    /**
     * Position is the item whose header is being drawn, so the title comes from that book. Holders
     * of any other type are left untouched.
     */
    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val book = getItems()[position] as Book
            holder.bind(book, fragment)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as BookViewHolder
        mHolder.bind(getItems()[position] as Book, presenter, onItemClick)
    }

    /**
     * It is an inner class so that bind can read the adapter's newTipsCount.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(book: Book, fragment: NearbyTripsFragment) {
            val pickUpTime = book.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()

            // The new-trips title counts the new trips across the whole list, not only those near
            // this position.
            val title = when {
                book.isNewTips -> {
                    itemView.context.getString(R.string.new_trips, newTipsCount.toString())
                }
                else -> {
                    DateFormatter.formatDay(pickUpTime)
                }
            }
            itemView.findViewById<TextView>(R.id.title_text).text = title

            // The label is hidden in every path that doesn't match today or tomorrow, so a
            // recycled header never keeps an old label.
            if (fragment.isCustomDateSelected()) {
                val c = Calendar.getInstance()
                val date = Calendar.getInstance()
                date.timeInMillis = DateFormatter.parseDate(pickUpTime).time
                // Today's fields are read before c is moved forward a day, because the step below
                // changes c.
                val currentDay = c[Calendar.DAY_OF_MONTH]
                val currentMonth = c[Calendar.MONTH]
                val currentYear = c[Calendar.YEAR]
                // Calendar is lenient by default, so the day rolls over the month. For example, 31
                // January becomes 1 February, and c[MONTH] then holds tomorrow's month for the
                // check below.
                c.set(Calendar.DAY_OF_MONTH, c[Calendar.DAY_OF_MONTH] + 1)
                val nextDay = c[Calendar.DAY_OF_MONTH]
                when {
                    currentDay == date[Calendar.DAY_OF_MONTH] && currentMonth == date[Calendar.MONTH] &&
                        currentYear == date[Calendar.YEAR] -> {
                        itemView.findViewById<TextView>(R.id.title_text_date).text =
                            itemView.context.getString(R.string.today)
                        itemView.findViewById<TextView>(R.id.title_text_date).makeVisible()
                    }
                    // The month is also compared for tomorrow, since the day of month alone would
                    // match the same day in any month.
                    nextDay == date[Calendar.DAY_OF_MONTH] && c[Calendar.MONTH] == date[Calendar.MONTH] -> {
                        itemView.findViewById<TextView>(R.id.title_text_date).text =
                            itemView.context.getString(R.string.tomorrow)
                        itemView.findViewById<TextView>(R.id.title_text_date).makeVisible()
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.title_text_date).gone()
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.title_text_date).gone()
            }
        }
    }

    /**
     * It is a nested class with no adapter access, so everything it needs comes in through bind.
     */
    class BookViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(
            book: Book,
            presenter: MainViewModel,
            onItemClick: (Book) -> Unit,
        ) {
            // The flag is cleared only once highLight runs its callback, so later rebinds don't
            // repeat the highlight.
            if (book.isHighLight) {
                CoroutineScope(Dispatchers.Main).launch {
                    view.highLight {
                        book.isHighLight = false
                    }
                }
            }
            when {
                // A missing or empty pickup time gets the same yellow now style as a pickup time
                // that has already passed.
                book.pickUpTime.isNullOrEmpty() -> {
                    itemView.tvTime.text = itemView.context.getString(R.string.now)
                    itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.yellow_time))
                    itemView.viewNow.background =
                        getDrawables(itemView.context, R.drawable.view_nearby_now)
                }
                else -> {
                    // millis is the time left until pickup. toMinutes truncates, so 59m59s shows
                    // as "in 59 min" in red, while 90 minutes ahead shows the formatted clock time
                    // in blue. A value of zero or less shows now.
                    val millis = DateFormatter.parseDate(book.pickUpTime!!).time - System.currentTimeMillis()
                    if (millis > 0) {
                        itemView.viewNow.background =
                            getDrawables(itemView.context, R.drawable.view_nearby_invisible)
                        val min = TimeUnit.MILLISECONDS.toMinutes(millis)
                        if (min < 60) {
                            itemView.tvTime.text =
                                itemView.context.getString(R.string.in_count_min, min.toString())
                            itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.red_drop))
                        } else {
                            itemView.tvTime.text =
                                DateFormatter.formatTime(
                                    book.pickUpTime!!,
                                    presenter.isQueueActive(),
                                    book.pickup?.timezone
                                )
                            itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_blue))
                        }
                    } else {
                        itemView.tvTime.text = itemView.context.getString(R.string.now)
                        itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.yellow_time))
                        itemView.viewNow.background =
                            getDrawables(itemView.context, R.drawable.view_nearby_now)
                    }
                }
            }
            // The range setting is passed to shortAddress along with the pickup.
            val distanceUnit = presenter.getRange()
            book.pickup?.let {
                itemView.tvPickup.text = it.shortAddress(distanceUnit)
            } ?: run {
                // The text is cleared because views are recycled and would otherwise keep the
                // previous book's address.
                itemView.tvPickup.text = ""
            }

            // Only the last branch sets this. When it is true, the fare is hidden.
            var isVisible = false
            itemView.tvTotal.apply {
                // With the setting on, the promo-free total is used, otherwise the fare. Null
                // amounts count as 0.0.
                val total = if (presenter.isSettingEnabled()) {
                    book.totalWithoutPromo ?: 0.0
                } else {
                    book.fare ?: 0.0
                }
                when {
                    // Founder-fund trips always show the raw fare, whatever the setting.
                    book.isFounderFund() -> {
                        makeVisible()
                        text = CurrencyHelper.formatCurrency(book.currencyISO, book.fare ?: 0.0)
                    }
                    (book.deliveryInfo != null) -> {
                        makeVisible()
                        text = CurrencyHelper.formatCurrency(book.currencyISO, total)
                    }
                    else -> {
                        // isVisible is true when the fare is exactly 0.0 with no destination, or
                        // when the destination is missing or formats to empty and typeRate is 0
                        // (null counts as 0). For example, with no destination, typeRate 2 and
                        // fare 10, isVisible is false, so the total shows if the zone is open.
                        val zoneEnabled = presenter.isZoneOpen(book.vehicleType)
                        isVisible = when {
                            (book.fare == 0.0 && book.destination == null) -> {
                                true
                            }
                            else -> {
                                val destinationIsNull = book.destination?.let {
                                    AddressFormatter.format(it).isNullOrEmpty()
                                } ?: true
                                val typeRate = book.typeRate ?: 0
                                (destinationIsNull && typeRate == 0)
                            }
                        }
                        if (zoneEnabled && !isVisible) {
                            text = CurrencyHelper.formatCurrency(book.currencyISO, total)
                            makeVisible()
                        } else {
                            gone()
                        }
                    }
                }
            }

            // Delivery and shopForYou share the delivery icon. When both cash flags are set, COD
            // wins over COP. Each branch sets the tag's visibility, which recycled views need.
            when (book.jobType) {
                "delivery", "shopForYou" -> {
                    itemView.findViewById<AppCompatImageView>(R.id.imv_job_type)
                        .setImageResource(R.drawable.ic_type_delivery)
                    when {
                        book.deliveryInfo?.cashOnDelivery == true -> {
                            itemView.findViewById<TextView>(R.id.tv_delivery_type).apply {
                                makeVisible()
                                text = context.getString(R.string.cod)
                                background = getDrawables(context, R.drawable.bg_tag_cod)
                            }
                        }
                        book.deliveryInfo?.cashOnPickUp == true -> {
                            itemView.findViewById<TextView>(R.id.tv_delivery_type).apply {
                                makeVisible()
                                text = context.getString(R.string.cop)
                                background = getDrawables(context, R.drawable.bg_tag_cop)
                            }
                        }
                        else -> {
                            itemView.findViewById<TextView>(R.id.tv_delivery_type).gone()
                        }
                    }
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_delivery_type).gone()
                    itemView.findViewById<AppCompatImageView>(R.id.imv_job_type)
                        .setImageResource(R.drawable.ic_type_transport)
                }
            }
            // The click handler is set again on every bind. Books with status 0 or 1 ignore
            // clicks, and any other status opens the item.
            itemView.addOnClick {
                if ((book.status != 0 && book.status != 1)) {
                    onItemClick.invoke(book)
                }
            }
        }
    }

    /**
     * The count is worked out afresh over the whole list each time it is read, casting every item
     * to Book.
     */
    val newTipsCount: Int
        get() = getItems().count {
            (it as Book).isNewTips
        }
}

/*
 * Shows a mixed list of Book and Trip items as swipeable cards in a RecyclerView, grouped under
 * date headers. getHeaderId and HeaderViewHolder.bindDate both take a date from a Book's
 * pickUpTime or a Trip's startTime, falling back to the current UTC time, so rows whose formatted
 * dates match fall under one header, labelled today or tomorrow where it fits. onBindViewHolder
 * dispatches by item type to bindBook or bindTrip, which fill the labels, the fare and a relative
 * pickup time, and wire the swipe and click handlers to the constructor callbacks. The relative
 * time is computed against the clock at bind time, so startAutoRefresh rebinds every row once a
 * minute on the main thread until stopAutoRefresh disposes the timer. selectedIndex is set from
 * outside and picks the row that gets the highlighted background.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Calendar
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import unnamed.UiUtils.getDrawables
import unnamed.UiUtils.gone
import unnamed.UiUtils.makeVisible

/**
 * The presenter supplies settings, zone state, address range and bookings for a trip. Both
 * callbacks receive the tapped item paired with a Boolean that is false for a Book and true for a
 * Trip.
 */
class TripListAdapter(
    private val presenter: MainViewModel,
    private val onItemClick: (kotlin.Pair<Any, Boolean>) -> Unit,
    private val onDeleteClick: (kotlin.Pair<Any, Boolean>) -> Unit
) : ItemListAdapter<TripListAdapter.TripItemViewHolder>(), ViewHolderAdapter<RecyclerView.ViewHolder> {
    /**
     * A value of -1 means no row is highlighted. It is read only at bind time, and
     * setSelectedIndex does not notify, so a change shows only once rows are rebound.
     */
    private var selectedIndex = -1
    /**
     * Null until startAutoRefresh first subscribes. After stopAutoRefresh it still holds the
     * disposed subscription.
     */
    private var refreshDisposable: Disposable? = null

    // Items sharing the same formatted pickup/start date share one header
    override fun getHeaderId(position: Int): Long {
        // Position -1 maps straight to id -1 without reading items.
        if (position == -1) {
            return -1
        }
        val obj = getItem(position)
        // Fallback when the item is neither type or has no time. It is the current UTC instant as
        // Date.toString(), so such an item is grouped under whatever DateFormatter.formatDate
        // makes of that text.
        var time: String? = DateTime.now(DateTimeZone.UTC).toDate().toString()
        if (obj is Book) {
            val book = obj
            if (book.pickUpTime != null) {
                time = book.pickUpTime
            }
        } else if (obj is Trip) {
            val trip = obj
            if (trip.startTime != null) {
                time = trip.startTime
            }
        }
        // Only the formatted text matters, not the raw time. Two pickups at different hours that
        // format to the same date string get the same id.
        return DateFormatter.formatDate(time!!).hashCode().toLong()
    }

    /**
     * The view type is ignored. Every row inflates the same swipe layout, and Book and Trip rows
     * differ only in how bindBook and bindTrip fill it.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TripItemViewHolder {
        return TripItemViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.my_trip_swipe_item, viewGroup, false)
        )
    }

    /**
     * An item that is neither Book nor Trip is left unbound, so its recycled holder keeps whatever
     * it last showed.
     */
    public override fun onBindViewHolder(holder: TripItemViewHolder, position: Int) {
        val item = items[position]
        if (item is Book) {
            holder.bindBook(items[position] as Book, selectedIndex, presenter, onItemClick, onDeleteClick, position)
        } else if (item is Trip) {
            holder.bindTrip(items[position] as Trip, selectedIndex, presenter, onItemClick, onDeleteClick, position)
        }
    }

    /**
     * Each header is built from the view_header layout. bindHeader then fills it from the item at
     * the header's position.
     */
    override fun createHeaderHolder(parent: ViewGroup): HeaderViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.view_header,
                parent, false
            )
        return HeaderViewHolder(v)
    }

    /**
     * Any holder other than HeaderViewHolder is ignored.
     */
    override fun bindHeader(v: RecyclerView.ViewHolder, position: Int) {
        (v as? HeaderViewHolder)?.bindDate(items[position])
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    /**
     * Exposes the base adapter's item count for the ViewHolderAdapter side of this class.
     */
    override fun getCount(): Int = itemCount

    /**
     * Inner class, so it can read the adapter's items. It fills title_text with the formatted date
     * and title_text_date with a relative label.
     */
    inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bindDate(model: Any) {
            var inputDate: String? = DateTime.now(DateTimeZone.UTC).toDate().toString()
            if (model is Book) {
                val book = model
                if (book.pickUpTime != null) {
                    inputDate = book.pickUpTime
                }
            } else if (model is Trip) {
                val trip = model
                if (trip.startTime != null) {
                    inputDate = trip.startTime
                }
            }
            itemView.findViewById<android.widget.TextView>(R.id.title_text).text = DateFormatter.formatDate(inputDate!!)
            // cal starts at the current local time. input holds the parsed item date, so the
            // comparisons below are made in the device's default time zone.
            val cal = Calendar.getInstance()
            val input = Calendar.getInstance()
            input.timeInMillis = DateFormatter.parseDate(inputDate!!).time
            // Day, month and year are captured before cal is advanced, so the today test compares
            // against the unmodified current date.
            val day = cal[Calendar.DATE]
            val month = cal[Calendar.MONTH]
            val year = cal[Calendar.YEAR]
            // A lenient Calendar rolls the overflow into the next month or year. For example,
            // January 31 plus one becomes February 1, giving tomorrow = 1. That is why the
            // tomorrow test reads cal's MONTH and YEAR again instead of the saved month and year.
            cal[Calendar.DATE] = day + 1
            val tomorrow = cal[Calendar.DATE]
            // The label is made visible first because a recycled header may have had it hidden.
            // The final branch hides it again for dates that are neither today nor tomorrow.
            itemView.findViewById<android.widget.TextView>(R.id.title_text_date).visible()
            if (day == input[Calendar.DATE] && month == input[Calendar.MONTH] && year == input[Calendar.YEAR]) {
                itemView.findViewById<android.widget.TextView>(R.id.title_text_date).text =
                    itemView.context.getString(R.string.today)
            } else if (tomorrow == input[Calendar.DATE] && cal[Calendar.MONTH] == input[Calendar.MONTH] &&
                cal[Calendar.YEAR] == input[Calendar.YEAR]
            ) {
                itemView.findViewById<android.widget.TextView>(R.id.title_text_date).text =
                    itemView.context.getString(R.string.tomorrow)
            } else {
                gone(itemView.findViewById(R.id.title_text_date))
            }
        }
    }

    /**
     * Only stores the index; the caller must trigger a rebind for the highlight to move.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Any running timer is stopped first, so repeated calls never stack subscriptions. An empty
     * list starts no timer, so items added later need another call. The first tick comes one
     * minute after subscription and then every minute. Each tick calls notifyDataSetChanged on the
     * main thread, which re-runs the bind methods and advances the minute countdowns. Errors go to
     * ErrorIgnorer.
     */
    fun startAutoRefresh() {
        stopAutoRefresh()
        if (items.isEmpty()) return
        refreshDisposable = Observable.interval(1L, 1L, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ notifyDataSetChanged() }, ErrorIgnorer)
    }

    /**
     * Disposes only a live subscription. The field is not cleared, so the next start simply
     * replaces it.
     */
    fun stopAutoRefresh() {
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) {
            refreshDisposable!!.dispose()
        }
    }

    /**
     * A nested class with no reference to the adapter. Each bind method receives the selection,
     * the presenter and the callbacks as parameters. Both bind methods must reset every view they
     * may leave changed, because holders are recycled between Book and Trip rows.
     */
    class TripItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bindBook(
            book: Book, selectedIndex: Int,
            presenter: MainViewModel,
            onItemClick: (kotlin.Pair<Any, Boolean>) -> Unit,
            onDeleteClick: (kotlin.Pair<Any, Boolean>) -> Unit,
            position: Int
        ) {
            // tvSeat and tvTripStatus are used only by Trip rows, so they are hidden here. The
            // value and delivery-type views are hidden and then re-shown below only when a
            // delivery tag applies.
            gone(itemView.findViewById(R.id.tvSeat))
            gone(itemView.findViewById(R.id.tvTripStatus))
            gone(itemView.findViewById(R.id.tv_item_value))
            gone(itemView.findViewById(R.id.tv_delivery_type))
            // The -1 check keeps the plain background when nothing is selected. Otherwise only the
            // row whose position equals selectedIndex gets the highlighted drawable.
            if (selectedIndex != -1 && selectedIndex == position) itemView.findViewById<View>(R.id.viewTrip)
                .setBackgroundResource(R.drawable.bg_item_my_trips_first) else itemView.findViewById<View>(R.id.viewTrip)
                .setBackgroundResource(R.drawable.bg_item_my_trips)
            // A non-null deliveryInfo marks a delivery booking: shop-for-you or book-delivery.
            // Cash on delivery takes precedence over cash on pickup when both flags are set.
            if (book.deliveryInfo != null) {
                if (book.deliveryInfo!!.isShopForYou) {
                    itemView.findViewById<TextView>(R.id.tv_service_type).text =
                        itemView.context.getString(R.string.shop_for_you)
                } else {
                    itemView.findViewById<TextView>(R.id.tv_service_type).text =
                        itemView.context.getString(R.string.book_delivery)
                }
                if (book.deliveryInfo != null && book.deliveryInfo!!.cashOnDelivery) {
                    itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).also {
                        makeVisible(it)
                        it.text = it.context.getString(R.string.cod)
                        it.setBackground(getDrawables(it.context, R.drawable.bg_tag_cod))
                    }
                    // Only the cash-on-delivery branch shows an item value. The amount is wrapped
                    // in b tags and parsed with HtmlCompat legacy mode, so the label stays normal
                    // weight and the amount shows in bold.
                    val value = book.deliveryInfo?.totalAmountCOD
                    makeVisible(itemView.findViewById<TextView>(R.id.tv_item_value))
                    itemView.findViewById<TextView>(R.id.tv_item_value).text = HtmlCompat.fromHtml(
                        String.format(
                            "%s <b>%s</b>",
                            itemView.context.getString(R.string.item_value),
                            value
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else if (book.deliveryInfo != null && book.deliveryInfo!!.cashOnPickUp) {
                    itemView.findViewById<android.widget.TextView>(R.id.tv_delivery_type).also {
                        makeVisible(it)
                        it.text = it.context.getString(R.string.cop)
                        it.setBackground(getDrawables(it.context, R.drawable.bg_tag_cop))
                    }
                } else {
                    gone(itemView.findViewById(R.id.tv_item_value))
                    gone(itemView.findViewById(R.id.tv_delivery_type))
                }
            } else {
                // Without deliveryInfo the booking is labelled as a city ride and carries no
                // delivery tag or item value.
                gone(itemView.findViewById(R.id.tv_item_value))
                gone(itemView.findViewById(R.id.tv_delivery_type))
                itemView.findViewById<TextView>(R.id.tv_service_type).text =
                    itemView.context.getString(R.string.book_city)
            }
            // The label depends on diff, the milliseconds from now until pickup. 30 minutes ahead
            // gives diff 1,800,000 and 30 minutes, shown red as a count. 90 minutes ahead shows
            // the formatted clock time in blue. 3 minutes past gives -180,000, above -300,000, so
            // it shows now in yellow. 10 minutes past shows timed out in red. A null or empty
            // pickUpTime leaves the recycled text and colour as they were.
            if (!book.pickUpTime.isNullOrEmpty()) {
                val diff = DateFormatter.parseDate(book.pickUpTime!!).time - System.currentTimeMillis()
                when {
                    diff > 0 -> {
                        // toMinutes truncates, so 59 min 59 s shows 59 and a pickup 30 s away
                        // shows 0.
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                        if (minutes < 60) {
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                itemView.context.getString(R.string.in_count_min, minutes.toString())
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.red_drop
                                )
                            )
                        } else {
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                DateFormatter.formatTime(
                                    book.pickUpTime!!,
                                    presenter.isQueueActive()
                                )
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.text_blue
                                )
                            )
                        }
                    }
                    // The -300,000 ms boundary gives a five-minute window after the pickup time
                    // before the booking counts as timed out.
                    diff > -5 * 60 * 1000 -> {
                        itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                            itemView.context.getString(R.string.now)
                        itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.yellow_time
                            )
                        )
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                            itemView.context.getString(R.string.reservation_time_out)
                        itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.red_drop
                            )
                        )
                    }
                }
            }
            // shortAddress is shortened according to the presenter's range. A missing pickup
            // clears the text so a recycled row shows no stale address.
            if (book.pickup != null) itemView.findViewById<TextView>(R.id.tvPickUp)
                .text = book.pickup!!.shortAddress(presenter.getRange()) else itemView.findViewById<TextView>(
                R.id.tvPickUp
            ).text = ""
            val tvETAFare = itemView.findViewById<TextView>(R.id.tvETAFare)
            // The fare comes from fare when isFounderFund() is true, otherwise from
            // totalWithoutPromo when the setting is enabled, otherwise from fare. A null value
            // becomes 0.0. Delivery bookings always show the fare, even 0.
            if (book.deliveryInfo != null) {
                val tempFare = if (book.isFounderFund()) book.fare ?: 0.0
                else if (presenter.isSettingEnabled()) book.totalWithoutPromo ?: 0.0
                else book.fare ?: 0.0
                tvETAFare.text = CurrencyHelper.formatCurrency(book.currencyISO, tempFare)
                makeVisible(tvETAFare)
            } else {
                // City bookings show the fare only when the zone for their vehicle type is open
                // and the estimate did not fail.
                val isZoneOpen = presenter.isZoneOpen(book.vehicleType)
                val tempFare = if (book.isFounderFund()) book.fare ?: 0.0
                else if (presenter.isSettingEnabled()) book.totalWithoutPromo ?: 0.0
                else book.fare ?: 0.0

                // The estimate counts as failed only when all three hold: fare 0.0, a destination
                // that is null or formats to an empty string, and a typeRate that is null or 0.
                // For example, null fare, no destination and null typeRate hides the fare. The
                // same booking with typeRate 1 shows a zero fare.
                val isGetEstimateFailed =
                    tempFare == 0.0 && (book.destination == null || book.destination?.let {
                        AddressFormatter.format(it)
                    }.isNullOrEmpty()) && (book.typeRate ?: 0) == 0
                if (isZoneOpen && !isGetEstimateFailed) {
                    tvETAFare.text = CurrencyHelper.formatCurrency(book.currencyISO, tempFare)
                    makeVisible(tvETAFare)
                } else {
                    gone(tvETAFare)
                }
            }
            // The swipe setup is repeated on every bind. Existing swipe listeners are removed
            // before one is added, so a recycled row does not gather listeners across binds.
            // Dragging from the right edge pulls out the action view.
            itemView.findViewById<SwipeLayout>(R.id.swipe).showMode = SwipeLayout.ShowMode.PullOut
            itemView.findViewById<SwipeLayout>(R.id.swipe).addDrag(
                SwipeLayout.DragEdge.Right,
                itemView.findViewById(R.id.action)
            )
            itemView.findViewById<SwipeLayout>(R.id.swipe).removeAllSwipeListener()
            itemView.findViewById<SwipeLayout>(R.id.swipe).addSwipeListener(BookSwipeListener())
            // The revealed action reports this book with false to onDeleteClick.
            itemView.findViewById<View>(R.id.action).addOnClick {
                onDeleteClick.invoke(book to false)
            }
            // Taps on the surface and on the root report the book only when status is neither 0
            // nor 1. Rows with those two statuses ignore taps.
            itemView.findViewById<SwipeLayout>(R.id.swipe).surfaceView.addOnClick {
                if (book.status != 0 && book.status != 1) {
                    onItemClick.invoke(book to false)
                }
            }
            rootView.addOnClick {
                if (book.status != 0 && book.status != 1) {
                    onItemClick.invoke(book to false)
                }
            }
        }

        @SuppressLint("NewApi")
        fun bindTrip(
            trip: Trip, selectedIndex: Int,
            presenter: MainViewModel,
            onItemClick: (kotlin.Pair<Any, Boolean>) -> Unit,
            onDeleteClick: (kotlin.Pair<Any, Boolean>) -> Unit,
            position: Int
        ) {
            if (selectedIndex != -1 && selectedIndex == position) itemView.findViewById<View>(R.id.viewTrip)
                .setBackgroundResource(R.drawable.bg_item_my_trips_first) else itemView.findViewById<View>(R.id.viewTrip)
                .setBackgroundResource(R.drawable.bg_item_my_trips)
            // Trip rows always show the seat count. The book-only value and delivery-type views
            // are hidden.
            makeVisible(itemView.findViewById<TextView>(R.id.tvSeat))
            gone(itemView.findViewById(R.id.tv_item_value))
            gone(itemView.findViewById(R.id.tv_delivery_type))
            // Status, pickup, fare, seats, route and time are all set only inside this block. A
            // trip with a null or empty tripId keeps whatever the recycled view last showed for
            // them.
            if (!trip.tripId.isNullOrEmpty()) {
                val bookings = presenter.getBooksById(trip.tripId!!)
                // With a tripId set, bookedSeats and requiredSeats must be non-null or this
                // throws. While seats are still short, only the status tag is shown and tvPickUp
                // is cleared.
                if (trip.bookedSeats!! < trip.requiredSeats!!) {
                    makeVisible(itemView.findViewById<TextView>(R.id.tvTripStatus))
                    itemView.findViewById<TextView>(R.id.tvPickUp).text = ""
                } else {
                    gone(itemView.findViewById(R.id.tvTripStatus))
                    if (bookings != null && !bookings.isEmpty()) {
                        // Bookings are sorted by pickUpOrder ascending, and the first one supplies
                        // the trip's pickup. compareValues ranks null before any value, so orders
                        // null, 2 and 1 put the null one first.
                        val pickup =
                            bookings.sortedWith(PickUpOrderComparator<Book>())[0].pickup
                        if (pickup != null)
                            itemView.findViewById<TextView>(R.id.tvPickUp)
                                .text =
                                pickup.shortAddress(presenter.getRange())
                        else itemView.findViewById<TextView>(R.id.tvPickUp).text = ""
                    } else itemView.findViewById<TextView>(R.id.tvPickUp).text = ""
                }
                // The fare appears only when the trip has bookings and a positive estimate fare.
                // Even then the shown value is totalWithoutPromo when the setting is enabled, and
                // 0.0 if that is null.
                if (bookings != null && !bookings.isEmpty()) {
                    if (trip.estimate?.fare?.takeIf { it > 0 } != null) {
                        makeVisible(itemView.findViewById<TextView>(R.id.tvETAFare))
                        val tempFare = if (presenter.isSettingEnabled())
                            trip.estimate?.totalWithoutPromo
                        else
                            trip.estimate?.fare
                        itemView.findViewById<TextView>(R.id.tvETAFare).text =
                            CurrencyHelper.formatCurrency(trip.currencyISO, tempFare ?: 0.0)
                    } else {
                        gone(itemView.findViewById(R.id.tvETAFare))
                    }
                } else {
                    gone(itemView.findViewById(R.id.tvETAFare))
                }
                // Shows booked seats over total seats. For example, bookedSeats 2 and seats 4 give
                // 2/4.
                val bookings2 = String.format(
                    "%s/%s",
                    trip.bookedSeats,
                    trip.seats
                )
                itemView.findViewById<TextView>(R.id.tvSeat).text = bookings2
                // The service label shows the route as the from-zone and to-zone names joined by a
                // dash.
                itemView.findViewById<TextView>(R.id.tv_service_type).text = String.format(
                    "%s - %s",
                    trip.routeFromZoneName,
                    trip.routeToZoneName
                )
                // Uses the same thresholds as bindBook: under 60 minutes ahead, within five
                // minutes past, or later. For 60 minutes or more ahead, a tripType containing
                // preferred or requested shows a window from pickUpTime to startTime in the trip's
                // timezone. Those trips need a non-null tripType and pickUpTime. Other types show
                // only the start time, formatted without a timezone argument.
                if (!trip.startTime.isNullOrEmpty()) {
                    val diff = DateFormatter.parseDate(trip.startTime!!).time - System.currentTimeMillis()
                    when {
                        diff > 0 -> {
                            val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                            if (minutes < 60) {
                                itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                    itemView.context.getString(
                                        R.string.in_count_min,
                                        minutes.toString()
                                    )
                                itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.red_drop
                                    )
                                )
                            } else {
                                if (trip.tripType!!.contains("preferred") ||
                                    trip.tripType!!.contains("requested")
                                ) {
                                    itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                        String.format(
                                            "%s - %s",
                                            DateFormatter.formatTime(
                                                trip.pickUpTime!!,
                                                presenter.isQueueActive(),
                                                trip.timezone
                                            ),
                                            DateFormatter.formatTime(
                                                trip.startTime!!,
                                                presenter.isQueueActive(),
                                                trip.timezone
                                            )
                                        )
                                } else {
                                    itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                        DateFormatter.formatTime(
                                            trip.startTime!!,
                                            presenter.isQueueActive()
                                        )
                                }
                                itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.text_blue
                                    )
                                )
                            }
                        }
                        diff > -5 * 60 * 1000 -> {
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                itemView.context.getString(R.string.now)
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.yellow_time
                                )
                            )
                        }
                        else -> {
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).text =
                                itemView.context.getString(R.string.reservation_time_out)
                            itemView.findViewById<TextView>(R.id.tvPickUpTime).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.red_drop
                                )
                            )
                        }
                    }
                }
            }

            // Same pull-out swipe configuration as Book rows, with the listener cleared and
            // replaced on each bind.
            itemView.findViewById<SwipeLayout>(R.id.swipe).showMode = SwipeLayout.ShowMode.PullOut

            itemView.findViewById<SwipeLayout>(R.id.swipe).addDrag(
                SwipeLayout.DragEdge.Right,
                itemView.findViewById(R.id.action)
            )

            itemView.findViewById<SwipeLayout>(R.id.swipe).removeAllSwipeListener()
            itemView.findViewById<SwipeLayout>(R.id.swipe).addSwipeListener(TripSwipeListener())

            // Reports the trip with true so the callback can tell it from a Book.
            itemView.findViewById<View>(R.id.action).addOnClick {
                onDeleteClick.invoke(trip to true)
            }

            // Unlike Book rows, trip taps are reported regardless of status.
            itemView.findViewById<SwipeLayout>(R.id.swipe).surfaceView.addOnClick {
                onItemClick.invoke(trip to true)
            }

            rootView.addOnClick {
                onItemClick.invoke(trip to true)
            }
        }

        /**
         * Orders books by pickUpOrder ascending, with null first. The type parameter plays no part
         * in the comparison.
         */
        class PickUpOrderComparator<T> : Comparator<Book> {
            override fun compare(book0: Book, book1: Book): Int {
                return compareValues(book0.pickUpOrder, book1.pickUpOrder)
            }
        }

        /**
         * Every callback is empty. Registering this listener after removeAllSwipeListener leaves
         * the row with exactly one listener that does not react to swipes.
         */
        class BookSwipeListener : SwipeLayout.SwipeListener {
            override fun onStartOpen(layout: SwipeLayout) {}
            override fun onOpen(layout: SwipeLayout) {}
            override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {}
            override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {}
            override fun onStartClose(layout: SwipeLayout) {}
            override fun onClose(layout: SwipeLayout) {}
        }

        /**
         * Also has only empty callbacks. It is the listener attached to Trip rows, just as
         * BookSwipeListener is attached to Book rows.
         */
        class TripSwipeListener : SwipeLayout.SwipeListener {
            override fun onStartOpen(layout: SwipeLayout) {}
            override fun onOpen(layout: SwipeLayout) {}
            override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
            }

            override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
            }

            override fun onStartClose(layout: SwipeLayout) {}
            override fun onClose(layout: SwipeLayout) {}
        }
    }

    /**
     * Passed as the onError consumer of the refresh interval. An error ends the timer stream
     * without being raised, and rows simply stop auto-refreshing until startAutoRefresh is called
     * again.
     */
    internal object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {}
    }
}

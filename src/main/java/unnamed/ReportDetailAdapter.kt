/*
 * Renders one report row per fare item in a list, reusing recycled rows through a view holder kept
 * in each row's tag. getView inflates a row layout or reuses one, shades it by position parity and
 * fills each cell with amounts formatted in the item's own currency. Two collaborators decide what
 * is shown: the view model supplies the date-format flag and the flags gating the transaction-fee
 * and deduction cells, while the fee config decides whether the tech, airport, tax, meet-driver,
 * tip and toll cells appear. Both are fixed at construction and read on every bind.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mivitra.applecabs.driver.R

/**
 * The resource id passed to ArrayAdapter is 0, so ArrayAdapter never inflates a row itself and all
 * row building happens in getView below.
 */
class ReportDetailAdapter(
    mContext: Context, presenter: ReportFareDetailViewModel,
    reportTotal: ReportFeeConfig
) :
    ArrayAdapter<ReportFareItem?>(mContext, 0) {
    private var presenter: ReportFareDetailViewModel
    /**
     * Kept so getView can cast it to Activity for its layout inflater; a non-Activity context
     * makes that cast throw ClassCastException on the first inflated row.
     */
    private var context: Context? = null
    /**
     * Read with !! on each active flag during binding, so a null flag throws instead of falling
     * back to hiding or showing the cell.
     */
    private val reportTotal: ReportFeeConfig

    init {
        context = mContext
        this.presenter = presenter
        this.reportTotal = reportTotal
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val rowView: View
        val holder: ViewHolder
        // On a fresh row every child view is looked up once and cached in the holder stored as the
        // row's tag. A recycled row skips the lookups and reads the holder back from its tag, so
        // the tag must only ever hold a ViewHolder.
        if (convertView == null) {
            holder = ViewHolder()
            val inflater =
                (context as Activity).layoutInflater
            rowView = inflater.inflate(R.layout.report_detail_item, parent, false)
            holder.date = rowView.findViewById<View>(R.id.tvItemDate) as TextView
            holder.noReceipt = rowView.findViewById<View>(R.id.tvItemNoReceipt) as TextView
            holder.fare = rowView.findViewById<View>(R.id.tvItemFare) as TextView
            holder.promo = rowView.findViewById<View>(R.id.tvItemPromo) as TextView
            holder.bFee = rowView.findViewById<View>(R.id.tvItemBFee) as TextView
            holder.total = rowView.findViewById<View>(R.id.tvItemTotal) as TextView
            holder.traffic = rowView.findViewById<View>(R.id.tvItemTraffic) as TextView
            holder.rush = rowView.findViewById<View>(R.id.tvItemRush) as TextView
            holder.tip = rowView.findViewById<View>(R.id.tvItemTip) as TextView
            holder.aFee = rowView.findViewById<View>(R.id.tvItemAFee) as TextView
            holder.paidBy = rowView.findViewById<View>(R.id.tvItemPaidBy) as TextView
            holder.otherFees = rowView.findViewById<View>(R.id.tvItemOtherFees) as TextView
            holder.techFee = rowView.findViewById<View>(R.id.tvItemTechFee) as TextView
            holder.tax = rowView.findViewById<View>(R.id.tvItemTax) as TextView
            holder.subtotal = rowView.findViewById<View>(R.id.tvItemSubtotal) as TextView
            holder.meetDriver = rowView.findViewById<View>(R.id.tvItemMeetDriver) as TextView
            holder.netEarning = rowView.findViewById<View>(R.id.tvItemNetEarning) as TextView
            holder.ridePay = rowView.findViewById<View>(R.id.tvItemRidePay) as TextView
            holder.grossEarning = rowView.findViewById<View>(R.id.tvItemGrossEarning) as TextView
            holder.transactionFee = rowView.findViewById<View>(R.id.tvItemTransactionFee) as TextView
            holder.tollFee = rowView.findViewById<View>(R.id.tvItemTollFee) as TextView
            holder.deduction = rowView.findViewById<View>(R.id.tvItemDeduction) as TextView
            holder.addlFees = rowView.findViewById<View>(R.id.tvItemAddlFees) as TextView
            holder.tipAfterRide = rowView.findViewById<View>(R.id.tvItemTipAfterRide) as TextView
            holder.shortTrip = rowView.findViewById<View>(R.id.tvItemShortTrip) as RadioButton
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }
        // Alternates row shading, so positions 0, 2 and 4 get windowBackground and 1, 3 and 5 get
        // bgButtonMore; it is reapplied on every bind because a recycled row keeps the colour of
        // its previous position.
        if (position % 2 == 0) {
            rowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground))
        } else {
            rowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bgButtonMore))
        }
        // A null item, a null completedTime or a null currencyISO throws here, since all three are
        // unwrapped with !!.
        val report: ReportFareItem = getItem(position)!!
        val cISO = report.currencyISO
        holder.date.text = DateFormatter.formatDate(
            report.completedTime!!, presenter.isCashEnabled()
        )
        holder!!.noReceipt.text = report.bookId
        holder!!.fare.text =
            CurrencyHelper.formatCurrency(cISO!!, report.fare)
        holder!!.bFee.text =
            CurrencyHelper.formatCurrency(cISO, report.partnerCommission)
        // Only an exact "referral" type shows N/A; any other type, including null, shows the promo
        // amount.
        if ("referral" == report.promoCustomerType) {
            holder!!.promo.text = "N/A"
        } else {
            holder!!.promo.text =
                CurrencyHelper.formatCurrency(cISO, report.promoAmount)
        }
        holder!!.total.text =
            CurrencyHelper.formatCurrency(cISO, report.total)
        holder!!.traffic.text =
            CurrencyHelper.formatCurrency(cISO, report.heavyTraffic)
        holder!!.aFee.text =
            CurrencyHelper.formatCurrency(cISO, report.airportSurcharge)
        holder!!.paidBy.text =
            Receipt.statusText(report.transactionStatus, report.canceller)
        holder!!.netEarning.text =
            CurrencyHelper.formatCurrency(cISO, report.netEarning)
        holder!!.ridePay.text =
            CurrencyHelper.formatCurrency(cISO, report.ridePayment)
        holder!!.grossEarning.text =
            CurrencyHelper.formatCurrency(cISO, report.grossEarning)
        holder!!.tax.text = CurrencyHelper.formatCurrency(cISO, report.tax)
        // Uses contains rather than the exact match above, so a type such as "referral_bonus" has
        // the promo deducted here while the promo cell still shows the amount. Example: subTotal
        // 100 and promoAmount 20 with type "referral" display 80.
        val subTotalTmp =
            if (report.promoCustomerType.contains("referral")) report.subTotal - report.promoAmount else report.subTotal
        holder!!.subtotal.text = CurrencyHelper.formatCurrency(cISO, subTotalTmp)
        holder!!.tipAfterRide.text =
            CurrencyHelper.formatCurrency(cISO, report.tipAfterCompleted)
        // The transaction fee cell depends on the tip flag and the deduction cell on the card
        // flag; when a flag is off, the cell is hidden through UiUtils.gone instead of being left
        // blank.
        if (presenter.isTipEnabled()) {
            holder!!.transactionFee.text =
                CurrencyHelper.formatCurrency(cISO, report.transactionFee)
        } else {
            UiUtils.gone(holder!!.transactionFee)
        }
        if (presenter.isCardEnabled()) {
            holder!!.deduction.text = CurrencyHelper.formatCurrency(
                cISO, report.driverDeduction
            )
        } else {
            UiUtils.gone(holder!!.deduction)
        }
        // Each remaining optional cell follows the same rule: when its config flag is true the
        // cell gets the formatted amount, otherwise it is hidden. For aFee and tax this branch
        // runs after the unconditional assignments above, so it alone decides whether those cells
        // show.
        if (reportTotal.techFeeActive!!) {
            holder!!.techFee.text = CurrencyHelper.formatCurrency(cISO, report.techFee)
        } else {
            UiUtils.gone(holder!!.techFee)
        }
        if (reportTotal.airportActive!!) {
            holder!!.aFee.text = CurrencyHelper.formatCurrency(
                cISO, report.airportSurcharge
            )
        } else {
            UiUtils.gone(holder!!.aFee)
        }
        if (reportTotal.taxActive!!) {
            holder!!.tax.text = CurrencyHelper.formatCurrency(cISO, report.tax)
        } else {
            UiUtils.gone(holder!!.tax)
        }
        if (reportTotal.meetDriverActive!!) {
            holder!!.meetDriver.text = CurrencyHelper.formatCurrency(
                cISO, report.meetDriverFee
            )
        } else {
            UiUtils.gone(holder!!.meetDriver)
        }
        if (reportTotal.tipActive!!) {
            holder!!.tip.text = CurrencyHelper.formatCurrency(cISO, report.tip)
        } else {
            UiUtils.gone(holder!!.tip)
        }
        if (reportTotal.tollFeeActive!!) {
            holder!!.tollFee.text = CurrencyHelper.formatCurrency(cISO, report.tollFee)
        } else {
            UiUtils.gone(holder!!.tollFee)
        }
        // Set on every bind so a recycled row never keeps the short-trip state of the item it
        // showed before.
        holder!!.shortTrip.isChecked = report.shortTrip
        return rowView
    }

    /**
     * Cache of the row's child views, filled once per inflated row so later binds avoid repeated
     * findViewById calls.
     */
    inner class ViewHolder {
        lateinit var date: TextView
        lateinit var aFee: TextView
        lateinit var noReceipt: TextView
        lateinit var fare: TextView
        lateinit var rush: TextView
        lateinit var traffic: TextView
        lateinit var tip: TextView
        lateinit var paidBy: TextView
        lateinit var promo: TextView
        lateinit var bFee: TextView
        lateinit var otherFees: TextView
        lateinit var techFee: TextView
        lateinit var tax: TextView
        lateinit var subtotal: TextView
        lateinit var total: TextView
        lateinit var meetDriver: TextView
        lateinit var netEarning: TextView
        lateinit var ridePay: TextView
        lateinit var grossEarning: TextView
        lateinit var transactionFee: TextView
        lateinit var tollFee: TextView
        lateinit var deduction: TextView
        lateinit var addlFees: TextView
        lateinit var tipAfterRide: TextView
        lateinit var shortTrip: RadioButton
    }
}

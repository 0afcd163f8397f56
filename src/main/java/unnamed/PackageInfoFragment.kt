package unnamed

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity

/**
 * Package details of one delivery stop: the stop's name and the rows of its selected menu items,
 * which the view model prices for the order's currency. The stop is the recipient at the
 * activity's "index" extra of its "book" extra, or the first one of a receipt given through
 * setReceipt; a shop-for-you order shows its first merchant instead. Only valid items get a row.
 */
class PackageInfoFragment : AppFragment<PackageInfoViewModel>() {
    override val layoutResId: Int
        get() = R.layout.package_info_frag

    private var receipt: Receipt? = null

    fun setReceipt(receipt: Receipt?) {
        this.receipt = receipt
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host's view model is typed only by this class's parameter, so check its real class.
        val presenter = (presenter as Any?) as? PackageInfoViewModel ?: return

        val receipt = receipt
        val deliveryInfo: DeliveryTask?
        val currencyISO: String?
        var index = 0
        if (receipt != null) {
            deliveryInfo = receipt.deliveryInfo
            currencyISO = receipt.currencyISO
        } else {
            val intent = requireActivity().intent
            val book = PackageInfoActivity.getBook(intent)
            deliveryInfo = book.deliveryInfo
            currencyISO = book.currencyISO
            index = intent.getSerializableExtra("index") as? Int ?: 0
        }
        deliveryInfo ?: return
        val stop = if (deliveryInfo.isShopForYou) deliveryInfo.merchants?.getOrNull(0)
        else deliveryInfo.recipients?.getOrNull(index)
        stop ?: return

        view.findViewById<TextView>(R.id.tvName).text = stop.name
        presenter.menuDetailLiveData.observe(viewLifecycleOwner, Observer { response ->
            response ?: return@Observer
            val packages = view.findViewById<LinearLayout>(R.id.llPackages)
            packages.removeAllViews()
            response.data?.forEach { item ->
                if (item.validData) packages.addView(ModifierRowFactory.create(item, requireContext()).view)
            }
        })
        stop.menuData?.let { presenter.getMenuDetail(it, currencyISO ?: "USD", index) }
    }
}

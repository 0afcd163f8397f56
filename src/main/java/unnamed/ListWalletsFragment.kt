package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import javax.inject.Inject

/**
 * The wallet hub: the credit and cash wallet balances, each opening its wallet screen.
 */
class ListWalletsFragment @Inject constructor() : AppFragment<WalletBalanceViewModel>() {

    private var balance: PayoutInfoResponse? = null

    override val layoutResId: Int get() = R.layout.list_wallets_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        balance = activity?.intent?.getSerializableExtra("WalletBalanceResponse") as PayoutInfoResponse?
        view.findViewById<View>(R.id.llCreditWallet).addOnClick {
            startActivity(CreditWalletActivity.createIntent(requireContext(), balance?.response?.creditWallet))
        }
        view.findViewById<View>(R.id.llCashWallet).addOnClick {
            startActivity(CashWalletActivity.createIntent(requireContext(), balance))
        }
        presenter!!.balanceState.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                balance = result
                showBalance(result)
            }
        }
        balance?.let { showBalance(it) }
        presenter!!.loadWalletBalance()
    }

    private fun showBalance(result: PayoutInfoResponse) {
        val view = view ?: return
        val credit = result.response?.creditWallet?.creditWallet
        view.findViewById<TextView>(R.id.tvCreditBalance).text =
            credit?.let { CurrencyHelper.formatCurrency(it.currencyISO, it.value) } ?: ""
        val cash = result.response?.cashWallet?.cashWallet
        view.findViewById<TextView>(R.id.tvCashBalance).text =
            cash?.let { CurrencyHelper.formatCurrency(it.currencyISO, it.currentBalance ?: 0.0) } ?: ""
    }
}

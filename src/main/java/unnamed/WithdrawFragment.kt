/*
 * Lets a driver move cash-wallet balance either to a bank account or to the credit wallet, working
 * from the injected payout info. onViewCreated reads both wallets, binds the bank account, shows
 * only the destinations the cash wallet enables, and wires the amount field, the confirm button
 * and a bottom sheet for picking the destination. Picking a destination sets selectedWallet,
 * transferType and the minimum. updateConfirmButton then checks the typed amount against that
 * minimum and against the available balance. The presenter's withdraw result is observed and turns
 * into either finishing the activity or a toast chosen by return code.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import kotlinx.android.synthetic.main.withdraw_frag.*
import javax.inject.Inject

class WithdrawFragment @Inject constructor() : AppFragment<WithDrawViewModel>() {

    /**
     * When this is null, onViewCreated returns right after setting the title, so no listener is
     * attached and the confirm button keeps its layout state.
     */
    @JvmField
    @Inject
    var withdrawInfo: PayoutInfoResponse? = null

    override val layoutResId: Int = R.layout.withdraw_frag

    private var bottomSheet: BottomSheetBehavior<*>? = null
    /**
     * 0 means no destination, 1 the bank account and 2 the credit wallet; the confirm button stays
     * disabled while it is 0, and the sheet's tick marks follow it.
     */
    private var selectedWallet = 0
    private var creditWallet: CreditWalletBalance? = null
    private var cashWallet: WithdrawalSettings? = null
    /**
     * Minimum of the chosen destination, checked together with maxAmount. Example: minimum 10 and
     * balance 50 enable "10" and "50" but not "9" or "50.5".
     */
    private var minAmount = 0.0
    private var maxAmount: Double? = Double.MAX_VALUE
    private var bankVerified = false
    /**
     * Passed to the presenter's withdraw call and, on success, carried in the BalanceUpdateEvent.
     */
    private var transferType = ""
    private var currencyCode = ""
    /**
     * Formatted minimums for the amount hint and for toasts 486 and 487; they stay empty until a
     * destination with a minimum is chosen.
     */
    private var minCredit = ""
    private var minBank = ""

    /**
     * Collapses the sheet and returns true only when it was expanded; otherwise it posts a balance
     * update and returns false. The wallet selectors call it to close the sheet after a choice.
     * The collapse callback also calls it, and because the sheet is already collapsed there, that
     * call posts the update.
     */
    override fun allowsBackNavigation(): Boolean {
        val bottomSheetOpened = bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED
        if (bottomSheetOpened) {
            bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bus.post(BalanceUpdateEvent(true))
        }
        setActivityTitle(getString(R.string.transfer_account))
        return bottomSheetOpened
    }

    private fun updateConfirmButton() {
        val text = edtAmount.text.toString()
        btnConfirm.isEnabled = text.isNotEmpty()
                && text != "."
                && (selectedWallet != 0)
                && text.toDouble() >= minAmount
                && text.toDouble() <= maxAmount!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 102 is the request code selectBankWallet uses to open the banking screen.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            data?.also {
                val bank = PayoutInfoResponse.BankAccount().apply{
                    isVerified = it.getBooleanExtra("isBankVerified", false)
                    accountName = it.getStringExtra("accName")
                    bankNumber = it.getStringExtra("accNumber")
                }
                // Storing the new account in withdrawInfo lets a later selectBankWallet see its
                // name, and bindBankAccount refreshes bankVerified.
                withdrawInfo!!.response!!.bankAccount = bank
                bindBankAccount(bank)
                bus.post(BalanceUpdateEvent(true))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        setActivityTitle(getString(R.string.transfer_account))

        if (withdrawInfo == null) return
        // A missing credit or cash wallet ends setup here, before any listener is attached.
        creditWallet = withdrawInfo!!.response!!.creditWallet?:return
        cashWallet = withdrawInfo!!.response!!.cashWallet?:return
        currencyCode = cashWallet!!.cashWallet?.currencyISO!!
        maxAmount = cashWallet!!.cashWallet?.availableBalance

        bindBankAccount(withdrawInfo!!.response!!.bankAccount)
        // Each destination row is shown only if its enable flag is true.
        if (cashWallet!!.bankTransfer!!.enableWithdrawToBank!!) ctlBanking.makeVisible() else ctlBanking.gone()
        if (cashWallet!!.creditTransfer!!.enableWithdrawToCredit!!) ctlCreditWallet.makeVisible() else ctlCreditWallet.gone()

        setupAccountSheet()

        // Stays disabled until a destination is chosen and the amount passes updateConfirmButton.
        btnConfirm.isEnabled = false
        edtAmount.addTextChangeListener { updateConfirmButton() }
        btnConfirm.addOnClick { presenter!!.withdraw(edtAmount.text.toString().toDouble(), currencyCode, transferType) }
        ctlBanking.addOnClick { selectBankWallet() }
        ctlCreditWallet.addOnClick { selectCreditWallet() }

        tvCreditAmount.text = CurrencyHelper.formatCurrency(creditWallet!!.creditWallet!!.currencyISO,
                creditWallet!!.creditWallet!!.value)
        // Uses the fragment as lifecycle owner, so results are delivered only while it is active.
        presenter!!.withdrawResult.observe(this, Observer { handleWithdrawResult(it) })
    }

    /**
     * A null result is ignored. Code 200 posts the balance update with transferType and finishes
     * the host activity. Codes 489 and 490 format maxPerDay from the response. Any code not listed
     * is mapped through ErrorCodes.
     */
    private fun handleWithdrawResult(result: WithdrawResult?) {
        result ?: return
        when (result.returnCode) {
            200 -> {
                bus.post(BalanceUpdateEvent(true, transferType))
                activity!!.finish()
            }
            484 ->
                activity!!.showToastRes(R.string.error_bank_not_active, false)
            485 ->
                activity!!.showToastRes(R.string.error_has_pending, false)
            486 ->
                activity!!.showToastText(getString(R.string.error_withdraw_min, minBank), false)
            487 ->
                activity!!.showToastText(getString(R.string.error_transfer_min, minCredit), false)
            488 ->
                activity!!.showToastRes(R.string.error_withdraw_max, false)
            489 ->
                activity!!.showToastText(
                        getString(R.string.error_withdraw_max_per_day,
                                CurrencyHelper.formatCurrency(result.response!!.currencyISO, result.response!!.maxPerDay!!)
                        ),
                        false)
            490 ->
                activity!!.showToastText(
                        getString(R.string.error_transfer_max_per_day,
                                CurrencyHelper.formatCurrency(result.response!!.currencyISO, result.response!!.maxPerDay!!)
                                ),
                        false)
            else ->
                activity!!.showToastRes(ErrorCodes.getMessageRes(returnCode = result.returnCode), false)
        }
    }

    private fun bindBankAccount(bankAccount: PayoutInfoResponse.BankAccount?) {
        // A missing account or a missing flag both count as unverified.
        bankVerified = bankAccount?.isVerified?:false
        if (bankAccount != null) {
            val bankNumber = bankAccount.bankNumber
            val accName = bankAccount.accountName
            if (!accName.isNullOrEmpty()) tvBankAcc.text = bankAccount.accountName
            tvBankNum.makeVisible()
            if (!bankNumber.isNullOrEmpty()) {
                // "123456789" is shown as " *6789", while "1234" is shown whole.
                if (bankNumber.length <= 4) {
                    tvBankNum.text = bankNumber
                } else {
                    // only the last four digits are shown
                    tvBankNum.text = " *" + bankNumber.substring(bankNumber.length - 4, bankNumber.length)
                }
            } else tvBankNum.gone()
        } else {
            tvBankNum.gone()
        }
    }

    private fun selectBankWallet() {
        // Only a verified account can be chosen as destination.
        if (bankVerified) {
            selectedWallet = 1
            transferType = "bankAccount"
            allowsBackNavigation()
            imvToWallet.setImageResource(R.drawable.ic_banking)
            tvCreditWallet.text = getString(R.string.bank_acc)

            // With no minimum, the previous minAmount and minBank remain, so a minimum of 5 set by
            // the credit wallet would still apply here.
            val minimum = cashWallet!!.bankTransfer?.minimum
            if (minimum != null) {
                minBank = CurrencyHelper.formatCurrency(minimum.currencyISO, minimum.value)
                minAmount = minimum.value
            }
            edtAmount.hint = getString(R.string.amount_min_x, minBank)
            updateConfirmButton()
        } else {
            val walletInfo = presenter!!.getWalletInfo()
            val bankAccount = withdrawInfo!!.response!!.bankAccount
            // no bank account yet: offer to set one up if the driver may do so
            if (walletInfo != null && walletInfo.allowDrvUpdateBanking == true &&
                            bankAccount?.accountName.isNullOrEmpty()) {
                activity?.showMessageConfirm(R.string.confirm_active_bank_account, R.string.cancel, R.string.active_now) {
                    // The result comes back through onActivityResult with request code 102.
                    startActivityForResult(Intent(context, BankingInfoActivity::class.java), 102)
                }
            } else {
                activity?.showToastRes(R.string.error_bank_not_active, false)
            }
        }
    }

    private fun selectCreditWallet() {
        // Unlike the bank account, the credit wallet needs no verification before it can be
        // chosen.
        selectedWallet = 2
        transferType = "creditWallet"
        allowsBackNavigation()
        imvToWallet.setImageResource(R.drawable.ic_to_wallet)
        tvCreditWallet.text = getString(R.string.credit_wallet)

        val minimum = cashWallet!!.creditTransfer?.minimum
        if (minimum != null) {
            minCredit = CurrencyHelper.formatCurrency(minimum.currencyISO, minimum.value)
            minAmount = minimum.value
        }
        edtAmount.hint = getString(R.string.amount_min_x, minCredit)
        updateConfirmButton()
    }

    private fun setupAccountSheet() {
        // ctlAccount must be a child of a layout that supports BottomSheetBehavior, or from
        // throws.
        val behavior = BottomSheetBehavior.from(ctlAccount)
        bottomSheet = behavior

        // Toggles the sheet and swaps the title; on opening, the tick marks show the current
        // selectedWallet.
        imvToWallet.addOnClick {
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                setActivityTitle(getString(R.string.transfer_account))
            } else {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                setActivityTitle(getString(R.string.select_account))
                when (selectedWallet) {
                    1 -> {
                        imvTickBanking.makeVisible()
                        imvTickCreditWallet.gone()
                    }
                    2 -> {
                        imvTickBanking.gone()
                        imvTickCreditWallet.makeVisible()
                    }
                    else -> {
                        imvTickBanking.gone()
                        imvTickCreditWallet.gone()
                    }
                }
            }
            hideLoading()
        }

        behavior.addCallBack {
            // Runs inside runCatching, so an exception thrown in allowsBackNavigation during a
            // collapse is dropped.
            if (it == BottomSheetBehavior.STATE_COLLAPSED) runCatching {
                allowsBackNavigation()
            }
        }
    }
}

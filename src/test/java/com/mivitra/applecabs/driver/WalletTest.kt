package com.mivitra.applecabs.driver

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.ralvalix.driver.ui.topup.TopupActivity
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Locale

/**
 * Jobs 22-25 from More's wallet entry: the credit wallet's balance and history, its top-ups (a saved card, a card
 * whose bank asks for confirmation, the fleet's Wallet gateway page), saved and added cards, topping up a passenger;
 * the cash wallet's history and a withdrawal. Balances are read from the stand-in, which other tests change too.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun carol() = driver("drv-2001")

    private fun driver(userId: String) = JSONObject(URL("${AppRunner.BACKEND}/__test__/driver?userId=$userId").readText())

    private fun balance(userId: String = "drv-2001"): Double {
        val balances = driver(userId).getJSONArray("creditBalances")
        return (0 until balances.length()).map { balances.getJSONObject(it) }.first { it.getString("currencyISO") == "USD" }.getDouble("value")
    }

    private fun money(x: Double) = String.format(Locale.US, "%.2f", x)

    private fun shows(screen: Activity, text: String) = AppRunner.waitFor { AppRunner.visibleTexts(screen).any { text in it } }

    /** Signs carol in and opens the wallet hub from More. */
    private fun hub(): Activity {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.imgWallet)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.imgWallet))
        val hub = AppRunner.awaitScreen()!!
        assertEquals(ListWalletsActivity::class.java, hub.javaClass)
        assertTrue(shows(hub, money(balance())))
        return hub
    }

    private fun creditWallet(): Activity {
        val hub = hub()
        AppRunner.tap(hub.findViewById(R.id.llCreditWallet))
        val credit = AppRunner.awaitScreen()!!
        assertEquals(CreditWalletActivity::class.java, credit.javaClass)
        assertTrue(shows(credit, money(balance())))
        return credit
    }

    /** The top-up screen: the fleet's limits and preset amounts, then the payment methods' sheet opened. */
    private fun topUp(credit: Activity): Activity {
        AppRunner.tap(credit.findViewById(R.id.tvTopUp))
        val topUp = AppRunner.awaitScreen()!!
        assertEquals(TopupActivity::class.java, topUp.javaClass)
        assertTrue(topUp.findViewById<TextInputLayout>(R.id.tilAmount).hint.toString().contains("500.00"))
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(topUp).containsAll(listOf("20", "50", "100")) })
        // the sheet opens once the payment methods have come (a tap before does nothing)
        val list = topUp.findViewById<RecyclerView>(R.id.lvPaymentMethods)
        assertTrue(AppRunner.waitFor { (list.adapter?.itemCount ?: 0) > 0 || false.also { AppRunner.tap(topUp.findViewById(R.id.imvCardType)) } })
        return topUp
    }

    /** The texts of [view] and the views in it that are not hidden. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of every row of [list], scrolled through as a user does. */
    private fun listTexts(list: RecyclerView): List<String> = (0 until (list.adapter?.itemCount ?: 0)).flatMap { i ->
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(i)?.itemView?.let(::texts) ?: emptyList()
    }

    /** The payment methods' list's row that shows [text], scrolled to. */
    private fun rowOf(list: RecyclerView, text: String): View? = (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { row -> texts(row).any { text in it } }
    }

    /** A finger on the payment methods' row that shows [text]: a tap, or held down for a long press. */
    private fun touchRow(screen: Activity, text: String, long: Boolean = false) {
        val list = screen.findViewById<RecyclerView>(R.id.lvPaymentMethods)
        var row: View? = null
        assertTrue(text, AppRunner.waitFor { row = rowOf(list, text); row != null })
        val x = row!!.left + row!!.width / 2f
        val y = row!!.top + row!!.height / 2f
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Types a card into the add-card screen and saves it. */
    private fun saveCard(add: Activity, number: String) {
        add.findViewById<EditText>(R.id.edtCardHolder).setText("Card Holder")
        add.findViewById<EditText>(R.id.edtCardNumber).setText(number)
        add.findViewById<EditText>(R.id.edtExpDate).setText(String.format(Locale.US, "09/%02d", (java.util.Calendar.getInstance()[java.util.Calendar.YEAR] + 3) % 100))
        add.findViewById<EditText>(R.id.edtCVV).setText("123")
        AppRunner.menuAction(add, R.id.actionSave)
    }

    private fun confirm(topUp: Activity, amount: String) {
        topUp.findViewById<EditText>(R.id.edtAmount).setText(amount)
        assertTrue(AppRunner.waitFor { topUp.findViewById<View>(R.id.btnConfirm).isEnabled })
        AppRunner.tap(topUp.findViewById(R.id.btnConfirm))
    }

    @Test
    fun creditWalletShowsBalanceAndHistory() {
        val credit = creditWallet()
        AppRunner.tap(credit.findViewById(R.id.tvTransactionHistory))
        val history = AppRunner.awaitScreen()
        assertEquals(TransactionHistoryActivity::class.java, history?.javaClass)
        val list = history!!.findViewById<RecyclerView>(R.id.rvTransactionHistory)
        assertTrue(AppRunner.waitFor { listTexts(list).containsAll(listOf("Top up at the fleet office", "#B1007")) })
    }

    @Test
    fun savedCardTopUpCreditsTheWallet() {
        val credit = creditWallet()
        val before = balance()
        val topUp = topUp(credit)
        touchRow(topUp, "*4242")
        assertEquals("*4242", topUp.findViewById<TextView>(R.id.tvCardMask).text.toString())
        // a preset amount fills the field
        AppRunner.tap(rowOfPresets(topUp).first { it.text == "50" })
        confirm(topUp, topUp.findViewById<EditText>(R.id.edtAmount).text.toString())
        assertTrue(shows(credit, "toast: Top-up successful."))
        assertTrue(shows(credit, money(before + 50)))
        assertEquals(before + 50, balance(), 0.001)
    }

    private fun rowOfPresets(topUp: Activity): List<TextView> = topUp.findViewById<ViewGroup>(R.id.llDefaultValue).let { row ->
        (0 until row.childCount).map { row.getChildAt(it) as TextView }
    }

    @Test
    fun cardAskingConfirmationIsNotChargedAndCanBeRemoved() {
        val credit = creditWallet()
        val before = balance()
        val topUp = topUp(credit)
        touchRow(topUp, "*3184")
        confirm(topUp, "30")
        // its bank asks for the holder's confirmation, which goes through Stripe: the stand-in answers unpaid
        assertTrue(shows(topUp, "the Stripe API is not available"))
        assertFalse(topUp.isFinishing)
        assertEquals(before, balance(), 0.001)
        // a long press picks the card for removal, the header's delete action removes it
        AppRunner.tap(topUp.findViewById(R.id.imvCardType))
        touchRow(topUp, "*3184", long = true)
        val menu = topUp.findViewById<com.ralvalix.driver.Header>(R.id.header).getToolBar().menu
        assertTrue(AppRunner.waitFor { menu.findItem(R.id.actionDelete)?.isVisible == true })
        menu.performIdentifierAction(R.id.actionDelete, 0)
        assertTrue(AppRunner.waitFor { !carol().getJSONArray("cards").toString().contains("3184") })
        val list = topUp.findViewById<RecyclerView>(R.id.lvPaymentMethods)
        assertTrue(AppRunner.waitFor { rowOf(list, "*3184") == null })
        assertTrue(rowOf(list, "*4242") != null)
    }

    /** Job 23, a new card in fleet demopw, whose credit gateway is Stripe: the backend's setup intent, then Stripe refuses. */
    @Test
    fun cardAddedThroughStripeIsRefused() {
        val topUp = topUp(creditWallet())
        val cards = carol().getJSONArray("cards").length()
        AppRunner.tap(topUp.findViewById(R.id.tvAddNewCard))
        val add = AppRunner.awaitScreen()!!
        assertEquals(AddCardActivity::class.java, add.javaClass)
        saveCard(add, "5555555555554444")
        assertTrue(shows(add, "the Stripe API is not available"))
        assertFalse(add.isFinishing)
        assertEquals(cards, carol().getJSONArray("cards").length())
    }

    /** Job 23 for ivy of fleet demoxs, whose credit gateway (jetpay) is not Stripe: the backend checks the card and keeps it. */
    @Test
    fun cardAddedThroughTheFleetsGatewayIsKeptAndTopsUp() {
        val credit = ivyCreditWallet()
        val before = balance("drv-7001")
        AppRunner.tap(credit.findViewById(R.id.tvTopUp))
        val topUp = AppRunner.awaitScreen()!!
        // without a saved card the card button opens the add-card screen, once the payment methods have come
        var add: Activity? = null
        assertTrue(AppRunner.waitFor { AppRunner.tap(topUp.findViewById(R.id.imvCardType)); add = AppRunner.nextScreen(); add != null })
        assertEquals(AddCardActivity::class.java, add!!.javaClass)
        // a UnionPay number, which the app takes without its check digit, is refused by the gateway
        saveCard(add!!, "6212345678901234")
        assertTrue(shows(add!!, "Please check the card details. (Invalid card number)"))
        saveCard(add!!, "5555555555554444")
        AppRunner.returnResult(add!!, topUp)
        assertTrue(AppRunner.waitFor { topUp.findViewById<TextView>(R.id.tvCardMask).text == "*4444" })
        confirm(topUp, "20")
        assertTrue(shows(credit, "toast: Top-up successful."))
        assertEquals(before + 20, balance("drv-7001"), 0.001)
        // the next top-up has it among the saved cards
        AppRunner.tap(credit.findViewById(R.id.tvTopUp))
        val again = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { again.findViewById<TextView>(R.id.tvCardMask).text == "*4444" })
    }

    @Test
    fun walletGatewayPageTopsUp() {
        val credit = creditWallet()
        val before = balance()
        val topUp = topUp(credit)
        touchRow(topUp, "GCash")
        confirm(topUp, "40")
        val page = AppRunner.awaitScreen()!!
        assertEquals(ThirdPartyActivity::class.java, page.javaClass)
        val web = page.findViewById<WebView>(R.id.wvThirdParty)
        val html = URL(shadowOf(web).lastLoadedUrl).readText()
        assertTrue(html.contains("40"))
        // the driver pays on the gateway's page, which sends the browser to the gateway's return address
        val pay = Regex("id=\"pay\" href=\"([^\"]+)\"").find(html)!!.groupValues[1]
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, pay))
        assertTrue(page.isFinishing)
        shadowOf(topUp).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertTrue(shows(credit, "toast: Top-up successful."))
        assertTrue(shows(credit, money(before + 40)))
        assertEquals(before + 40, balance(), 0.001)
    }

    /** Signs ivy of fleet demoxs in; her More wallet entry opens the credit wallet (the fleet has no cash wallet). */
    private fun ivyCreditWallet(): Activity {
        val main = AppRunner.signInToMain("demoxs", "5550108001", "ivy123")
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.imgWallet)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.imgWallet))
        val credit = AppRunner.awaitScreen()!!
        assertEquals(CreditWalletActivity::class.java, credit.javaClass)
        assertTrue(shows(credit, money(balance("drv-7001"))))
        return credit
    }

    /** Job 24, in fleet demoxs, whose cash excess flow lets drivers top up passengers. */
    @Test
    fun topUpPassengerMovesCreditWithinTheCap() {
        val credit = ivyCreditWallet()
        val before = balance("drv-7001")
        AppRunner.tap(credit.findViewById(R.id.tvTopUpCustomer))
        val screen = AppRunner.awaitScreen()!!
        assertEquals(TopupCustomerActivity::class.java, screen.javaClass)
        val amount = screen.findViewById<EditText>(R.id.edtAmount)
        val phone = screen.findViewById<EditText>(R.id.edtPhoneNumber)
        val confirm = screen.findViewById<View>(R.id.btnConfirm)
        // the fleet's cap (maxTransferByCurrencies), as the credit above the amount it keeps is more
        assertTrue(AppRunner.waitFor { amount.hint?.contains("50.00") == true })
        phone.setText("5550109999")
        amount.setText("60")
        assertFalse(confirm.isEnabled)
        // a lone decimal point, as when typing ".5", is not an amount yet
        amount.setText(".")
        assertFalse(confirm.isEnabled)
        amount.setText("10")
        assertTrue(confirm.isEnabled)
        AppRunner.tap(confirm)
        assertTrue(shows(screen, "Invalid phone number"))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        phone.setText("5550107001")
        AppRunner.tap(confirm)
        assertTrue(shows(screen, "Minh Tran"))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        // done: the credit wallet opens again with the balance the stand-in now holds
        val again = AppRunner.awaitScreen()!!
        assertEquals(CreditWalletActivity::class.java, again.javaClass)
        assertEquals(before - 10, balance("drv-7001"), 0.001)
        assertTrue(shows(again, money(before - 10)))
    }

    @Test
    fun cashWalletHistoryAndWithdrawal() {
        val hub = hub()
        val cash = carol().getJSONObject("wallet").getDouble("cash")
        val creditBefore = balance()
        AppRunner.tap(hub.findViewById(R.id.llCashWallet))
        val wallet = AppRunner.awaitScreen()!!
        assertEquals(CashWalletActivity::class.java, wallet.javaClass)
        assertTrue(shows(wallet, money(cash)))
        AppRunner.tap(wallet.findViewById(R.id.tvTransactionHistory))
        val history = AppRunner.awaitScreen()!!
        assertEquals(CashWalletHistoryActivity::class.java, history.javaClass)
        val list = history.findViewById<RecyclerView>(R.id.rvTransactionHistory)
        assertTrue(AppRunner.waitFor { listTexts(list).containsAll(listOf("#500001", "Cash float from the office")) })
        history.finish()
        AppRunner.tap(wallet.findViewById(R.id.tvTransferToAccount))
        val withdraw = AppRunner.awaitScreen()!!
        assertEquals(WithDrawActivity::class.java, withdraw.javaClass)
        AppRunner.tap(withdraw.findViewById(R.id.imvToWallet))
        AppRunner.tap(withdraw.findViewById(R.id.ctlCreditWallet))
        val amount = withdraw.findViewById<EditText>(R.id.edtAmount)
        val confirm = withdraw.findViewById<View>(R.id.btnConfirm)
        amount.setText(money(cash + 1))
        assertFalse(confirm.isEnabled) // over the cash balance
        amount.setText("10")
        assertTrue(confirm.isEnabled)
        AppRunner.tap(confirm)
        assertTrue(shows(wallet, "toast: The transfer to your credit wallet was successful."))
        assertTrue(shows(wallet, money(cash - 10)))
        assertEquals(creditBefore + 10, balance(), 0.001)
    }
}

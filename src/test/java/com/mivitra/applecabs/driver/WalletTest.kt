package com.mivitra.applecabs.driver

import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 22-23: the wallet hub and the credit wallet's balance and history, from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    @Test
    fun creditWalletShowsBalanceAndHistory() {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<android.view.View>(R.id.imgWallet)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.imgWallet))
        val hub = AppRunner.awaitScreen()
        assertEquals(ListWalletsActivity::class.java, hub?.javaClass)
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(hub!!).any { "120" in it } })
        AppRunner.tap(hub!!.findViewById(R.id.llCreditWallet))
        val credit = AppRunner.awaitScreen()
        assertEquals(CreditWalletActivity::class.java, credit?.javaClass)
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(credit!!).any { "120" in it } })
        AppRunner.tap(credit!!.findViewById(R.id.tvTransactionHistory))
        val history = AppRunner.awaitScreen()
        assertEquals(TransactionHistoryActivity::class.java, history?.javaClass)
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(history!!).containsAll(listOf("Top up at the fleet office", "#B1007")) })
    }
}

package com.mivitra.applecabs.driver

import androidx.appcompat.widget.SwitchCompat
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 6: going online, a driver whose credit balance is under the fleet's deposit is sent to top up. */
@RunWith(RobolectricTestRunner::class)
class DepositGateTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    @Test
    fun driverUnderDepositIsAskedToTopUp() {
        val main = AppRunner.signInToMain(phone = "5550103002", password = "dave123")
        AppRunner.tap(main.findViewById<SwitchCompat>(R.id.switchActive))
        val message = RuntimeEnvironment.getApplication().getString(R.string.cash_run_out, "")
            .substringBefore("(")
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(main).any { it.startsWith(message) && "50" in it } })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CreditWalletActivity::class.java.name, next?.component?.className)
    }
}

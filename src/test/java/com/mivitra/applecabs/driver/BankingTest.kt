package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Job 26: banking (payout) details from More: the fleet's required fields, save, the verified state, remove. */
@RunWith(RobolectricTestRunner::class)
class BankingTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun account() = JSONObject(URL("${AppRunner.BACKEND}/__test__/driver?userId=drv-2001").readText()).get("bankAccount")

    private fun openBanking(main: Activity): Activity {
        AppRunner.tap(main.findViewById(R.id.tvBanking))
        val screen = AppRunner.awaitScreen()!!
        assertEquals(BankingInfoActivity::class.java, screen.javaClass)
        return screen
    }

    @Test
    fun bankAccountSavedVerifiedAndRemoved() {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.tvBanking)?.isShown == true }) // the fleet enables banking
        val form = openBanking(main)
        // the fleet's payout needs the account name, bank name, number and bank (routing): their hints are marked
        assertTrue(AppRunner.waitFor { form.findViewById<TextInputLayout>(R.id.tilBranchName).hint.toString().endsWith("*") })
        assertTrue(form.findViewById<TextInputLayout>(R.id.tilAccName).hint.toString().endsWith("*"))
        val menu = form.findViewById<Header>(R.id.header).getToolBar().menu
        assertTrue(AppRunner.waitFor { menu.findItem(R.id.actionSave)?.isVisible == true })
        form.findViewById<EditText>(R.id.edtAccName).setText("Carol Driver")
        form.findViewById<EditText>(R.id.edtBankName).setText("Carol's checking")
        form.findViewById<EditText>(R.id.edtAccNumber).setText("000123456789")
        assertFalse(menu.findItem(R.id.actionSave).isEnabled) // no bank chosen yet
        form.findViewById<EditText>(R.id.edtBranchName).setText("Harbor Credit Union")
        assertTrue(menu.findItem(R.id.actionSave).isEnabled)
        menu.performIdentifierAction(R.id.actionSave, 0)
        assertTrue(AppRunner.waitFor { "Your bank information has been saved." in AppRunner.visibleTexts(form) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        assertTrue(form.isFinishing)
        // the bank's code was sent for the chosen bank, and the stand-in verified the account
        assertEquals("120000000", (account() as JSONObject).getJSONObject("profile").getString("routingNumber"))

        val saved = openBanking(main)
        assertTrue(AppRunner.waitFor { "Verified" in AppRunner.visibleTexts(saved) })
        assertEquals("*6789", saved.findViewById<EditText>(R.id.edtAccNumber).text.toString())
        val actions = saved.findViewById<Header>(R.id.header).getToolBar().menu
        assertTrue(AppRunner.waitFor { actions.findItem(R.id.actionDelete)?.isVisible == true })
        actions.performIdentifierAction(R.id.actionDelete, 0)
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { saved.isFinishing })
        assertEquals(JSONObject.NULL, account())
    }
}

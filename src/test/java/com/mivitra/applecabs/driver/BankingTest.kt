package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** Job 26: banking (payout) details from More: the fleet's required fields and documents, save, the verified state, remove. */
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
        assertTrue(listOf(R.id.btnYes, R.id.btnNo).none { form.findViewById<View>(it)?.isShown == true }) // no stray Yes / No (the date dialog's)
        form.findViewById<EditText>(R.id.edtAccName).setText("Carol Driver")
        form.findViewById<EditText>(R.id.edtBankName).setText("Carol's checking")
        form.findViewById<EditText>(R.id.edtAccNumber).setText("000123456789")
        // and a verification document and an additional one: an image each from the picker
        assertTrue(form.findViewById<TextInputLayout>(R.id.tilAddlDocument).hint.toString().endsWith("*"))
        val picture = File(form.cacheDir, "licence.png").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, 1), "png", it) }
        for (upload in listOf(R.id.imvUploadDocument, R.id.imvUploadAddlDocument)) {
            AppRunner.tap(form.findViewById(upload))
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        assertTrue(form.findViewById<EditText>(R.id.edtDocument).text.endsWith("licence.png"))
        // the birth date is picked in its dialog and written MM/dd/yyyy
        AppRunner.tap(form.findViewById(R.id.edtBirthDate))
        val dates = ShadowDialog.getLatestDialog()
        dates.findViewById<DatePicker>(R.id.datePicker).updateDate(1990, 2, 5)
        AppRunner.tap(dates.findViewById(R.id.btnYes))
        assertFalse(dates.isShowing)
        assertEquals("03/05/1990", form.findViewById<EditText>(R.id.edtBirthDate).text.toString())
        assertFalse(menu.findItem(R.id.actionSave).isEnabled) // no bank chosen yet
        form.findViewById<EditText>(R.id.edtBranchName).setText("Harbor Credit Union")
        assertTrue(menu.findItem(R.id.actionSave).isEnabled)
        // a required document taken off with its trash icon turns Save off until it is picked again
        for (upload in listOf(R.id.imvUploadDocument, R.id.imvUploadAddlDocument)) {
            AppRunner.tap(form.findViewById(upload))
            assertFalse(menu.findItem(R.id.actionSave).isEnabled)
            AppRunner.tap(form.findViewById(upload))
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            assertTrue(menu.findItem(R.id.actionSave).isEnabled)
        }
        menu.performIdentifierAction(R.id.actionSave, 0)
        assertTrue(AppRunner.waitFor { "Your bank information has been saved." in AppRunner.visibleTexts(form) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        assertTrue(form.isFinishing)
        // the bank's code was sent for the chosen bank, and the stand-in verified the account
        val profile = (account() as JSONObject).getJSONObject("profile")
        assertEquals("120000000", profile.getString("routingNumber"))
        assertEquals("03/05/1990", profile.getString("birthDay"))
        // each document went up first, kept by the stand-in as an image, and the profile holds their file ids
        val files = JSONObject(AppRunner.testApi("driver?userId=drv-2001")).getJSONArray("gatewayFiles")
        val kept = (0 until files.length()).map { files.getJSONObject(it) }.filter { it.getString("type") == "image/jpeg" && it.getInt("size") > 0 }.map { it.getString("fileId") }
        assertTrue(kept.containsAll(listOf(profile.getString("verificationDocument"), profile.getString("additionalDocument"))))

        // reopened, the account's answer comes before the screen's first frame builds its menu (as on a fast network)
        AppRunner.tap(main.findViewById(R.id.tvBanking))
        val opening = Robolectric.buildActivity(BankingInfoActivity::class.java, AppRunner.nextInAppIntent()).create().start().postCreate(null).resume()
        val saved = opening.get()
        assertTrue(AppRunner.waitFor { saved.findViewById<TextView>(R.id.tvStatus).text == "Verified" })
        opening.visible()
        assertTrue(AppRunner.waitFor { "Verified" in AppRunner.visibleTexts(saved) })
        assertEquals("*6789", saved.findViewById<EditText>(R.id.edtAccNumber).text.toString())
        assertEquals("03/05/1990", saved.findViewById<EditText>(R.id.edtBirthDate).text.toString())
        assertEquals(profile.getString("verificationDocument"), saved.findViewById<EditText>(R.id.edtDocument).text.toString())
        val actions = saved.findViewById<Header>(R.id.header).getToolBar().menu
        assertTrue(AppRunner.waitFor { actions.findItem(R.id.actionDelete)?.isVisible == true })
        actions.performIdentifierAction(R.id.actionDelete, 0)
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { saved.isFinishing })
        assertEquals(JSONObject.NULL, account())
    }
}

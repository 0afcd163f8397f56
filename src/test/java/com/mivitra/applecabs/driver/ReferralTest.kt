package com.mivitra.applecabs.driver

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 28: the referral code the login brought is shown, edited once, shared with the fleet's text and link; the
 * history lists the referred passengers; the referral report and its detail show the earnings on their bookings, and
 * mail it. Refused edits: a code another driver holds, and any edit after the code was changed elsewhere.
 */
@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    /** The referral screen, opened from More. */
    private fun referralScreen(main: FragmentActivity): FragmentActivity {
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.tvReferral)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.tvReferral))
        return AppRunner.awaitScreen() as FragmentActivity
    }

    private fun FragmentActivity.code() = findViewById<EditText>(R.id.edtReferralCode)

    /** Edit, the new code typed, Save. */
    private fun edit(screen: FragmentActivity, code: String) {
        if (screen.findViewById<View>(R.id.tvEdit).isShown) AppRunner.tap(screen.findViewById(R.id.tvEdit))
        screen.code().setText(code)
        assertTrue(screen.findViewById<View>(R.id.tvSave).isEnabled)
        AppRunner.tap(screen.findViewById(R.id.tvSave))
    }

    @Test
    fun codeShareHistoryAndReport() {
        val main = AppRunner.signInToMain("demoplus", "5550105001", "gina123") as FragmentActivity
        val referral = referralScreen(main)
        assertEquals("GINA5001", referral.code().text.toString())
        edit(referral, "GinaRides")
        assertTrue(AppRunner.waitFor { !referral.findViewById<View>(R.id.tvEdit).isShown && referral.code().text.toString() == "GINARIDES" })
        // the edited code is stored: the screen opens again with it, and offers no second edit
        val again = AppRunner.show(referral.javaClass, referral.intent)
        assertEquals("GINARIDES", again.code().text.toString())
        assertFalse(again.findViewById<View>(R.id.tvEdit).isShown)

        // share: the fleet's text for the code, with the link on the fleet's referral domain
        AppRunner.tap(again.findViewById(R.id.tvShare))
        var chooser: Intent? = null
        AppRunner.waitFor { chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER }
        assertEquals(
            "Ride with my code GINARIDES and get WELCOME5 off: https://refer.demoplus.example.com/refer?appId=exampleappp&code=GINARIDES",
            chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        )

        AppRunner.menuAction(again, R.id.actionHistory)
        val history = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(history).containsAll(listOf("Lan Nguyen", "Minh Tran")) })

        // the referral report from the report page, from yesterday on: Lan's two bookings, 10 % of 24.00 and of 50.00 (at most 3.00)
        AppRunner.tap(main.findViewById(R.id.navReport))
        val report = AppRunner.fragment(main, unnamed.ReportFragment::class.java).requireView()
        assertTrue(AppRunner.waitFor { report.findViewById<View>(R.id.tvReferral).isShown })
        AppRunner.tap(report.findViewById(R.id.tvReferral))
        val period = AppRunner.awaitScreen()!!
        AppRunner.dayBefore(period.findViewById(R.id.tvFromDate))
        AppRunner.tap(period.findViewById(R.id.btnView))
        val detail = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { detail.findViewById<TextView>(R.id.tvTotalNumber)?.text?.toString() == "2" })
        assertTrue(detail.findViewById<TextView>(R.id.tvTotalReferralEarning).text.contains("5.40"))
        assertEquals(2, detail.findViewById<ListView>(R.id.lvAllReport).adapter.count)
        AppRunner.menuAction(detail, R.id.actionMail)
        AppRunner.sendMail("gina@example.com")
        assertTrue(AppRunner.waitFor { AppRunner.mails(5).any { it.getString("to") == "gina@example.com" && "2 bookings, referral earnings USD 5.40" in it.getString("text") } })
    }

    /** Carol's code changed from another device (her token, edit_code), after this one signed in. */
    private fun editElsewhere(code: String) {
        val query = "grant_type=password&client_id=demopw_d&client_secret=5bd2929e5598c96e7240ab76&username=carol&password=carol123"
        val login = URL("${AppRunner.BACKEND}/oauth/app/token?$query").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        val token = org.json.JSONObject(login.inputStream.bufferedReader().readText()).getString("access_token")
        val edit = URL("${AppRunner.BACKEND}/api/v3/referral/edit_code").openConnection() as HttpURLConnection
        edit.requestMethod = "POST"
        edit.doOutput = true
        edit.setRequestProperty("Authorization", "Bearer $token")
        edit.setRequestProperty("Content-Type", "application/json")
        edit.outputStream.use { it.write("""{"code":"$code"}""".toByteArray()) }
        assertEquals(200, edit.responseCode)
    }

    @Test
    fun editsRefused() {
        val referral = referralScreen(AppRunner.signInToMain() as FragmentActivity)
        val code = referral.code().text.toString()
        // a code another driver of the fleet holds: refused, still editing
        edit(referral, "DAVE2002")
        val taken = "toast: " + referral.getString(R.string.this_referral_code_taken)
        assertTrue(AppRunner.waitFor { taken in AppRunner.visibleTexts(referral) })
        assertTrue(referral.findViewById<View>(R.id.tvSave).isShown)
        // changed meanwhile on another device: this edit is refused, and the screen locks editing on the code it knows
        editElsewhere("CAROLSHARE")
        edit(referral, "CAROLRIDES")
        assertTrue(AppRunner.waitFor { !referral.findViewById<View>(R.id.tvSave).isShown && !referral.code().isEnabled })
        assertEquals(code, referral.code().text.toString())
        assertFalse(referral.findViewById<View>(R.id.tvEdit).isShown)
    }
}

package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Telephony
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.android.internal.telephony.GsmAlphabet
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.term.TermActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.SignInFragment
import java.net.URL
import java.time.Duration

/**
 * Jobs 1-5: a fresh install asks for the fleet code, signs in by password or SMS code, resets a password,
 * offers sign-up, opens the hidden server picker, meets the update gate, and the next start logs in by itself.
 */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private val application get() = RuntimeEnvironment.getApplication()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** A fresh install's way to the sign-in screen of [fleet], terms accepted and [phone] typed. */
    private fun signInScreen(fleet: String, phone: String): Activity {
        AppRunner.show(LauncherActivity::class.java)
        val fleetScreen = AppRunner.awaitScreen()
        assertTrue("$fleetScreen", fleetScreen is FleetActivity)
        fleetScreen!!.type(R.id.edtFleetCode, fleet)
        AppRunner.tap(fleetScreen.findViewById(R.id.btnFleetNext))
        val signIn = AppRunner.awaitScreen()
        assertTrue("$signIn", signIn is SignInActivity)
        signIn!!.findViewById<CheckBox>(R.id.cbTerm).isChecked = true
        signIn.type(R.id.editPhone, phone)
        return signIn
    }

    /** Taps the open dialog's Yes (confirm the phone number, send a new password, sign up). */
    private fun confirm() {
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
    }

    /** Types the password, taps Continue and confirms the phone number in the dialog that opens. */
    private fun signIn(screen: Activity, password: String) {
        screen.type(R.id.editPassword, password)
        AppRunner.tap(screen.findViewById(R.id.btnContinue))
        confirm()
    }

    /** The last SMS the stand-in sent to [phone]. */
    private fun lastSms(phone: String): String =
        JSONArray(URL("${AppRunner.BACKEND}/__test__/sms?phone=$phone").readText()).let { it.getJSONObject(it.length() - 1).getString("text") }

    /** The device's part: the SMS [text] arrives (a GSM SMS-DELIVER from 5550100, as the radio broadcasts it). */
    private fun receiveSms(text: String) {
        val header = byteArrayOf(0x00, 0x04, 0x07, 0x81.toByte(), 0x55, 0x05, 0x10, 0xF0.toByte(), 0x00, 0x00) +
            byteArrayOf(0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00) // no SMSC; sender; GSM 7-bit; 2026-12-16 00:00
        val intent = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
            .putExtra("pdus", arrayOf<Any>(header + GsmAlphabet.stringToGsm7BitPacked(text)) as java.io.Serializable)
        shadowOf(application).grantPermissions(android.Manifest.permission.BROADCAST_SMS)
        application.sendBroadcast(intent)
    }

    @Test
    fun freshInstallTakesFleetCodeAndPasswordThenLogsInByItself() {
        val signIn = signInScreen("demopw", "5550103001")
        signIn(signIn, "wrong")
        val refused = application.getString(R.string.error_phone_or_password_incorrect)
        assertTrue(AppRunner.waitFor { refused in AppRunner.visibleTexts(signIn) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        signIn(signIn, "carol123")
        assertEquals(MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)

        AppRunner.show(LauncherActivity::class.java)
        assertEquals(MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }

    @Test
    fun smsCodeStepRefusesAWrongCodeAndSignsInWithTheTextedOne() {
        val signIn = signInScreen("demo", "5550102001")
        assertFalse(signIn.findViewById<View>(R.id.editPassword).isShown)
        AppRunner.tap(signIn.findViewById(R.id.btnContinue))
        confirm()
        assertTrue(AppRunner.waitFor { signIn.findViewById<View>(R.id.edtCode).isShown })
        assertTrue(AppRunner.visibleTexts(signIn).any { it.startsWith("+1 ") && it.endsWith("2001") })
        assertFalse(signIn.findViewById<View>(R.id.btnContinueVerify).isEnabled) // resend waits for the countdown
        assertTrue(AppRunner.visibleTexts(signIn).any { it.toIntOrNull() in 1..29 })
        val code = Regex("\\d{4}").find(lastSms("5550102001"))!!.value

        signIn.type(R.id.edtCode, ((code.toInt() + 1) % 10000).toString().padStart(4, '0'))
        val refused = application.getString(R.string.error_invalid_otp)
        assertTrue(AppRunner.waitFor { "toast: $refused" in AppRunner.visibleTexts(signIn) })
        receiveSms("Your verification code is $code")
        assertEquals(MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }

    @Test
    fun resetPasswordTextsANewOneThatSignsInPastTheUpdateOffer() {
        val signIn = signInScreen("demoup", "5550104001")
        AppRunner.tap(signIn.findViewById(R.id.tvForgotPassword))
        confirm()
        val sent = application.getString(R.string.reset_password_success, "+1(555) 010-4001") // the number as typed
        assertTrue(AppRunner.waitFor { sent in AppRunner.visibleTexts(signIn) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        val password = lastSms("5550104001").substringAfterLast(' ')

        signIn(signIn, password)
        val update = AppRunner.awaitScreen() // the fleet's current release is newer than this app: offered, not forced
        assertTrue("$update", update is UpdateActivity)
        AppRunner.tap(update!!.findViewById(R.id.btnRemindLater))
        assertEquals(MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }

    @Test
    fun anUnregisteredPhoneIsOfferedTheSignUpPage() {
        val signIn = signInScreen("demoup", "5550109999")
        signIn(signIn, "secret")
        assertTrue(AppRunner.waitFor { application.getString(R.string.error_not_registered) in AppRunner.visibleTexts(signIn) })
        confirm()
        val link = shadowOf(application).nextStartedActivity
        assertEquals(TermActivity::class.java.name, signIn.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        AppRunner.show(TermActivity::class.java, link)
        val page = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(Uri.parse("http://localhost:8080/signup"), page.data) // the driver_signup of the first preset
    }

    @Test
    fun anAppBelowTheFleetsMinimumIsSentToTheStore() {
        val signIn = signInScreen("demoold", "5550105001")
        AppRunner.tap(signIn.findViewById(R.id.btnContinue))
        confirm()
        val update = AppRunner.awaitScreen()
        assertTrue("$update", update is UpdateActivity)
        assertTrue(application.getString(R.string.update_message_force) in AppRunner.visibleTexts(update!!))
        assertFalse(update.findViewById<View>(R.id.btnRemindLater).isShown)
        AppRunner.tap(update.findViewById(R.id.btnUpdateNow))
        val store = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.example.fleet.driver"), store.data)
    }

    @Test
    fun longPressOpensTheServerPickerWhoseSavedServerTheAppThenUses() {
        val signIn = signInScreen("demopw", "5550103001") as FragmentActivity
        signIn.supportFragmentManager.fragments.filterIsInstance<SignInFragment>().single().requireView().performLongClick()
        val picker = AppRunner.awaitScreen()
        assertTrue("$picker", picker is ServerActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the stored server's tab is selected 100 ms later
        val tabs = picker!!.findViewById<TabLayout>(R.id.tlServer)
        assertEquals(listOf("LOCAL", "AWS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, tabs.selectedTabPosition) // the preset this install uses
        assertEquals("http://localhost", picker.findViewById<EditText>(R.id.edtServer).text.toString())
        assertEquals("8080", picker.findViewById<EditText>(R.id.edtPort).text.toString())
        assertEquals("demopw", picker.findViewById<EditText>(R.id.edtFleetId).text.toString())
        AppRunner.tap(tabs.getTabAt(1)!!.view)
        assertEquals("https://api.example.com", picker.findViewById<EditText>(R.id.edtServer).text.toString())

        picker.type(R.id.edtServer, "http://127.0.0.1")
        picker.type(R.id.edtPort, "8089") // nothing answers there: the fleet check fails and nothing is saved
        AppRunner.tap(picker.findViewById(R.id.btnApply))
        assertFalse(AppRunner.waitFor(3_000) { picker.isFinishing })
        picker.type(R.id.edtPort, "8080")
        AppRunner.tap(picker.findViewById(R.id.btnApply))
        assertTrue(AppRunner.waitFor { picker.isFinishing })

        AppRunner.show(LauncherActivity::class.java)
        assertEquals(SignInActivity::class.java, AppRunner.awaitScreen()?.javaClass)
        val checks = JSONArray(URL("${AppRunner.BACKEND}/__test__/fleet_checks?fleetId=demopw").readText())
        assertEquals("127.0.0.1:8080", checks.getJSONObject(checks.length() - 1).getString("host"))
    }
}

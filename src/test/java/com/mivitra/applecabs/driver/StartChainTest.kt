package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Jobs 1-3: a fresh install asks for the fleet code, signs in, and the next start logs in by itself. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Types the password, taps Continue and confirms the phone number in the dialog that opens. */
    private fun signIn(screen: Activity, password: String) {
        screen.type(R.id.editPassword, password)
        AppRunner.tap(screen.findViewById(R.id.btnContinue))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes) != null })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
    }

    @Test
    fun freshInstallTakesFleetCodeAndPasswordThenLogsInByItself() {
        AppRunner.show(LauncherActivity::class.java)
        val fleet = AppRunner.awaitScreen()
        assertTrue("$fleet", fleet is FleetActivity)
        fleet!!.type(R.id.edtFleetCode, "demopw")
        AppRunner.tap(fleet.findViewById(R.id.btnFleetNext))

        val signIn = AppRunner.awaitScreen()
        assertTrue("$signIn", signIn is SignInActivity)
        signIn!!.findViewById<CheckBox>(R.id.cbTerm).isChecked = true
        signIn.type(R.id.editPhone, "5550103001")
        signIn(signIn, "wrong")
        val refused = RuntimeEnvironment.getApplication().getString(R.string.error_phone_or_password_incorrect)
        assertTrue(AppRunner.waitFor { refused in AppRunner.visibleTexts(signIn) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        signIn(signIn, "carol123")
        assertEquals(MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)

        AppRunner.show(LauncherActivity::class.java)
        assertEquals(MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }
}

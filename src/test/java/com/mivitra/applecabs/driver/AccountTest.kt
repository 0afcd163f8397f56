package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.term.TermActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 30 and 33: the driver's profile, change password and log out; About and its terms. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private lateinit var main: Activity

    /** Opens the More page entry [entry] of a signed-in carol and shows the screen it starts. */
    private fun openFromMore(entry: Int): Activity {
        main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<android.view.View>(entry)?.isShown == true })
        AppRunner.tap(main.findViewById(entry))
        return AppRunner.awaitScreen()!!
    }

    /** The stand-in's OAuth answer for carol with [password]: 200 when it is her password. */
    private fun tokenStatus(password: String): Int {
        val query = "grant_type=password&client_id=demopw_d&client_secret=5bd2929e5598c96e7240ab76&username=carol&password=$password"
        val connection = URL("${AppRunner.BACKEND}/oauth/app/token?$query").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        return connection.responseCode
    }

    private fun changePassword(profile: Activity, current: String, new: String): Activity {
        AppRunner.tap(profile.findViewById(R.id.tvChangePassword))
        val screen = AppRunner.awaitScreen() as ChangePasswordActivity
        screen.findViewById<TextView>(R.id.edtCurrentPassword).text = current
        screen.findViewById<TextView>(R.id.edtNewPassword).text = new
        screen.findViewById<TextView>(R.id.edtConfirmPassword).text = new
        AppRunner.tap(screen.findViewById(R.id.btnSave))
        return screen
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun profileShowsTheDriver() {
        val profile = openFromMore(R.id.ctlProfile)
        assertTrue(profile is ProfileActivity)
        assertTrue(AppRunner.waitFor { "Carol Driver" in AppRunner.visibleTexts(profile) })
        assertTrue(AppRunner.visibleTexts(profile).containsAll(listOf("+15550103001", "carol@example.com")))
        // demopw lets drivers change their photo (editAvatar): one from the library, cropped, goes up (Robolectric's MediaStore
        // hands the app a blank 100 x 100 bitmap for the cropped file)
        assertTrue("Edit" in AppRunner.visibleTexts(profile))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picture = File(profile.cacheDir, "me.png").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(60, 40, 1), "png", it) }
        AppRunner.tap(profile.findViewById(R.id.imgAvatar))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLibrary))
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = AppRunner.awaitScreen()!!
        shadowOf(crop).clickMenuItem(R.id.actionDone)
        AppRunner.returnResult(crop, profile)
        val avatar = { JSONObject(AppRunner.testApi("driver?userId=drv-2001")).getString("avatar") }
        assertTrue(AppRunner.waitFor { avatar() != "images/avatar/avatarDefault.png" })
        // the stand-in serves it where the app loads it: the image server's address followed by the avatar's path
        val served = javax.imageio.ImageIO.read(URL("${AppRunner.BACKEND}/signup/new${avatar()}"))
        assertEquals(100, served.width)
        val colour = served.getRGB(50, 50)
        val shows = { screen: Activity -> (screen.findViewById<ImageView>(R.id.imgAvatar).drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == colour }
        assertTrue(AppRunner.waitFor { shows(main) }) // More's page has it from the profile's update
        profile.finish()
        AppRunner.backTo(main)
        AppRunner.tap(main.findViewById(R.id.ctlProfile))
        val again = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { shows(again) }) // loaded from the image server (the placeholder is yellow)
        // the pictures keep their avatars' sizes (96 dp, More's entry 48 dp at 3 px a dp), the profile's entries show below
        val shown = again.findViewById<ImageView>(R.id.imgAvatar)
        assertEquals(288 to 288, shown.width to shown.height)
        assertEquals(144 to 144, main.findViewById<ImageView>(R.id.imgAvatar).let { it.width to it.height })
        val entry = AppRunner.rect(again.findViewById(R.id.tvChangePassword))
        assertTrue(entry.top >= AppRunner.rect(shown).bottom && entry.top < again.window.decorView.height)
    }

    @Test
    fun changePasswordChecksTheCurrentOne() {
        val profile = openFromMore(R.id.ctlProfile)
        val wrong = changePassword(profile, "notmine", "carol456")
        val refused = "toast: " + wrong.getString(R.string.error_change_password)
        assertTrue(AppRunner.waitFor { refused in AppRunner.visibleTexts(wrong) })
        assertFalse(wrong.isFinishing)
        assertEquals(200, tokenStatus("carol123"))
        // the next start logs in with the stored password, which the refusal left as it was
        assertEquals("carol123", unnamed.DatabaseSource(RuntimeEnvironment.getApplication()).driverInfo?.password)
        wrong.finish()
        val right = changePassword(profile, "carol123", "carol456")
        assertTrue(AppRunner.waitFor { right.isFinishing })
        assertTrue("toast: Your password has been changed." in AppRunner.visibleTexts(right))
        assertEquals(200, tokenStatus("carol456"))
        assertEquals(400, tokenStatus("carol123"))
        val back = changePassword(profile, "carol456", "carol123") // the next tests sign in with it
        assertTrue(AppRunner.waitFor { back.isFinishing })
    }

    @Test
    fun logOutReturnsToSignIn() {
        val profile = openFromMore(R.id.ctlProfile)
        shadowOf(profile).clickMenuItem(R.id.actionLogOut)
        assertEquals(SignInActivity::class.java, AppRunner.awaitScreen()?.javaClass)
        assertTrue(profile.isFinishing)
        assertTrue(URL("${AppRunner.BACKEND}/__test__/driver?userId=drv-2001").readText().contains("\"status\":\"offline\""))
        // the next start does not sign the driver in by itself
        AppRunner.show(com.ralvalix.driver.ui.launcher.LauncherActivity::class.java)
        assertEquals(SignInActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheTerms() {
        val about = openFromMore(R.id.tvAbout)
        assertTrue(about is AboutActivity)
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(about).any { it.startsWith("Version ") } })
        val readTerm = about.findViewById<TextView>(R.id.tvReadTerm)
        (readTerm.text as Spanned).getSpans(0, readTerm.text.length, URLSpan::class.java).first().onClick(readTerm)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val target = about.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(TermActivity::class.java.name, target)
        val terms = AppRunner.show(TermActivity::class.java, intent)
        assertEquals(terms.getString(R.string.link_term), shadowOf(terms.findViewById<WebView>(R.id.wvTerm)).lastLoadedUrl)
    }
}

package com.mivitra.applecabs.driver

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Test helper: runs the backend stand-in (stubs/backend, port 8080 as in the `local` preset of
 * assets/server.json) and follows the app from screen to screen under Robolectric.
 */
object AppRunner {
    const val BACKEND = "http://127.0.0.1:8080"
    private var backend: Process? = null

    /** Starts `node stubs/backend/server.js` unless a stand-in already answers; resets its state. */
    fun startBackend() {
        if (!answers()) {
            backend = ProcessBuilder("node", "server.js").directory(File("stubs/backend"))
                .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { backend?.destroy() })
            repeat(100) { if (answers()) return; Thread.sleep(100) }
            error("the backend stand-in did not start: see target/backend.log")
        }
    }

    private fun answers() = try {
        (URL("$BACKEND/__test__/sms").openConnection() as HttpURLConnection).responseCode == 200
    } catch (e: java.io.IOException) {
        false
    }

    /**
     * Robolectric's part of the device: location permission and a GPS fix (the app asks the platform
     * for its last known location when Play services are missing), and QUpService's binder handed to
     * the app's bindService calls, since Robolectric does not run bound services by itself; and the
     * device's ANDROID_ID, which every real device has and Robolectric leaves unset.
     */
    fun prepareDevice(latitude: Double = 10.7769, longitude: Double = 106.7009) {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val locationManager = application.getSystemService(android.location.LocationManager::class.java)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
        moveTo(latitude, longitude)
        // a new app process: no last position of an earlier test's process-wide holder, and no token refresh of an
        // earlier test's app still counted as running (RemoteDataSource starts none while one is), no file roots
        // of an earlier test's files folder (FileProvider keeps them per authority), and no open socket of an earlier
        // test's app (they would hold the 64 calls of the HTTP client engine.io shares, and report old positions)
        unnamed.LocationHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        unnamed.RemoteDataSource::class.java.getDeclaredField("refreshJob").apply { isAccessible = true }.set(null, null)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        service?.repository?.resetRemote()
        android.provider.Settings.Secure.putString(
            application.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "robolectric0001"
        )
        service = Robolectric.setupService(com.ralvalix.driver.data.source.QUpService::class.java)
        shadowOf(application).setComponentNameAndServiceForBindService(
            android.content.ComponentName(application, com.ralvalix.driver.data.source.QUpService::class.java),
            service!!.onBind(android.content.Intent(application, com.ralvalix.driver.data.source.QUpService::class.java))
        )
    }

    private var service: com.ralvalix.driver.data.source.QUpService? = null

    /** A new GPS fix of the device at [latitude], [longitude]. */
    fun moveTo(latitude: Double, longitude: Double) {
        val fix = android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 5f; time = System.currentTimeMillis()
        }
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.getSystemService(android.location.LocationManager::class.java)).simulateLocation(fix)
    }

    /**
     * Hands the app's last start of QUpService (startForegroundService) to the bound instance, as the
     * device does; Robolectric only records the start. False when the app started none.
     */
    fun runStartedService(timeoutMs: Long = 5_000): Boolean {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var intent: android.content.Intent? = null
        waitFor(timeoutMs) { intent = application.nextStartedService; intent != null }
        service!!.onStartCommand(intent ?: return false, 0, 1)
        return true
    }

    /** Destroys the bound QUpService once the app stopped it, as the device does; false when the app stopped it not. */
    fun destroyStoppedService(timeoutMs: Long = 5_000): Boolean {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val name = com.ralvalix.driver.data.source.QUpService::class.java.name
        if (!waitFor(timeoutMs) { generateSequence { application.nextStoppedService }.any { it.component?.className == name } }) return false
        service!!.onDestroy()
        return true
    }

    /** The SMS messages the stand-in has sent, as JSON. */
    fun sentSms(): String = URL("$BACKEND/__test__/sms").readText()

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * Taps [view] as a user does, a moment after the last tap (the app drops taps within a second), once the spinner of
     * its screen (a request on its way; the screen is not to be touched under it) is gone.
     */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        fun screen(context: android.content.Context) = generateSequence(context) { (it as? android.content.ContextWrapper)?.baseContext }.firstOrNull { it is Activity }
        val spinner = { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(android.R.id.progress) != null && screen(it.context) === screen(view.context) } }
        check(waitFor { !spinner() }) { "the spinner stays up" }
        view.performClick()
    }

    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

    /**
     * Creates and shows [type] as the device does for [intent]; screens that finished are destroyed. An intent with
     * FLAG_ACTIVITY_CLEAR_TOP finishes the running screen of that type and those shown after it.
     */
    fun <T : Activity> show(type: Class<T>, intent: android.content.Intent? = null): T {
        screens.removeAll { it.get().application !== RuntimeEnvironment.getApplication() } // an earlier test's
        val top = screens.indexOfFirst { it.get().javaClass == type && !it.get().isFinishing }
        if (top >= 0 && intent != null && intent.flags and android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            screens.drop(top).forEach { it.get().finish() }
        }
        screens.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); screens.remove(it) }
        val screen = Robolectric.buildActivity(type, intent).setup()
        screens += screen
        return screen.get()
    }

    /** Returns to [screen] as the device does when the screens above it finished: they are destroyed and it resumes. */
    fun backTo(screen: Activity) {
        screens.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); screens.remove(it) }
        screens.first { it.get() === screen }.pause().resume()
    }

    /** The next intent the app started for one of its own screens, or null; those to another app's are passed over. */
    fun nextInAppIntent(): android.content.Intent? {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var intent = application.nextStartedActivity ?: return null
        while (intent.component == null) { // another app's screen (settings, browser): not followed
            println("outside the app: $intent")
            intent = application.nextStartedActivity ?: return null
        }
        return intent
    }

    /** Creates and shows the next activity the app started, or null when none was started. */
    @Suppress("UNCHECKED_CAST")
    fun nextScreen(): Activity? {
        val intent = nextInAppIntent() ?: return null
        // a singleTop screen already on top gets the intent (onNewIntent) instead of a new instance
        val top = screens.lastOrNull()?.takeIf { it.get().javaClass.name == intent.component!!.className && !it.get().isFinishing }
        val launchMode = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).launchMode
        if (top != null && top.get().application === RuntimeEnvironment.getApplication() && launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            return top.newIntent(intent).get()
        }
        return show(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Runs the start chain of a fresh install (fleet code, phone, password, confirm) and returns the
     * main screen the app opens; the seeded driver carol of fleet demopw by default.
     */
    fun signInToMain(fleet: String = "demopw", phone: String = "5550103001", password: String = "carol123"): Activity {
        show(com.ralvalix.driver.ui.launcher.LauncherActivity::class.java)
        val fleetScreen = awaitScreen() ?: error("no fleet screen")
        fleetScreen.findViewById<TextView>(R.id.edtFleetCode).text = fleet
        tap(fleetScreen.findViewById(R.id.btnFleetNext))
        val signIn = awaitScreen() ?: error("no sign-in screen")
        signIn.findViewById<android.widget.CheckBox>(R.id.cbTerm).isChecked = true
        signIn.findViewById<TextView>(R.id.editPhone).text = phone
        signIn.findViewById<TextView>(R.id.editPassword).text = password
        tap(signIn.findViewById(R.id.btnContinue))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes) != null }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        return awaitScreen() ?: error("no main screen")
    }

    /** The first child of [list] (scrolled as needed) showing a text [match] accepts. */
    fun row(list: () -> ViewGroup?, match: (String) -> Boolean): View {
        var row: View? = null
        assertTrue(waitFor {
            val l = list() ?: return@waitFor false
            row = (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { r -> texts(r).any(match) }
            if (row == null) l.scrollBy(0, 200)
            row != null
        })
        return row!!
    }

    /** Where [view] lies on the screen. */
    fun rect(view: View) = IntArray(2).also(view::getLocationOnScreen).let { android.graphics.Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    /** Signs carol in, [online] or booked off, and opens the marketplace page of the Jobs tab. */
    fun openMarketplace(online: Boolean = true): Activity {
        val main = signInToMain()
        val switch = main.findViewById<android.widget.CompoundButton>(R.id.switchActive)
        if (switch.isChecked != online) tap(switch)
        assertTrue(waitFor { switch.isChecked == online })
        tap(main.findViewById(R.id.navJobs))
        fun tabs() = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        assertTrue(waitFor { tabs()?.getTabAt(1) != null })
        tap(tabs().getTabAt(1)!!.view)
        return main
    }

    /** Each of [ids] in [root] (a list's row once it is there) is shown with a width and a height. */
    fun assertRoom(root: View, vararg ids: Int) = ids.forEach { id ->
        val name = root.resources.getResourceEntryName(id)
        assertTrue("$name not shown", waitFor { root.findViewById<View>(id)?.isShown == true })
        val view = root.findViewById<View>(id)
        assertTrue("$name is ${view.width} x ${view.height}", waitFor { view.width > 0 && view.height > 0 })
    }

    /** The stand-in's booking [bookId], as /__test__/bookings lists it. */
    fun booking(bookId: String): org.json.JSONObject {
        val all = org.json.JSONArray(URL("$BACKEND/__test__/bookings").readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("bookId") == bookId }
    }

    /** The stand-in's reservation or intercity trip [tripId], as /__test__/trips lists it. */
    fun trip(tripId: String): org.json.JSONObject {
        val all = org.json.JSONArray(URL("$BACKEND/__test__/trips").readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.optString("tripId") == tripId }
    }

    /**
     * Signs carol in, goes online (the stand-in may keep her online from an earlier test), lets the dispatcher
     * offer [bookId] and shows the screen the app opens for it.
     */
    fun offerToCarol(bookId: String): Activity {
        val main = signInToMain()
        val online = main.findViewById<android.widget.CompoundButton>(R.id.switchActive)
        if (!online.isChecked) tap(online)
        check(waitFor { online.isChecked }) { "carol did not go online" }
        URL("$BACKEND/__test__/offer?userId=drv-2001&bookId=$bookId").readText()
        return awaitScreen() ?: error("no offer screen")
    }

    /** Lets the dispatcher offer [bookId] to carol (see [offerToCarol]), accepts it and returns the trip screen it opens. */
    fun acceptForCarol(bookId: String): Activity {
        val offer = offerToCarol(bookId)
        check(waitFor { bookId in visibleTexts(offer) }) { "no offer of $bookId shown" }
        tap(offer.findViewById(R.id.imv_avatar))
        return awaitScreen() ?: error("no trip screen")
    }

    /**
     * Taps the navigation button of [screen] (showing its booking) with Google Maps on the device, installed as a device
     * has it, chooses it in the dialog of navigation apps and returns the intent the app hands on to it.
     */
    fun navigate(screen: Activity): android.content.Intent {
        val application = RuntimeEnvironment.getApplication()
        val maps = android.content.ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(application.packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, android.content.IntentFilter(android.content.Intent.ACTION_VIEW).apply {
                addCategory(android.content.Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation")
            })
        }
        tap(screen.findViewById(R.id.imv_navigation))
        check(waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnGoogle)?.isShown == true }) { "no navigation apps" }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnGoogle))
        return generateSequence { shadowOf(application).nextStartedActivity }.first { it.`package` == maps.packageName }
    }

    /** Hands the result [screen] finished with to [caller], which started it for a result, as the device does. */
    fun returnResult(screen: Activity, caller: Activity) {
        check(waitFor { screen.isFinishing }) { "${screen.javaClass.simpleName} did not finish" }
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The stand-in's JSON answer at the test path [path] (/__test__/...). */
    fun testApi(path: String): String = URL("$BACKEND/__test__/$path").readText()

    /** Waits for the app to start its next screen and shows it. */
    fun awaitScreen(timeoutMs: Long = 15_000): Activity? {
        var next: Activity? = null
        waitFor(timeoutMs) { next = nextScreen(); next != null }
        return next
    }

    /** The shown fragment of [type] in [screen] (or in one of its fragments), once there. */
    fun <T : androidx.fragment.app.Fragment> fragment(screen: androidx.fragment.app.FragmentActivity, type: Class<T>): T {
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        var found: T? = null
        waitFor { found = all(screen.supportFragmentManager).filterIsInstance(type).firstOrNull { it.view != null }; found != null }
        return found ?: error("no ${type.simpleName}")
    }

    /** Runs the action [id] of [screen]'s header menu, once its fragment has built the menu and shows the action. */
    fun menuAction(screen: Activity, id: Int) {
        val menu = screen.findViewById<com.ralvalix.driver.Header>(R.id.header).getToolBar().menu
        check(waitFor { menu.findItem(id)?.isVisible == true }) { "no menu action shown" }
        menu.performIdentifierAction(id, 0)
    }

    /** Sets a report's date [field] a day back with its date picker (time as it was), as a user does. */
    fun dayBefore(field: View) {
        tap(field)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_datepicker) != null }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val picker = dialog.findViewById<android.widget.DatePicker>(R.id.dialog_datepicker)!!
        val day = java.util.Calendar.getInstance().apply { set(picker.year, picker.month, picker.dayOfMonth); add(java.util.Calendar.DATE, -1) }
        picker.updateDate(day[java.util.Calendar.YEAR], day[java.util.Calendar.MONTH], day[java.util.Calendar.DATE])
        tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
    }

    /** Sends the open mail dialog to [address]. */
    fun sendMail(address: String) {
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.edtMail) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.edtMail).text = address
        check(dialog.findViewById<View>(R.id.btnSend).isEnabled) { "send refused $address" }
        tap(dialog.findViewById(R.id.btnSend))
    }

    /** The mails the stand-in has sent (sendMailApp) of [type]. */
    fun mails(type: Int): List<org.json.JSONObject> =
        org.json.JSONArray(URL("$BACKEND/__test__/mails?type=$type").readText()).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The texts of [view]'s text views, shown or not (a list row's, say). */
    fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()

    /** The texts a user sees: the screen's shown text views, the open dialog's and the last toast. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::collect)
        ShadowToast.getTextOfLatestToast()?.let { texts += "toast: $it" }
        return texts
    }
}

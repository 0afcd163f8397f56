package com.mivitra.applecabs.driver

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BannerDialog
import unnamed.IntercityScheduleFragment
import unnamed.MyTripsFragment
import unnamed.NearbyTripsFragment
import unnamed.ReportFragment

/**
 * Main screen pages: the trips tabs and the report page show; each More entry opens its screen. The fleet's banner
 * ads rotate over the main screen (none for a fleet without them).
 */
@RunWith(RobolectricTestRunner::class)
class MainPagesTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun FragmentActivity.shows(type: Class<*>): Boolean = AppRunner.waitFor {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        all(supportFragmentManager).any { type.isInstance(it) && it.isVisible }
    }

    @Test
    fun tripsTabsAndReportShow() {
        val main = AppRunner.signInToMain() as FragmentActivity
        AppRunner.tap(main.findViewById(R.id.navJobs))
        assertTrue(main.shows(MyTripsFragment::class.java))
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(3, tabs.tabCount)
        AppRunner.tap(tabs.getTabAt(1)!!.view)
        assertTrue(main.shows(NearbyTripsFragment::class.java))
        AppRunner.tap(tabs.getTabAt(2)!!.view)
        assertTrue(main.shows(IntercityScheduleFragment::class.java))
        assertTrue(AppRunner.waitFor { "Riverside" in AppRunner.visibleTexts(main) }) // the fleet's seeded route
        AppRunner.tap(main.findViewById(R.id.navReport))
        assertTrue(main.shows(ReportFragment::class.java))
        assertFalse(AppRunner.visibleTexts(main).any { it.startsWith("toast: Connection error") })
        assertTrue(main.supportFragmentManager.fragments.none { it is BannerDialog }) // demopw has no banner ads
    }

    /** Issue 34: the map buttons show a placeholder icon of a tappable size and say what they do; the report page's earnings and referral entries and the More page's entries show their words. */
    @Test
    fun controlsShowAWordOrAnIcon() {
        val main = AppRunner.signInToMain() as FragmentActivity
        fun icon(id: Int) = main.findViewById<ImageView>(id).let {
            it.isShown && it.width > 0 && it.height > 0 && it.drawable != null && !it.contentDescription.isNullOrBlank()
        }
        assertTrue(AppRunner.waitFor { icon(R.id.btn_heat_maps) && icon(R.id.btn_car_hailing) })
        AppRunner.tap(main.findViewById(R.id.navReport))
        assertTrue(main.shows(ReportFragment::class.java))
        assertTrue(AppRunner.waitFor { icon(R.id.imgCalendar) && icon(R.id.imgNext) })
        assertTrue(main.getString(R.string.earnings) in AppRunner.visibleTexts(main))
        assertTrue(AppRunner.waitFor { main.getString(R.string.referral_earnings) in AppRunner.visibleTexts(main) }) // issue 38
        AppRunner.tap(main.findViewById(R.id.navMore)) // the More page's entries say where they lead
        val entries = listOf(R.string.settings, R.string.wallet, R.string.notifications, R.string.about, R.string.documents).map { main.getString(it) }
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(main).containsAll(entries) })
    }

    /** The banner dialog shown over [main], once there with its image loaded. */
    private fun banner(main: FragmentActivity): View? = main.supportFragmentManager.fragments.filterIsInstance<BannerDialog>()
        .firstOrNull { it.dialog?.isShowing == true }?.view?.takeIf { it.findViewById<ImageView>(R.id.imv_banner).drawable != null }

    @Test
    fun fleetBannersRotateOverTheMainScreen() {
        val main = AppRunner.signInToMain("demoads", "5550109001", "kai123") as MainActivity
        assertTrue(AppRunner.waitFor { banner(main) != null && main.bannerIndex == 0 })
        assertTrue(AppRunner.waitFor(4_000) { main.bannerIndex == 1 }) // after the first one's 2 s
        // a fling right to left across the banner: the next one
        val image = banner(main)!!.findViewById<View>(R.id.imv_banner)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 100f).forEachIndexed { i, (action, x) ->
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, x, 300f, 0))
        }
        assertEquals(2, main.bannerIndex)
        AppRunner.tap(banner(main)!!.findViewById(R.id.btnCancel))
        // closed: no banner comes back, also once the second one's 3 s have passed
        assertTrue(AppRunner.waitFor { main.supportFragmentManager.fragments.none { it is BannerDialog } })
        assertFalse(AppRunner.waitFor(4_000) { main.supportFragmentManager.fragments.any { it is BannerDialog } })

        // the next start plays them again; a tap on the first, an inbox link, opens its message
        AppRunner.show(LauncherActivity::class.java)
        val again = AppRunner.awaitScreen() as MainActivity
        assertTrue(AppRunner.waitFor { banner(again) != null })
        val image2 = banner(again)!!.findViewById<View>(R.id.imv_banner)
        val t2 = SystemClock.uptimeMillis()
        image2.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, 200f, 300f, 0))
        image2.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 50, MotionEvent.ACTION_UP, 200f, 300f, 0))
        val detail = AppRunner.awaitScreen()
        assertEquals(NotificationDetailActivity::class.java, detail?.javaClass)
        assertTrue(AppRunner.waitFor { "Weekend bonus" in AppRunner.visibleTexts(detail!!) })
        assertTrue(AppRunner.waitFor { again.supportFragmentManager.fragments.none { it is BannerDialog } })
    }

    @Test
    fun everyMoreEntryOpensItsScreen() {
        val main = AppRunner.signInToMain() as FragmentActivity
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.getString(R.string.location_advice) in AppRunner.visibleTexts(main) })
        for ((entry, screen) in listOf(
            R.id.ctlProfile to ProfileActivity::class.java, R.id.imgSetting to SettingActivity::class.java,
            R.id.imgWallet to ListWalletsActivity::class.java, R.id.tvReferral to ReferralActivity::class.java,
            R.id.tvNotification to NotificationActivity::class.java, R.id.tvAbout to AboutActivity::class.java,
            R.id.tvBanking to BankingInfoActivity::class.java, R.id.tvDocument to DocumentsActivity::class.java,
            R.id.tvEmergency to EmergencyActivity::class.java, R.id.imvLocationAdvice to LocationAdviceActivity::class.java,
        )) {
            assertTrue(screen.simpleName, AppRunner.waitFor { main.findViewById<View>(entry)?.isShown == true })
            AppRunner.tap(main.findViewById(entry))
            var started: android.content.Intent? = null
            // Intents to other apps (a permission request of the screen before) are not the entry's screen.
            AppRunner.waitFor { started = AppRunner.nextInAppIntent(); started != null }
            assertEquals(screen.name, started?.component?.className)
            AppRunner.show(screen, started)
        }
    }
}

package com.mivitra.applecabs.driver

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.IntercityScheduleFragment
import unnamed.MyTripsFragment
import unnamed.NearbyTripsFragment
import unnamed.ReportFragment

/** Main screen pages: the trips tabs and the report page show; each More entry opens its screen. */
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
    }

    @Test
    fun everyMoreEntryOpensItsScreen() {
        val main = AppRunner.signInToMain() as FragmentActivity
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.getString(R.string.location_advice) in AppRunner.visibleTexts(main) })
        val application = shadowOf(RuntimeEnvironment.getApplication())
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
            AppRunner.waitFor { started = application.nextStartedActivity; started?.component != null }
            assertEquals(screen.name, started?.component?.className)
            AppRunner.show(screen, started)
        }
    }
}

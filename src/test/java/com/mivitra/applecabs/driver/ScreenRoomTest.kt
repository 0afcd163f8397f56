package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Camera
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.ralvalix.driver.ui.launcher.LauncherActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * On a 411 x 891 dp phone, with text measured as the device does, the controls each screen shows have room: the
 * sign-in's panels (phone, country list, SMS code) show one at a time, and the lower controls of long screens are
 * not squeezed to nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [SelfieCamera::class])
class ScreenRoomTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun Activity.view(id: Int) = findViewById<View>(id)

    /** Each of [ids] is shown on [screen] with a width and a height. */
    private fun assertRoom(screen: Activity, vararg ids: Int) = AppRunner.assertRoom(screen.window.decorView, *ids)

    @Test
    fun signInShowsOnePanelAtATimeAndTheSmsCodeStepHasRoom() {
        AppRunner.show(LauncherActivity::class.java)
        val fleet = AppRunner.awaitScreen()!!
        fleet.findViewById<EditText>(R.id.edtFleetCode).setText("demo")
        AppRunner.tap(fleet.view(R.id.btnFleetNext))
        val signIn = AppRunner.awaitScreen()!!
        assertRoom(signIn, R.id.tvFlag, R.id.editPhone, R.id.cbTerm, R.id.tvTerm, R.id.btnContinue)
        assertFalse(signIn.view(R.id.lvCountry).isShown)

        AppRunner.tap(signIn.view(R.id.tvFlag)) // the country list, alone
        assertRoom(signIn, R.id.search_src_text, R.id.lvCountry)
        assertTrue(signIn.view(R.id.lvCountry).height > signIn.resources.displayMetrics.heightPixels / 2)
        assertFalse(signIn.view(R.id.editPhone).isShown)
        signIn.onBackPressed()
        assertRoom(signIn, R.id.editPhone)

        signIn.findViewById<CheckBox>(R.id.cbTerm).isChecked = true
        signIn.findViewById<EditText>(R.id.editPhone).setText("5550102001")
        AppRunner.tap(signIn.view(R.id.btnContinue))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertRoom(signIn, R.id.tvPhone, R.id.edtCode, R.id.btnContinueVerify)
        assertFalse(Rect.intersects(AppRunner.rect(signIn.view(R.id.edtCode)), AppRunner.rect(signIn.view(R.id.btnContinueVerify))))
        assertFalse(Rect.intersects(AppRunner.rect(signIn.view(R.id.tvPhone)), AppRunner.rect(signIn.view(R.id.edtCode))))
        listOf(R.id.lvCountry, R.id.editPhone, R.id.btnContinue).forEach { assertFalse(signIn.view(it).isShown) }
    }

    @Test
    fun contactFormAndItsCountryListHaveRoom() {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.view(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.view(R.id.tvEmergency)?.isShown == true })
        AppRunner.tap(main.view(R.id.tvEmergency))
        val list = AppRunner.awaitScreen()!!
        AppRunner.tap(list.view(R.id.btnAddContact))
        val form = AppRunner.awaitScreen()!!
        assertRoom(form, R.id.edtContactName, R.id.tvCountryCode, R.id.edtPhoneNumber, R.id.tvAddFromContact)
        AppRunner.tap(form.view(R.id.tvCountryCode))
        assertRoom(form, R.id.search_src_text, R.id.lvCountry)
        assertFalse(form.view(R.id.edtPhoneNumber).isShown)
    }

    @Test
    fun theTripScreensDestinationHasRoom() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) } // the offer rings
        val trip = AppRunner.acceptForCarol("300018") // a booking no other test takes
        assertRoom(trip, R.id.btn_arrived, R.id.tvDestination)
        AppRunner.testApi("dispatch_booking?bookId=300018&status=canceled") // later tests find carol without a trip
    }

    @Test
    fun faceMaskCheckHasRoomForItsControls() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA)
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        AppRunner.signInToMain("demomask", "5550106001", "hana123")
        val check = AppRunner.awaitScreen()!!
        assertRoom(check, R.id.camera_preview, R.id.imv_info, R.id.tv_start)
    }

    @Test
    fun marketplaceDetailShowsTheBookingsLinesOrItsMap() {
        val main = AppRunner.openMarketplace(online = false) // booked off: the detail shows the payment method too
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.lvMarket) }) { "Independence Palace" in it }) // booking 400042, which no test takes
        val detail = AppRunner.awaitScreen()!!
        assertRoom(detail, R.id.tvTitle, R.id.tvBookId, R.id.tvTime, R.id.tvBoardingtime, R.id.tvPickup, R.id.tvDestination,
            R.id.tvDistance, R.id.tvMethod, R.id.tvNote, R.id.btn_accept, R.id.imvNavigate)
        assertFalse(detail.view(R.id.map).isShown)
        AppRunner.tap(detail.view(R.id.imvNavigate)) // the map instead of the booking's lines, and back
        assertRoom(detail, R.id.map, R.id.imvBack)
        assertFalse(detail.view(R.id.tvPickup).isShown)
        AppRunner.tap(detail.view(R.id.imvBack))
        assertRoom(detail, R.id.tvPickup)
    }

    @Test
    fun passengerTopUpFormAndItsCountryListHaveRoom() {
        val main = AppRunner.signInToMain("demoxs", "5550108001", "ivy123") // ivy's fleet lets drivers top up passengers
        AppRunner.tap(main.view(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.view(R.id.imgWallet)?.isShown == true })
        AppRunner.tap(main.view(R.id.imgWallet))
        val credit = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { credit.findViewById<android.widget.TextView>(R.id.tvBalanceAmount).text.isNotEmpty() })
        AppRunner.tap(credit.view(R.id.tvTopUpCustomer))
        val form = AppRunner.awaitScreen()!!
        assertRoom(form, R.id.imvFlag, R.id.tvCountryCode, R.id.edtPhoneNumber, R.id.edtAmount, R.id.edtNote, R.id.btnConfirm)
        assertFalse(form.view(R.id.lvCountry).isShown)
        AppRunner.tap(form.view(R.id.imvFlag)) // the country list, alone
        assertRoom(form, R.id.search_src_text, R.id.lvCountry)
        assertFalse(form.view(R.id.edtAmount).isShown)
    }

    /** Each of [ids] beside [screen]'s list (its rows may carry the same ids) is shown with a width and a height. */
    private fun assertRoomBesideList(screen: Activity, vararg ids: Int) = ids.forEach { id ->
        fun find(v: View): View? = if (v.id == id) v else (v as? android.view.ViewGroup)?.takeIf { it !is android.widget.AdapterView<*> }
            ?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val view = find(screen.window.decorView)!!
        val name = screen.resources.getResourceEntryName(id)
        assertTrue("$name is ${view.width} x ${view.height}", AppRunner.waitFor { view.isShown && view.width > 0 && view.height > 0 })
    }

    /** Gina's reports show their lists and, below them, the column titles and totals: a period's fares, the settlement, the referral earnings. */
    @Test
    fun reportAndReferralTotalsHaveRoom() {
        val main = AppRunner.signInToMain("demoplus", "5550105001", "gina123")
        AppRunner.tap(main.view(R.id.navReport))
        assertTrue(AppRunner.waitFor { main.view(R.id.tvBookingDetail)?.isShown == true })
        AppRunner.tap(main.view(R.id.tvBookingDetail))
        val period = AppRunner.awaitScreen()!!
        AppRunner.dayBefore(period.view(R.id.tvFromDate))
        AppRunner.tap(period.view(R.id.btnView))
        val fares = AppRunner.awaitScreen()!!
        assertRoom(fares, R.id.lvAllReport, R.id.tvItemDate) // a row
        assertRoomBesideList(fares, R.id.ttAddlFee, R.id.ttGrossEarning, R.id.ttNet, R.id.ttOtherFee, R.id.ttPromo, R.id.ttRidePay,
            R.id.ttRushHour, R.id.ttSubtotal, R.id.ttTollFee, R.id.ttTotalAmount, R.id.ttTotalTipAfterRide, R.id.ttTrafic, R.id.tvBBFF,
            R.id.tvBC, R.id.tvSTax, R.id.tvTip, R.id.tvTotalAmout, R.id.tvTotalBookingFee, R.id.tvTotalFare, R.id.tvTotalGrossEarning,
            R.id.tvTotalNetEarning, R.id.tvTotalNumber, R.id.tvTotalPromo, R.id.tvTotalRidePay, R.id.tvTotalSubtotal, R.id.tvTotalTax,
            R.id.tvTotalTipAfterRide, R.id.tvTotalTips, R.id.tvTotalTollFee)

        AppRunner.tap(main.view(R.id.tvSettlement))
        val settlement = AppRunner.awaitScreen()!!
        assertRoom(settlement, R.id.lvAllReport, R.id.tvItemDateRange)
        assertRoomBesideList(settlement, R.id.tvTitleTotalAmount, R.id.tvTotalBottom)

        AppRunner.tap(main.view(R.id.tvReferral))
        val referral = AppRunner.awaitScreen()!!
        AppRunner.dayBefore(referral.view(R.id.tvFromDate))
        AppRunner.tap(referral.view(R.id.btnView))
        val earnings = AppRunner.awaitScreen()!!
        assertRoom(earnings, R.id.lvAllReport, R.id.tvItemPassenger)
        assertRoomBesideList(earnings, R.id.ttReferralEarning, R.id.ttSubtotal, R.id.tvTotalNumber, R.id.tvTotalReferralEarning, R.id.tvTotalSubtotal)
    }

    /** An intercity trip's page, opened from My trips: below its pager, the pickup / drop-off choice and the trip's figures. */
    @Test
    fun intercityTripPageHasRoomBelowItsPager() {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.view(R.id.navJobs))
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { it == "District 1 - Vung Tau" }) // 700005, no test starts it
        val trip = AppRunner.awaitScreen()!!
        assertRoom(trip, R.id.pager, R.id.rdbDropOff, R.id.rdbPickup, R.id.tvDistance, R.id.tvDuration, R.id.tvTotal, R.id.tv_remind_time)
    }

    /** A fresh install of fleet demoold, below the fleet's minimum release: the forced update's message and the news. */
    @Test
    fun forcedUpdateShowsItsMessageAndTheNews() {
        val update = AppRunner.signInToMain("demoold", "5550105001", "") // the sign-in leads to the update instead
        assertRoom(update, R.id.btnUpdateNow, R.id.tvUpdate, R.id.tv_WhatIsNew)
    }

    /** The Jobs page's and the receipt history's tabs, a My trips row's cancel, More's profile entry, the withdraw destinations. */
    @Test
    fun mainPagesTabsEntriesAndDestinationsHaveRoom() {
        val main = AppRunner.signInToMain()
        val screen = main.resources.displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }
        fun assertTabs(activity: Activity, count: Int) { // each tab shown whole on the screen
            assertTrue(AppRunner.waitFor { activity.view(R.id.tabLayout) != null })
            assertRoom(activity, R.id.tabLayout)
            val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
            assertTrue(AppRunner.waitFor { tabs.tabCount >= count })
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.view }.forEach { assertTrue(it.height > 0 && screen.contains(AppRunner.rect(it))) }
        }
        AppRunner.tap(main.view(R.id.navJobs))
        assertTabs(main, 3) // Trips confirmed, Trips nearby, Intercity
        assertRoom(main, R.id.action) // the first reservation's row

        // the receipt history, as the report's Receipt entry (shown outside working hours) opens it
        val history = AppRunner.show(com.ralvalix.driver.ui.history.HistoryActivity::class.java,
            com.ralvalix.driver.ui.history.HistoryActivity.newIntent(main))
        assertTabs(history, 1) // City booking (carol's fleet runs no deliveries)
        history.finish()
        AppRunner.backTo(main)

        AppRunner.tap(main.view(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.view(R.id.ctlProfile) != null })
        assertRoom(main, R.id.ctlProfile, R.id.imgAvatar, R.id.tvDriverName)
        AppRunner.tap(main.view(R.id.imgWallet))
        AppRunner.tap(AppRunner.awaitScreen()!!.view(R.id.llCashWallet))
        AppRunner.tap(AppRunner.awaitScreen()!!.view(R.id.tvTransferToAccount))
        val withdraw = AppRunner.awaitScreen()!!
        AppRunner.tap(withdraw.view(R.id.imvToWallet)) // the account sheet
        assertRoom(withdraw, R.id.ctlBanking, R.id.ctlCreditWallet)
    }
}

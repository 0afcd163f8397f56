package com.mivitra.applecabs.driver

import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.HomeFragment
import unnamed.MapFragment

/**
 * Job 6, heat map. Inside China the fleet switches to the Tencent map (its stand-in gets ready, unlike the Google
 * map without Play services): the heat button shows the pickups of bookings waiting for a driver in view.
 */
@RunWith(RobolectricTestRunner::class)
class HeatMapTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice(latitude = 31.2304, longitude = 121.4737) // People's Square, Shanghai
    }

    @Test
    fun heatButtonShowsTheWaitingPickupsInView() {
        val main = AppRunner.signInToMain() as FragmentActivity
        val button = main.findViewById<FloatingActionButton>(R.id.btn_heat_maps)
        assertTrue(AppRunner.waitFor { button.isShown })
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        assertTrue(AppRunner.waitFor { home.childFragmentManager.fragments.any { it is MapFragment && it.view != null } })
        AppRunner.tap(button)
        assertTrue(AppRunner.waitFor { home.presenter!!.getHeatZoneLive().value != null })
        // not the booking on board, the one beyond the view, nor another fleet's
        val points = home.presenter!!.getHeatZoneLive().value!!.coordinates!!.map { it.geo }
        // (booking 300006 waits at People's Square too until a test that offers it to carol has run)
        val waiting = listOf(listOf(121.4737, 31.2304)).filter { AppRunner.booking("300006").getString("status") == "pending" }
        assertEquals(listOf(listOf(121.4740, 31.2310), listOf(121.4752, 31.2296)) + waiting, points)
        assertEquals(R.drawable.ic_heat_maps_on, shadowOf(button.drawable).createdFromResId)
    }
}

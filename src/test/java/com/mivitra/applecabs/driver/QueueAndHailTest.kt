package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.bookings.BooksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Jobs 7 and 8: the driver joins and leaves a taxi-rank queue (or the dispatcher moves him), and starts a trip for a street hail. */
@RunWith(RobolectricTestRunner::class)
class QueueAndHailTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        AppRunner.testApi("dispatch_queue?userId=drv-2001") // out of any queue an earlier test left her in
    }

    /** The userIds standing in the stand-in's queue [queueId], in order. */
    private fun members(queueId: String): String {
        val queues = org.json.JSONArray(URL("${AppRunner.BACKEND}/__test__/queues").readText())
        for (i in 0 until queues.length()) {
            val queue = queues.getJSONObject(i)
            if (queue.getString("queueId") == queueId) return queue.getJSONArray("members").toString()
        }
        error("no queue $queueId")
    }

    /** Signs in, goes online with the switch, ticks the queue box and returns the list of nearby queues. */
    private fun openQueueList(): Pair<Activity, RecyclerView> {
        val main = AppRunner.signInToMain()
        val online = main.findViewById<android.widget.CompoundButton>(R.id.switchActive)
        if (!online.isChecked) AppRunner.tap(online) // the stand-in keeps a driver online from an earlier test
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.btn_queue).isShown })
        AppRunner.tap(main.findViewById(R.id.btn_queue))
        var list: RecyclerView? = null
        assertTrue(AppRunner.waitFor {
            list = ShadowDialog.getLatestDialog()?.findViewById(R.id.rv_queue)
            (list?.childCount ?: 0) > 0
        })
        return main to list!!
    }

    @Test
    fun driverJoinsTheNearestRankAndLeavesIt() {
        val (main, list) = openQueueList()
        // nearest first; the other fleet's rank is not offered
        assertEquals(listOf("Ben Thanh Market rank", "Tan Dinh Church rank"), AppRunner.visibleTexts(main).filter { it.endsWith(" rank") })
        AppRunner.tap(list.getChildAt(0))
        assertTrue(AppRunner.waitFor { members("q-benthanh") == "[\"drv-2001\"]" && main.findViewById<View>(R.id.cst_queue).isShown })
        assertTrue("Ben Thanh Market rank" in AppRunner.visibleTexts(main))

        AppRunner.tap(main.findViewById(R.id.btn_queue))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { members("q-benthanh") == "[]" && !main.findViewById<View>(R.id.cst_queue).isShown })
    }

    @Test
    fun rankBeyondItsReachRefusesTheJoin() {
        val (main, list) = openQueueList()
        AppRunner.tap(list.getChildAt(1)) // Tan Dinh, about 1.7 km away
        val failed = RuntimeEnvironment.getApplication().getString(R.string.join_queue_fail)
        assertTrue(AppRunner.waitFor { "toast: $failed" in AppRunner.visibleTexts(main) })
        assertEquals("[]", members("q-tandinh"))
        assertTrue(!main.findViewById<View>(R.id.cst_queue).isShown)
    }

    @Test
    fun dispatcherPutsTheDriverIntoARankAndTakesHimOut() {
        val main = AppRunner.signInToMain()
        val online = main.findViewById<android.widget.CompoundButton>(R.id.switchActive)
        if (!online.isChecked) AppRunner.tap(online)
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.btn_queue).isShown })
        assertTrue(!main.findViewById<View>(R.id.cst_queue).isShown) // no queue shown before she stands in one
        URL("${AppRunner.BACKEND}/__test__/dispatch_queue?userId=drv-2001&queueId=q-tandinh").readText()
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.cst_queue).isShown })
        assertTrue("Tan Dinh Church rank" in AppRunner.visibleTexts(main))

        URL("${AppRunner.BACKEND}/__test__/dispatch_queue?userId=drv-2001").readText()
        assertTrue(AppRunner.waitFor { !main.findViewById<View>(R.id.cst_queue).isShown })
        assertEquals("[]", members("q-tandinh"))
    }

    @Test
    fun streetHailOpensTheTripScreenWithTheNewBooking() {
        val main = AppRunner.signInToMain()
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.btn_car_hailing).isShown })
        AppRunner.tap(main.findViewById(R.id.btn_car_hailing))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val trip = AppRunner.awaitScreen()
        assertEquals(BooksActivity::class.java, trip?.javaClass)
        val booking = org.json.JSONArray(URL("${AppRunner.BACKEND}/__test__/bookings").readText()).let { it.getJSONObject(it.length() - 1) }
        assertEquals(booking.getString("bookId"), trip!!.intent.getStringExtra("bookId"))
        assertTrue("#" + booking.getString("bookId") in AppRunner.visibleTexts(trip))
        assertEquals("engaged", booking.getString("status"))
        assertEquals(10.7769, booking.getJSONObject("request").getJSONObject("pickup").getJSONArray("geo").getDouble(1), 1e-6)
        assertTrue(main.isFinishing)
    }
}

package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.data.source.NotificationService
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import java.net.URL
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 29, notifications inbox: carol's seeded messages are listed; opening one shows it and marks it read on the
 * stand-in; deleting it from its detail removes it there and from the list. Job 32: her documents are listed and
 * one opens in its viewer.
 */
@RunWith(RobolectricTestRunner::class)
class InboxAndDocumentsTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun stored() = JSONArray(URL("${AppRunner.BACKEND}/__test__/inbox?userId=drv-2001").readText())
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The row of [list] showing [text], once it is there. */
    private fun row(list: RecyclerView, text: String): View? {
        var found: View? = null
        AppRunner.waitFor { found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in AppRunner.texts(it) }; found != null }
        return found
    }

    /** Shows the next started screen with its intent parceled as the device does (extras are copies of the unread message, not the list's objects). */
    private fun parceledScreen(): Activity? {
        var intent: Intent? = null
        AppRunner.waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        val parcel = Parcel.obtain()
        intent!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
        // The device parcels at startActivity, before the list marks its row read; here that came after: undo it.
        (copy.getSerializableExtra("notification") as? unnamed.InboxEvent)?.isRead = false
        @Suppress("UNCHECKED_CAST")
        return AppRunner.show(Class.forName(copy.component!!.className) as Class<Activity>, copy)
    }

    private lateinit var main: Activity

    /** Opens the detail of [list]'s row showing [text] with a tap, as the list's touch listener sees it. */
    private fun openRow(list: RecyclerView, text: String): Activity {
        val row = row(list, text)!!
        val x = row.width / 2f + row.left
        val y = row.height / 2f + row.top
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        return parceledScreen() ?: error("no detail screen")
    }

    private fun openFromMore(entry: Int): Activity {
        main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(entry)?.isShown == true })
        AppRunner.tap(main.findViewById(entry))
        return AppRunner.awaitScreen() ?: error("no screen")
    }

    @Test
    fun inboxListOpenReadDelete() {
        val inbox = openFromMore(R.id.tvNotification)
        assertEquals(NotificationActivity::class.java, inbox.javaClass)
        val list = inbox.findViewById<RecyclerView>(R.id.rvNotification)
        assertTrue(AppRunner.visibleTexts(inbox).toString(), row(list, "New airport pickup zone") != null)
        val badge = main.findViewById<View>(R.id.viewUnread)
        assertEquals(View.GONE, badge.visibility) // More's unread badge: nothing unread known yet
        // a new message's push; the main screen then asks the server's unread count when it shows again
        PushMessagesTest.push(Robolectric.setupService(NotificationService::class.java), "newInboxDrv", """{"_id":"inbox-1","contentId":"inbox-1","subject":"New airport pickup zone"}""")
        val detail = openRow(list, "Holiday bonus")
        assertEquals(NotificationDetailActivity::class.java, detail.javaClass)
        assertTrue(AppRunner.visibleTexts(detail).toString(), AppRunner.waitFor { "Holiday bonus" in AppRunner.visibleTexts(detail) })
        assertTrue(AppRunner.waitFor { stored().first { it.getString("_id") == "inbox-2" }.getBoolean("read") })
        assertFalse(stored().first { it.getString("_id") == "inbox-1" }.getBoolean("read"))

        shadowOf(detail).clickMenuItem(R.id.actionDelete)
        AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes)?.isShown == true }
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { detail.isFinishing })
        assertEquals(listOf("inbox-1"), stored().map { it.getString("_id") })
        assertTrue(AppRunner.waitFor { (0 until list.childCount).none { "Holiday bonus" in AppRunner.texts(list.getChildAt(it)) } })
        assertTrue(row(list, "New airport pickup zone") != null)

        // back on the main screen More's badge shows inbox-1 unread; once it is read the badge goes
        inbox.finish()
        AppRunner.backTo(main)
        assertTrue(AppRunner.waitFor { badge.visibility == View.VISIBLE })
        AppRunner.tap(main.findViewById(R.id.tvNotification))
        val again = AppRunner.awaitScreen()!!
        val read = openRow(again.findViewById(R.id.rvNotification), "New airport pickup zone")
        assertTrue(AppRunner.waitFor { stored().single().getBoolean("read") })
        read.finish()
        again.finish()
        AppRunner.backTo(main)
        assertTrue(AppRunner.waitFor { badge.visibility == View.GONE })
    }

    @Test
    fun documentsListAndDetail() {
        val documents = openFromMore(R.id.tvDocument)
        assertEquals(DocumentsActivity::class.java, documents.javaClass)
        assertTrue(AppRunner.waitFor { "Driver handbook" in AppRunner.visibleTexts(documents) })
        val list = documents.findViewById<View>(R.id.flContainer).let { (it as ViewGroup).getChildAt(0) } as RecyclerView
        AppRunner.tap(row(list, "Vehicle inspection")!!)
        val detail = AppRunner.awaitScreen() ?: error("no document screen")
        assertEquals(DocumentDetailActivity::class.java, detail.javaClass)
        assertTrue(AppRunner.waitFor { "Vehicle inspection" in AppRunner.visibleTexts(detail) }) // the header's title
        assertTrue(AppRunner.waitFor { detail.findViewById<View>(R.id.imvDocument).isShown })
    }
}

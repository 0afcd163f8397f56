package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.ralvalix.driver.data.source.NotificationService
import com.ralvalix.driver.ui.messages.MessagesActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.ChatMessage
import unnamed.MessagesAdapter
import java.io.File
import java.net.URL

/** Job 17: from the trip screen the driver chats with the passenger of an accepted booking. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /** The chat list's messages as shown: text, and for the driver's own the delivery status (1 delivered, 2 sending). */
    private fun messages(chat: Activity) = chat.findViewById<ListView>(R.id.lvMessages).adapter.let { a ->
        (0 until a.count).map { a.getItem(it) as ChatMessage }.map { if (it.isSender) "${it.message} (${it.status})" else "${it.message}" }
    }

    private fun log(bookId: String) = JSONArray(URL("${AppRunner.BACKEND}/__test__/chat?bookId=$bookId").readText())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun driverReadsSendsAndReceivesMessages() {
        val trip = AppRunner.acceptForCarol("300016")
        assertTrue(AppRunner.waitFor { trip.findViewById<View>(R.id.btn_message).isShown })
        AppRunner.tap(trip.findViewById(R.id.btn_message))
        val chat = AppRunner.awaitScreen()!!
        assertEquals(MessagesActivity::class.java, chat.javaClass)
        // the history (seeded: the passenger's first message)
        assertTrue(AppRunner.waitFor { messages(chat) == listOf("I am waiting at the lake gate") })
        // the driver sends; the stand-in acknowledges it as kept
        chat.findViewById<TextView>(R.id.edtMessages).text = "On my way, 3 minutes"
        AppRunner.tap(chat.findViewById(R.id.imvSend))
        assertTrue(AppRunner.waitFor { log("300016").toString().contains("On my way, 3 minutes") })
        assertTrue(AppRunner.waitFor { "On my way, 3 minutes (1)" in messages(chat) })
        // a photo from the library, cropped, is uploaded and goes out as its address
        val picture = File(chat.cacheDir, "gate.png").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, 1), "png", it) }
        AppRunner.tap(chat.findViewById(R.id.imv_capture))
        assertTrue(AppRunner.visibleTexts(chat).containsAll(listOf(chat.getString(R.string.photo_library), chat.getString(R.string.take_photo))))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLibrary))
        val pick = shadowOf(chat).nextStartedActivityForResult.intent
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = AppRunner.awaitScreen()!!
        shadowOf(crop).clickMenuItem(R.id.actionDone)
        assertTrue(AppRunner.waitFor { crop.isFinishing })
        shadowOf(chat).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertTrue(AppRunner.waitFor { messages(chat).any { it.matches(Regex("http://.*/files/chat/300016-\\d+\\.png \\(1\\)")) } })
        val photo = messages(chat).last().substringBefore(" ")
        assertTrue(URL(photo).readBytes().isNotEmpty())
        // it shows in its row at the chat photo's size (160 dp, 3 px a dp), not sized to the display
        val list = chat.findViewById<ListView>(R.id.lvMessages)
        val shown = { (0 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.imv_content) }.firstOrNull { it.isShown && it.drawable != null } }
        assertTrue(AppRunner.waitFor { shown() != null })
        assertEquals(480 to 480, shown()!!.let { it.width to it.height })
        // the passenger answers over the socket
        URL("${AppRunner.BACKEND}/__test__/chat?bookId=300016&body=See%20you").readText()
        assertTrue(AppRunner.waitFor { "See you" in messages(chat) })
        // and by push, which Firebase hands in on its own thread
        val push = RemoteMessage.Builder("drv-2001@fcm.googleapis.com").addData("action", "chat")
            .addData("data", JSONObject().put("bookId", "300016").put("id", "psg-300016-push").put("body", "Blue shirt").toString()).build()
        val service = Robolectric.setupService(NotificationService::class.java)
        Thread { service.onMessageReceived(push) }.apply { start(); join() }
        assertTrue(AppRunner.waitFor { "Blue shirt" in messages(chat) })
        // a voice message plays in its row, and leaving the chat releases its player
        val voice = "${AppRunner.BACKEND}/files/chat/voice.3gp"
        URL("${AppRunner.BACKEND}/__test__/chat?bookId=300016&body=$voice").readText()
        assertTrue(AppRunner.waitFor { voice in messages(chat) })
        val at = messages(chat).indexOf(voice).also { list.setSelection(it) }
        val play = { list.getChildAt(at - list.firstVisiblePosition)?.findViewById<ImageView>(R.id.imvPlay) }
        assertTrue(AppRunner.waitFor { play()?.isShown == true })
        AppRunner.tap(play()!!)
        val players = MessagesAdapter::class.java.getDeclaredField("mediaPlayers").apply { isAccessible = true }.get(list.adapter) as Map<*, *>
        val player = players.values.single() as MediaPlayer
        assertTrue(player.isPlaying)
        chat.finish()
        AppRunner.backTo(trip)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }
}

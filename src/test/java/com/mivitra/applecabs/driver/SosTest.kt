package com.mivitra.applecabs.driver

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * Job 19: on the trip screen the SOS button fetches the emergency number of the driver's area; the dialog's police
 * button dials it, alerts the command centre and texts the emergency contacts that have auto-alert on.
 */
@RunWith(RobolectricTestRunner::class)
class SosTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun json(path: String): List<JSONObject> = JSONArray(URL("${AppRunner.BACKEND}$path").readText())
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** Signs in, hails a passenger and returns the trip screen with the booking's id. */
    private fun hail(): Pair<Activity, String> {
        val main = AppRunner.signInToMain()
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.btn_car_hailing).isShown })
        AppRunner.tap(main.findViewById(R.id.btn_car_hailing))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val trip = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { trip.findViewById<View>(R.id.tv_sos).isShown })
        return trip to trip.intent.getStringExtra("bookId")!!
    }

    private fun sosDialog(trip: Activity): Dialog {
        AppRunner.tap(trip.findViewById(R.id.tv_sos))
        var dialog: Dialog? = null
        assertTrue(AppRunner.waitFor { dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnCallPolice) != null }; dialog != null })
        return dialog!!
    }

    /** The numbers the app dialled (the phone app is outside the app). */
    private fun dialled(): List<String> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .filter { it.action == Intent.ACTION_DIAL }.map { it.data.toString() }.toList()

    @Test
    fun policeButtonDialsTheAreasNumberAlertsTheCommandCentreAndTextsContacts() {
        val (trip, bookId) = hail()
        val dialog = sosDialog(trip)
        val police = dialog.findViewById<TextView>(R.id.btnCallPolice)
        assertEquals(trip.getString(R.string.police), police.text.toString())
        val contacts = json("/__test__/contacts?userId=drv-2001")
        val list = dialog.findViewById<RecyclerView>(R.id.rvEmergenciesContact)
        assertTrue(AppRunner.waitFor { (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } == contacts.map { it.getString("name") } })

        AppRunner.tap(police)
        assertEquals(listOf("tel:113"), dialled())
        assertTrue(AppRunner.waitFor { json("/__test__/sos?userId=drv-2001").any { it.getString("bookId") == bookId } })
        for (contact in contacts) {
            val number = contact.getJSONObject("phone").getString("number")
            val texted = { json("/__test__/sms?phone=$number").any { it.getString("text").contains("booking $bookId") } }
            if (contact.getBoolean("autoAlert")) assertTrue(AppRunner.waitFor(done = texted)) else assertTrue(!texted())
        }
    }

    @Test
    fun outsideEverySosAreaTheButtonOnlyAlertsTheCommandCentre() {
        val (trip, bookId) = hail()
        AppRunner.moveTo(21.0285, 105.8542) // Hanoi, outside the seeded SOS areas
        val dialog = sosDialog(trip)
        val button = dialog.findViewById<TextView>(R.id.btnCallPolice)
        assertEquals(trip.getString(R.string.notify_command_center), button.text.toString())
        AppRunner.tap(button)
        assertTrue(AppRunner.waitFor { !dialog.isShowing })
        var alert: JSONObject? = null
        assertTrue(AppRunner.waitFor { alert = json("/__test__/sos?userId=drv-2001").lastOrNull { it.getString("bookId") == bookId }; alert != null })
        assertEquals(21.0285, alert!!.getJSONArray("geo").getDouble(1), 1e-6)
        assertEquals(emptyList<String>(), dialled())
    }
}

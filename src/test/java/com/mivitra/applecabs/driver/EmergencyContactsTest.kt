package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Job 20: from More the driver lists, adds, edits (auto-alert) and removes emergency contacts. */
@RunWith(RobolectricTestRunner::class)
class EmergencyContactsTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun stored(): List<JSONObject> = JSONArray(URL("${AppRunner.BACKEND}/__test__/contacts?userId=drv-2001").readText())
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun names(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    private fun openList(): Activity {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.tvEmergency)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.tvEmergency))
        return AppRunner.awaitScreen()!!.also { assertEquals(EmergencyActivity::class.java, it.javaClass) }
    }

    private fun menu(form: Activity) = form.findViewById<Header>(R.id.header).getToolBar().menu

    /** The contact form, once its save action and country (the device's, or the contact's) are there. */
    private fun form(): Activity = AppRunner.awaitScreen()!!.also {
        assertEquals(EmergencyAddActivity::class.java, it.javaClass)
        assertTrue(AppRunner.waitFor { menu(it).findItem(R.id.actionSave) != null && it.findViewById<TextView>(R.id.tvCountryCode).text.toString() == "+1" })
    }

    /** Saves with the header's action, shown once name and number are filled in. */
    private fun save(form: Activity) {
        assertTrue(menu(form).findItem(R.id.actionSave).isVisible)
        menu(form).performIdentifierAction(R.id.actionSave, 0)
    }

    @Test
    fun contactsAreListedAddedEditedAndRemoved() {
        val screen = openList()
        val list = screen.findViewById<RecyclerView>(R.id.rvContacts)
        val seeded = stored().map { it.getString("name") }
        assertTrue(AppRunner.waitFor { names(list) == seeded })

        AppRunner.tap(screen.findViewById(R.id.btnAddContact))
        val add = form()
        add.findViewById<TextView>(R.id.edtContactName).text = "Bao Nguyen"
        add.findViewById<TextView>(R.id.edtPhoneNumber).text = "5550107003"
        save(add)
        assertTrue(AppRunner.waitFor { add.isFinishing })
        val added = stored().last()
        assertEquals("Bao Nguyen", added.getString("name"))
        assertEquals("+15550107003", added.getJSONObject("phone").getString("full"))
        assertFalse(added.getBoolean("autoAlert"))
        AppRunner.backTo(screen)
        assertTrue(AppRunner.waitFor { names(list) == seeded + "Bao Nguyen" })

        // edit: another name, and the contact is alerted by SOS
        AppRunner.tap(list.getChildAt(seeded.size))
        val edit = form()
        assertEquals("Bao Nguyen", edit.findViewById<TextView>(R.id.edtContactName).text.toString())
        edit.findViewById<TextView>(R.id.edtContactName).text = "Bao N."
        edit.findViewById<CompoundButton>(R.id.swAlert).isChecked = true
        save(edit)
        assertTrue(AppRunner.waitFor { edit.isFinishing })
        val edited = stored().first { it.getString("_id") == added.getString("_id") }
        assertEquals("Bao N.", edited.getString("name"))
        assertTrue(edited.getBoolean("autoAlert"))
        assertEquals("+15550107003", edited.getJSONObject("phone").getString("full"))
        AppRunner.backTo(screen)
        assertTrue(AppRunner.waitFor { names(list) == seeded + "Bao N." })

        AppRunner.tap(list.getChildAt(seeded.size))
        val remove = form()
        AppRunner.tap(remove.findViewById(R.id.tvDeleteContact))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { remove.isFinishing })
        assertEquals(seeded, stored().map { it.getString("name") })
        AppRunner.backTo(screen)
        assertTrue(AppRunner.waitFor { names(list) == seeded })
    }

    @Test
    fun aSecondContactWithTheSameNumberIsRefusedAndTheFormStays() {
        val screen = openList()
        val before = stored().toString()
        val taken = stored().first().getJSONObject("phone").getString("number")
        AppRunner.tap(screen.findViewById(R.id.btnAddContact))
        val add = form()
        add.findViewById<TextView>(R.id.edtContactName).text = "Someone else"
        add.findViewById<TextView>(R.id.edtPhoneNumber).text = taken
        save(add)
        val refused = add.getString(R.string.error_server_unavailable)
        assertTrue(AppRunner.waitFor { refused in AppRunner.visibleTexts(add) })
        assertFalse(add.isFinishing)
        assertEquals(before, stored().toString())
        add.onBackPressed() // the first Back leaves the form
        assertTrue(add.isFinishing)
    }
}

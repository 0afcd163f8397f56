package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens the old "device.db", which only held the fleet id. */
class LegacyDeviceHelper(context: Context) : SQLiteOpenHelper(context, "device.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /** The fleet id of the first row of the Device table, or null when there is none. */
        fun readFleetId(db: SQLiteDatabase): String? = try {
            db.rawQuery("SELECT fleetId FROM Device", null).use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            null
        }
    }
}

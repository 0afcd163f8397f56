package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens the old unencrypted "QUp.db" so DatabaseSource can copy its rows into the new store. */
class LegacyDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "QUp.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

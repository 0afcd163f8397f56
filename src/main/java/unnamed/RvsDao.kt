package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/** The RVS setting, switch and count, in a one-row table "Rvs". */
object RvsDao {
    const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Rvs (id INTEGER PRIMARY KEY, enabled INTEGER, count INTEGER, setting TEXT)"

    private fun read(db: SQLiteDatabase, column: String): String? =
        db.rawQuery("SELECT $column FROM Rvs WHERE id=1", null).use { if (it.moveToFirst()) it.getString(0) else null }

    private fun write(db: SQLiteDatabase, column: String, value: String?) {
        val values = ContentValues()
        values.put(column, value)
        if (db.update("Rvs", values, "id=?", arrayOf("1")) == 0) {
            values.put("id", 1)
            db.insert("Rvs", null, values)
        }
    }

    fun isRvsEnabled(db: SQLiteDatabase) = read(db, "enabled") == "1"
    fun setRvsEnabled(db: SQLiteDatabase, enabled: Boolean) = write(db, "enabled", if (enabled) "1" else "0")
    fun getRvsCount(db: SQLiteDatabase) = read(db, "count")?.toIntOrNull() ?: 0
    fun saveRvsCount(db: SQLiteDatabase, count: Int) = write(db, "count", count.toString())
    fun getRvsSetting(db: SQLiteDatabase): RvsSetting? = read(db, "setting")?.let { Gson().fromJson(it, RvsSetting::class.java) }
    fun saveRvsSetting(db: SQLiteDatabase, setting: RvsSetting) = write(db, "setting", Gson().toJson(setting))
}

/*
 * Stores JSON log reports in an encrypted SQLCipher table named report, one text id and one text
 * log per row. insertLog adds rows with time-based ids. pendingReports reads a batch, deletes rows
 * that are empty, unparsable or too large, and returns the rest keyed by id after normalizeLog
 * lifts ids and return codes into each info object. deleteReports then removes rows by those keys.
 * A single instance is kept in the companion, registered by the init block and obtained through
 * getInstance.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * Local SQlite database.
 */
class ReportDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "QUpReport.db", null, 462900)
{
    /**
     * Column list shared by table creation and both rebuild paths, so changing it changes all
     * three; row reads use index 0 for id and 1 for log.
     */
    private val columns = "id TEXT,log TEXT"

    /**
     * Last id handed out in this process; starting at 0 lets the first insert take the plain clock
     * time.
     */
    private var lastId = 0L

    /**
     * Inserts the {@param log} to the database.
     *
     * @param log The log.
     */
    fun insertLog(log: String)
    {
        val db: SQLiteDatabase = database
        val values = ContentValues()
        // The id is the insert time in milliseconds, moved one past the last id when two logs
        // are inserted in the same millisecond.
        val id = synchronized(this) {
            // Two inserts at millisecond 1000 get ids 1000 and 1001; if the clock then reads 990,
            // the next id is still 1002.
            lastId = maxOf(System.currentTimeMillis(), lastId + 1)
            lastId
        }
        values.put("id", id.toString())
        values.put("log", log)
        db.insert("report", null, values)
    }

    /**
     * Deletes the reports with the given ids, then any report without a log.
     *
     * @param logs The reports keyed by id.
     */
    fun deleteReports(logs: HashMap<String, JsonElement>)
    {
        val db: SQLiteDatabase = database
        // One placeholder per key, bound in key order: three keys give "id in (?,?,?)".
        val ids: Array<String> = logs.keys.toTypedArray()
        db.delete(
            "report",
            "id in (" + TextUtils.join(
                ",",
                Collections.nCopies(ids.size, "?")
            ) + ")",
            ids
        )
        db.execSQL("DELETE FROM report WHERE log = '' OR log IS NULL")
    }

    /**
     * Copies the ids and return code of the body and response into the info object,
     * and drops body and response at log level 4.
     */
    fun normalizeLog(log: JsonObject): JsonElement?
    {
        try
        {
            // A log without an "info" object throws here, and the method returns null.
            val info = log["info"].asJsonObject
            val itemsToBeRemoved = arrayOf("body", "response")

            try
            {
                for (itemToBeRemoved in itemsToBeRemoved)
                {
                    try
                    {
                        val item = info[itemToBeRemoved]
                        if (item is JsonObject)
                        {
                            val itemInfo: JsonObject = item
                            // Values are copied with toString, so a JSON string value keeps its
                            // surrounding quotes in the copied property.
                            if (itemInfo.has("bookId")) info.addProperty(
                                "bookId",
                                itemInfo["bookId"].toString()
                            )
                            if (itemInfo.has("tripId")) info.addProperty(
                                "tripId",
                                itemInfo["tripId"].toString()
                            )
                            if (itemInfo.has("returnCode")) info.addProperty(
                                "returnCode",
                                itemInfo["returnCode"].toString()
                            )
                            // Checked after returnCode, so when an item has both keys the value of
                            // code wins.
                            if (itemInfo.has("code")) info.addProperty(
                                "returnCode",
                                itemInfo["code"].toString()
                            )
                        }
                    } catch (th: Throwable)
                    {
                        // A failure on body stops the loop, so response is then not examined.
                        break
                    }
                }
            } catch (th: Throwable)
            {
            }

            try
            {
                // Only at log level 4 are body and response removed; at other levels they stay
                // alongside the copied fields.
                if (Logger.logLevel == 4)
                {
                    for (item in itemsToBeRemoved)
                    {
                        info.remove(item)
                    }
                }
            } catch (th: Throwable)
            {
            }

            return log
        } catch (th: Throwable)
        {
            return null
        }
    }

    val pendingReports: HashMap<String, JsonElement>?
        /**
         * Gets up to [recordLimit] stored reports, deleting empty, unparsable or oversized ones.
         *
         * @return The reports in HashMap form
         */
        get()
        {
            val db: SQLiteDatabase = database
            // Rows deleted below still count toward the LIMIT, so one call can return fewer than
            // recordLimit reports while more remain stored.
            val cursor: Cursor = db.rawQuery("SELECT * FROM report LIMIT $recordLimit", null)
            if (cursor.moveToFirst())
            {
                val logs = LinkedHashMap<String, JsonElement>()
                while (!cursor.isAfterLast)
                {
                    val id = cursor.getString(0)
                    val logMessage = cursor.getString(1)
                    val logMessageIsEmpty = logMessage == null || logMessage.isEmpty()
                    if (!logMessageIsEmpty)
                    {
                        try
                        {
                            val logJsonElement = JsonParser.parseString(logMessage)
                            val log = logJsonElement.asJsonObject
                            val normalizedLog = normalizeLog(log)
                            // A row whose log normalizes to null is deleted.
                            if (normalizedLog != null)
                            {
                                // Size is the character count of the JSON text divided by 1024:
                                // 600,000 characters gives about 585.9, which exceeds 500, so the
                                // row is deleted.
                                if (normalizedLog.toString().length / 1024.0f > 500)
                                {
                                    db.delete(
                                        "report",
                                        "id=?",
                                        arrayOf(id)
                                    )
                                } else
                                {
                                    logs[id] = normalizedLog
                                }
                            } else
                            {
                                db.delete("report", "id=?", arrayOf(id))
                            }
                        } catch (parseJsonException: Throwable)
                        {
                            db.delete("report", "id=?", arrayOf(id))
                        }
                    } else
                    {
                        db.delete("report", "id=?", arrayOf(id))
                    }
                    if (logs.size >= recordLimit)
                    {
                        cursor.close()
                        return logs
                    }
                    cursor.moveToNext()
                }
                cursor.close()
                return logs
            } else
            {
                cursor.close()
                // An empty table gives null, while a batch whose rows were all deleted gives an
                // empty map.
                return null
            }
        }

    override fun onCreate(db: SQLiteDatabase)
    {
        db.execSQL("CREATE TABLE report($columns)")
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    {
        // Downgrade and upgrade both hand the table to TableRebuilder with the current column
        // list.
        TableRebuilder.rebuildCipherTable(db, "report", columns)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    {
        TableRebuilder.rebuildCipherTable(db, "report", columns)
    }

    /**
     * Every database method here obtains the writable database through this getter.
     */
    val database: SQLiteDatabase
        get() = getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER")

    companion object
    {
        // Mutable and shared by all callers; it caps both the query and the returned map.
        var recordLimit = 21

        @SuppressLint("StaticFieldLeak")
        private var instance: ReportDatabase? = null

        /**
         * Returns the existing instance, or creates one with the {@param context} context.
         *
         * @param context The context.
         */
        @Synchronized
        fun getInstance(context: Context): ReportDatabase
        {
            // A new instance is stored by the init block, not here; the lock keeps concurrent
            // first calls from building two.
            return instance ?: ReportDatabase(context)
        }
    }

    /**
     * Runs after the property initializers: deletes the older database files on every
     * construction, then registers this object as the shared instance.
     */
    init
    {
        // remove previous database(s)
        if (context.getDatabasePath("reportEncrypt.db").exists())
        {
            context.deleteDatabase("reportEncrypt.db")
        }
        if (context.getDatabasePath("report.db").exists())
        {
            context.deleteDatabase("report.db")
        }
        ReportDatabase.Companion.instance = this
    }
}

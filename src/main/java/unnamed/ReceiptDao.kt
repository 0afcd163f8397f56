package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/** Receipts (ticket of a completed booking) by booking id, stored as JSON, with a read mark. */
object ReceiptDao {
    const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Receipt (bookId TEXT PRIMARY KEY, data TEXT, isRead INTEGER DEFAULT 0)"

    fun saveReceipt(db: SQLiteDatabase, receipt: Receipt) {
        val bookId = receipt.bookId ?: return
        db.delete("Receipt", "bookId=?", arrayOf(bookId))
        val values = ContentValues()
        values.put("bookId", bookId)
        values.put("data", Gson().toJson(receipt))
        values.put("isRead", 0)
        db.insert("Receipt", null, values)
    }

    fun getReceipt(db: SQLiteDatabase, bookId: String): Receipt? =
        db.rawQuery("SELECT data FROM Receipt WHERE bookId=?", arrayOf<Any>(bookId)).use {
            if (it.moveToFirst()) Gson().fromJson(it.getString(0), Receipt::class.java) else null
        }

    fun markRead(db: SQLiteDatabase, bookId: String) {
        val values = ContentValues()
        values.put("isRead", 1)
        db.update("Receipt", values, "bookId=?", arrayOf(bookId))
    }

    fun deleteAll(db: SQLiteDatabase) {
        db.delete("Receipt", null, null)
    }
}

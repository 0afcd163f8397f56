// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served AAR's native library runs on
// Android devices only, so this hands each call on to android.database.sqlite (no encryption; the
// passphrase the app gives is accepted and not used).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

public class SQLiteDatabase {
    /** Factory type of the helper's constructor; the app passes null. */
    public interface CursorFactory {}

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; android.database.sqlite needs none. */
    public static void loadLibs(Context context) {}

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /** Binds each argument by its type, as SQLCipher does: numbers as numbers, null as null, byte[] as a blob, else text. */
    public Cursor rawQuery(String sql, Object[] args) {
        return db.rawQueryWithFactory((database, driver, table, query) -> {
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) query.bindNull(i + 1);
                else if (arg instanceof Double || arg instanceof Float) query.bindDouble(i + 1, ((Number) arg).doubleValue());
                else if (arg instanceof Number) query.bindLong(i + 1, ((Number) arg).longValue());
                else if (arg instanceof byte[]) query.bindBlob(i + 1, (byte[]) arg);
                else query.bindString(i + 1, arg.toString());
            }
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }
}

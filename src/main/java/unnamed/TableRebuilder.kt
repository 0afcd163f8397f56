/*
 * Recreates a table with a new column definition while keeping the rows of columns present in both
 * the old and new layout. rebuildTable serves the platform SQLiteDatabase and rebuildCipherTable
 * the SQLCipher one, each pairing with its own matching helper. Columns are matched first against
 * the live table. The table is then renamed to a backup, recreated, filled from the backup, and
 * the backup is dropped.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

object TableRebuilder {

    @JvmStatic
    fun rebuildTable(db: SQLiteDatabase, tableName: String, data: String) {
        // Runs before the rename because table_info reads the current table; e.g. old columns id,
        // name, age with data "id INTEGER, name TEXT, email TEXT" yield "id, name".
        val columnsToKeep = findMatchingColumns(db, tableName, data)
        val commaSeperatedColumns = TextUtils.join(", ", columnsToKeep)

        db.execSQL("ALTER TABLE $tableName RENAME TO ${tableName}_backup")
        db.execSQL("CREATE TABLE $tableName($data)")
        // Only shared columns are copied, so new columns get their defaults and columns left out
        // of data lose their values.
        db.execSQL("INSERT INTO $tableName($commaSeperatedColumns) SELECT $commaSeperatedColumns FROM ${tableName}_backup")
        db.execSQL("DROP TABLE ${tableName}_backup")
    }

    @JvmStatic
    fun rebuildCipherTable(db: net.sqlcipher.database.SQLiteDatabase, tableName: String, data: String) {
        val columnsToKeep = findMatchingColumns2(db, tableName, data)
        val commaSeperatedColumns = TextUtils.join(", ", columnsToKeep)

        db.execSQL("ALTER TABLE $tableName RENAME TO ${tableName}_backup")
        db.execSQL("CREATE TABLE $tableName($data)")
        db.execSQL("INSERT INTO $tableName($commaSeperatedColumns) SELECT $commaSeperatedColumns FROM ${tableName}_backup")
        db.execSQL("DROP TABLE ${tableName}_backup")
    }

    // Returns the existing columns of the table that also appear in the column definitions
    fun findMatchingColumns(
        database: SQLiteDatabase,
        tableName: String,
        insertItem: String
    ): List<String> {
        val existingColumn = mutableListOf<String>()

        val table = database.rawQuery("pragma table_info($tableName);", null)

        var insertItemSplit = insertItem.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        // Iterate over each column
        while (table.moveToNext()) {
            val columnIndex = table.getColumnIndex("name")

            val columnName = table.getString(columnIndex)

            for (item in insertItemSplit) {
                // Keeps the first word of each trimmed definition, so " name TEXT NOT NULL"
                // matches column name; the comparison is exact and case-sensitive.
                val itemColumn = item.trim { it <= ' ' }.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                if (columnName == itemColumn) {
                    existingColumn.add(columnName)
                    break
                }
            }
        }

        // Close the cursor
        table.close()
        return existingColumn
    }

    fun findMatchingColumns2(
        database: net.sqlcipher.database.SQLiteDatabase,
        tableName: String,
        insertItem: String
    ): List<String> {
        val existingColumn = mutableListOf<String>()

        // Same matching as findMatchingColumns, run through the SQLCipher cursor.
        val table = database.rawQuery("pragma table_info($tableName);", null)

        var insertItemSplit = insertItem.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        // Iterate over each column
        while (table.moveToNext()) {
            val columnIndex = table.getColumnIndex("name")

            val columnName = table.getString(columnIndex)

            for (item in insertItemSplit) {
                val itemColumn = item.trim { it <= ' ' }.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                if (columnName == itemColumn) {
                    existingColumn.add(columnName)
                    break
                }
            }
        }

        // Close the cursor
        table.close()
        return existingColumn
    }
}

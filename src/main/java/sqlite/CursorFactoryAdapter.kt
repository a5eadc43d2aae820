/*
 * Adapts SQLiteDatabase.CursorFactory to two delegate forms, chosen by kind. With kind 0 the
 * delegate is a SupportSQLiteQuery whose arguments are bound into the framework query before a
 * plain SQLiteCursor is built. Any other kind treats the delegate as a four-argument function that
 * builds the cursor itself.
 */
package sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.framework.FrameworkSQLiteProgram

import kotlin.jvm.functions.Function4

class CursorFactoryAdapter(val kind: Int, val delegate: Any) : SQLiteDatabase.CursorFactory {
    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?
    ): Cursor? {

        when (kind) {
            0 -> {
                val supportQuery = delegate as SupportSQLiteQuery

                // A null query throws here, and a delegate of the wrong type fails at the cast
                // above.
                supportQuery.bindTo(FrameworkSQLiteProgram(query!!))

                return SQLiteCursor(masterQuery, editTable, query)
            }
            else -> {
                val cursorFunction =
                    delegate as Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?, Cursor?>

                return cursorFunction.invoke(db, masterQuery, editTable, query)
            }
        }
    }
}

// Stand-ins for datatransport's SQLiteEventStore internals (database, clock, config, drop records), as the library branches use them.
package store

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.android.datatransport.runtime.time.Clock
import metrics.DropReason

abstract class EventStore {
    abstract val clock: Clock
    abstract val config: Config

    abstract fun getDatabase(): SQLiteDatabase
    abstract fun recordDropped(count: Int, reason: DropReason, transportName: String?)
    abstract fun queryContexts(query: Any?): Any?

    abstract class Config {
        abstract val retentionMs: Long
    }

    companion object {
        /**
         * Never applies the mapper and always returns null, unlike datatransport's tryWithCursor.
         */
        @JvmStatic
        fun useCursor(cursor: Cursor, mapper: Any?): Any? {
            cursor.close()
            return null
        }
    }
}

// Stand-ins for datatransport's SQLiteEventStore internals (database, clock, config, drop records), as the library branches use them.
package store

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import metrics.DropReason

abstract class EventStore {
    abstract val clock: Clock
    abstract val config: Config

    abstract fun getDatabase(): SQLiteDatabase
    abstract fun recordDropped(count: Int, reason: DropReason, transportName: String?)
    abstract fun queryContexts(query: Any?): Any?

    abstract class Clock {
        abstract fun now(): Long
    }

    abstract class Config {
        abstract val retentionMs: Long
    }

    companion object {
        @JvmStatic
        fun useCursor(cursor: Cursor, mapper: Any?): Any? {
            cursor.close()
            return null
        }
    }
}

// Client-health metrics store that the Uploader takes.
abstract class WorkStore

// Client-health metrics store the Uploader reads.
abstract class MetricsStore

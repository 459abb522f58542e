// Stand-ins for Room's TableInfo parts (Room is not served), as WorkManager's schema check in DelegatingAdapter builds them.
package room

import sqlite.SqlDatabase

data class ColumnInfo(val primaryKeyPosition: Int, val createdFrom: Int, val name: String, val type: String, val defaultValue: String?, val notNull: Boolean)

data class ForeignKeyInfo(val referenceTable: String, val onDelete: String, val onUpdate: String, val columnNames: List<*>, val referenceColumnNames: List<*>)

data class IndexInfo(val name: String, val columns: List<*>, val unique: Boolean)

data class TableInfo(val name: String, val columns: Map<*, *>, val foreignKeys: Set<*>, val indices: Set<*>) {
    companion object {
        /**
         * Always throws; Room's TableInfo.read reads the table's schema from the database.
         */
        @JvmStatic
        fun read(database: SqlDatabase, tableName: String): TableInfo = throw UnsupportedOperationException()
    }
}

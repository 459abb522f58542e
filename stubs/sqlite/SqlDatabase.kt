// Stand-in for SupportSQLiteDatabase (androidx.sqlite is not served), as WorkManager's schema code runs SQL on it.
package sqlite

interface SqlDatabase {
    fun execute(sql: String)
}

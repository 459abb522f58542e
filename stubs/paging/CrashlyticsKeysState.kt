// Stand-ins for Crashlytics' UserMetadata keys holder and the merged comparator (kind 11 sorts custom attributes by key), as ReportingComponent uses them.
package paging

abstract class PaginationState {
    @JvmField
    var reference: Any? = null
}

class ModeComparator(val kind: Int) : Comparator<Any?> {
    /**
     * Always 0 here, so all entries compare equal; the library sorts by key.
     */
    override fun compare(first: Any?, second: Any?): Int = 0
}

// Stand-in for Material's R.styleable.MaterialCalendarItem attribute set, as MultiTypeHandler.fromStyleRes reads it.
package attrs

object Styleables {
    /**
     * All ten ids are 0 here, not the library's attribute ids.
     */
    @JvmField
    val calendarItem = IntArray(10)
}

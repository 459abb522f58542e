// Stand-in for a Material datepicker internal that a library click branch names; only the member it calls.
package com.google.android.material.datepicker

abstract class DatePickerClickTarget {
    abstract fun W()
}

// Stand-in for the optimizer's outlined string-length helper that ReportingComponent calls.
package strings

object StringSizes {
    @JvmStatic
    fun lengthWith(extra: Int, value: String?): Int = value.toString().length + extra
}

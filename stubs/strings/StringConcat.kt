// Stand-in for the optimizer's outlined three-part string concatenation helper.
package strings

object StringConcat {
    @JvmStatic
    fun concat(first: String?, second: String?, third: String?): String = first + second + third
}

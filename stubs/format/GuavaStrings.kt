// Stand-ins for the optimizer's outlined string and iterator helpers that ReportingComponent calls.
package format

object StringHelpers {
    @JvmStatic
    fun unexpectedElement(iterator: Iterator<*>): RuntimeException = IllegalArgumentException("Unexpected element: " + iterator.next())

    @JvmStatic
    fun appendToString(builder: StringBuilder, first: String?, second: String?, third: String?): String = builder.append(first).append(second).append(third).toString()
}

// Stand-ins for the optimizer's outlined StringBuilder helpers that ReportingComponent calls.
package utils

object StringBuilderUtils {
    @JvmStatic
    fun addLength(value: String?, length: Int, extra: Int): Int = length + value.toString().length + extra

    @JvmStatic
    fun appendAll(builder: StringBuilder, vararg parts: String?) {
        parts.forEach { builder.append(it) }
    }

    @JvmStatic
    fun appendAllToString(builder: StringBuilder, vararg parts: String?): String {
        parts.forEach { builder.append(it) }
        return builder.toString()
    }
}

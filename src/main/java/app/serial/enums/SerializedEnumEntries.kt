/*
 * Serialization proxy for enum entries: it stores only the enum class taken from the array's
 * element type, and readResolve rebuilds an EnumEntryList from that class's constants.
 */
package app.serial.enums

import java.io.Serializable

class SerializedEnumEntries(
    entries: Array<out Enum<*>>
): Serializable {
    @Suppress("UNCHECKED_CAST")
    private val enumClass: Class<Enum<*>> = entries::class.java.componentType!! as Class<Enum<*>>

    private fun readResolve(): Any {
        return EnumEntryList(enumClass.enumConstants as Array<Enum<*>>)
    }

    companion object {
        private const val serialVersionUID = 0L
    }
}

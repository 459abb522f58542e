// Stand-in for the Kotlin stdlib's internal EnumEntries list (not public), as SerializedEnumEntries rebuilds it.
package app.serial.enums

import java.io.Serializable

class EnumEntryList(private val entries: Array<Enum<*>>) : AbstractList<Enum<*>>(), Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): Enum<*> = entries[index]
}

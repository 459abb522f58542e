/*
 * Represents one fixed version: every instance has the same code and string, so all instances
 * compare and test equal, and CURRENT is the shared instance.
 */
package core.types

class Version : Comparable<Version> {
    val code: Int = 131338

    override fun toString(): String {
         return "2.1.10"
    }

    override fun compareTo(other: Version): Int {
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    companion object {
        val CURRENT: Version = Version()
    }
}

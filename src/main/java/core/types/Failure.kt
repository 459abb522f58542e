/*
 * Carries a throwable as a failed outcome; two failures are equal when their exceptions are equal.
 */
package core.types

import java.io.Serializable

class Failure(val exception: Throwable) : Serializable {
    override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
    override fun hashCode(): Int = exception.hashCode()
    override fun toString(): String = "Failure($exception)"
}

/*
 * Wraps any value as a success or, when the value is a Failure, as a failure; equality, hashing
 * and printing follow the wrapped value, and a null value hashes to 0.
 */
package core.types

import java.io.Serializable

class Result(
private val value : Any?
) : Serializable {
    companion object {
        /**
         * Works on a raw value, not a Result: it returns the throwable only for a Failure, and
         * null for anything else, including null.
         */
        fun exceptionOrNull(value: Any?) : Throwable? {
            if ( value is Failure ) {
                return value.exception
            }
            return null
        }
    }
    override fun equals(other: Any?): Boolean = other is Result && value == other.value
    override fun hashCode(): Int = value?.hashCode() ?: 0
    override fun toString(): String {
        if (value is Failure) {
            return value.toString()
        }
        return "Success(${value})"

    }
    }

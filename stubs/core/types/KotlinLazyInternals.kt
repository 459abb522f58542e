// Stand-ins for kotlin stdlib's internal lazy helpers (UNINITIALIZED_VALUE, InitializedLazyImpl) that SafeLazy names.
package core.types

import java.io.Serializable

object UninitializedValue

/**
 * Unlike the stdlib's InitializedLazyImpl, this does not implement Lazy.
 */
class InitializedLazyImpl(val value: Any?) : Serializable

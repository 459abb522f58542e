// Stand-ins for kotlinx-serialization internals (not on the build's class path): a cached singleton wrapper, a descriptor holder and the shared empty descriptor array.
package serial

import kotlinx.serialization.descriptors.SerialDescriptor

class SingletonWrapper(val value: Any?)

class DescriptorHolder

object EmptyArrays {
    @JvmField
    val DECLARATIONS: Array<SerialDescriptor> = emptyArray()
}

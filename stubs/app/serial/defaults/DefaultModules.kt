// Stand-in for kotlinx-serialization's empty SerializersModule (not served), JsonCodec's default schema.
package app.serial.defaults

import app.serial.modules.SerialModule

object DefaultModules {
    @JvmField
    val EMPTY: SerialModule = object : SerialModule() {}
}

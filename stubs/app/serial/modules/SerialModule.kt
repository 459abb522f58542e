// Stand-in for kotlinx-serialization's SerializersModule (not served), as JsonCodec holds it.
package app.serial.modules

abstract class SerialModule

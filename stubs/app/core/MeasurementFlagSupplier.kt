// Stand-in for the measurement SDK's flag supplier interface (not served) that MultiTypeHandler's getValue implements.
package app.core

interface FlagSupplier {
    fun getValue(): Any?
}

/*
 * A zero-argument property reference whose invocation yields the simple class name of its
 * receiver; computeReflected passes it through Reflection.property0 and returns the same instance.
 */
package coroutines.lockfree

class SimpleNameReference(
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : kotlin.jvm.internal.PropertyReference0Impl(receiver, owner, name, signature, flags),
    () -> Any? {

    override operator fun invoke() = receiver.javaClass.simpleName

    // Touches the shared instance, then returns this reference itself.
    override fun computeReflected(): SimpleNameReference {
        kotlin.jvm.internal.Reflection.property0(this)
        return this
    }
}

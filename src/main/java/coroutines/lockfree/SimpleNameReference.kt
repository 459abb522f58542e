package coroutines.lockfree

import callbacks.ActionCallback

class SimpleNameReference(
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : kotlin.jvm.internal.n_2(receiver, owner, name, signature, flags),
    ActionCallback {

    /**
     * Yields the simple name of the receiver's runtime class, not of owner.
     */
    override operator fun invoke() = receiver.javaClass.simpleName

    // Touches the shared instance, then returns this reference itself.
    override fun c(): SimpleNameReference {
        kotlin.jvm.internal.r_2.a.javaClass
        return this
    }
}

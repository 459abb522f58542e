/*
 * Implementers supply compute; calling the object as a function returns the value compute gives.
 */
package callbacks

/** A deferred action or value of the Library screens; as a function it runs [compute]. */
interface ActionCallback : () -> Any? {
    fun compute(): Any?

    override fun invoke(): Any? = compute()
}

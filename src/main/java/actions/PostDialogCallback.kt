/*
 * Provides a no-argument callback whose invoke returns at once without doing anything.
 */
package actions

/** The post dialog's callback when there is nothing to show; kind 1 leaves the screen as it is. */
class PostDialogCallback(private val kind: Int) : () -> Unit {
    override fun invoke() {
    }
}

// Stand-in for AppCompat's ToolbarActionBar menu-item listener, whose owner a library branch reads.
package listeners

abstract class CompositeListener {
    abstract val owner: Any?
}

// Stand-in for the UserMetadata part that the metadata branch wraps around another holder.
class ShareMenuListener(val other: Any?)

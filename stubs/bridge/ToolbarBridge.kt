// Stand-in for AppCompat Toolbar's internal menu-item click bridge, whose toolbar reference a library branch reads.
package bridge

abstract class ToolbarBridge {
    abstract val toolbar: Any?
}

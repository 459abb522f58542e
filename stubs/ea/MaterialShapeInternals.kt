// Stand-in for Material's MaterialShapeDrawable as the library branch uses it: its state and updateZ() are private in the served library.
package ea

abstract class MaterialShapeDrawable {
    abstract val c: ShapeState
    abstract fun q()

    abstract class ShapeState {
        abstract val b: ElevationOverlay?
        abstract var l: Float
    }

    abstract class ElevationOverlay {
        abstract val a: Boolean
    }
}

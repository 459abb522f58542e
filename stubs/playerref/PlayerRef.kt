// Stand-in for the unidentified player reference whose controller a library branch reads.
package playerref

abstract class PlayerRef {
    abstract val controller: Any?
}

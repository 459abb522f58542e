// Stand-in for the pair of codec names that media3 Transformer reports.
package names

abstract class NamePair {
    abstract val first: Any?
    abstract val second: Any?
}

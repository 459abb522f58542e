// Stand-in for media3 Transformer's ProgressHolder as MultiTaskRunnable kind 6 creates it (Transformer is not served).
package progress

class ProgressHolder(val kind: Int) {
    @JvmField
    var progress: Int = 0
}

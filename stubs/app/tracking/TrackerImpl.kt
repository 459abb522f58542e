// Stand-in for a library click tracker (unidentified) that MultiClickListener's else branch reports a click to; nothing creates that branch.
package app.tracking

class TrackerImpl {
    fun track(event: Int) {}
}

// Stand-in for the media3 load-error fallback options (track count and excluded count) that a library branch builds under this name.
package androidx.core.view

class q_2(val numberOfTracks: Int, val numberOfExcludedTracks: Int)

// Stand-ins for media3 ExoPlayer's package-private player internals (ExoPlayerImpl, PlaybackInfo, update, playlist timeline) as the library branches name them.
package androidx.media3.exoplayer

import androidx.media3.common.Timeline
import androidx.media3.exoplayer.source.MediaSource

abstract class PlayerImpl {
    abstract var a0: Int
    abstract var b0: Int
    abstract var c0: Boolean
    // Read as a field by ReportingComponent (Java).
    lateinit var s0: PlayerPlaybackInfo
    abstract var t0: Int
    abstract var u0: Long
    abstract val M: List<Any?>
    abstract val L: Timeline.Period
    abstract val J: Listeners

    abstract fun T(playbackInfo: PlayerPlaybackInfo, timelineChangeReason: Int, positionDiscontinuity: Boolean, discontinuityReason: Int, discontinuityPositionUs: Long)

    abstract fun V()

    // getCurrentTimeline, isPlayingAd, getContentPosition, getCurrentAdGroupIndex, getCurrentAdIndexInAdGroup.
    abstract fun L(): Timeline

    abstract fun O(): Boolean

    abstract fun J(): Long

    abstract fun G(): Int

    abstract fun H(): Int

    abstract fun Q(trackType: Int, messageType: Int, payload: Any?)

    abstract class Listeners {
        abstract fun e(eventFlag: Int, event: Any?)
    }
}

abstract class PlaybackInfoUpdate {
    abstract val c: Int
    abstract val d: Boolean
    abstract val e: Int
    abstract val f: Any?
}

abstract class PlayerPlaybackInfo {
    // Read as fields by ReportingComponent (Java).
    lateinit var a: Timeline
    lateinit var b: MediaSource.MediaPeriodId
    abstract val d: Long
    abstract val s: Long
}

abstract class ConcatenatedPlaylistTimeline {
    abstract val h: Array<Any?>
}

abstract class MediaSourceHolderSnapshot {
    abstract var b: Timeline
}

abstract class ComponentListener {
    abstract val c: PlayerImpl
}

class AudioSessionIdEvent(val value: Int)

// MediaSourceList.ForwardingEventListener; b is its MediaSourceList, whose G is the analytics collector.
abstract class ForwardingEventListener {
    abstract val b: MediaSourceList

    abstract class MediaSourceList {
        abstract val G: Any?
    }
}

// MediaPeriodQueue as the analytics queue update reads it: j is the analytics collector.
abstract class PeriodQueue {
    abstract val j: Any?
}

// Stand-in for media3 HLS's per-playlist media bundle (DefaultHlsPlaylistTracker.MediaPlaylistBundle).
package playlist

abstract class PlaylistBundle {
    abstract fun refresh(allowDeltaUpdate: Boolean)
}

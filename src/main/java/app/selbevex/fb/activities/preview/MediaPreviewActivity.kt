/*
 * Builds its view tree in code and picks image or video by the file extension. For video, an
 * ExoPlayer drawn on a centred SurfaceView is kept in player, paused in onStop and released in
 * onDestroy; a size listener calls fitVideo to keep the aspect ratio. Images go to Glide, tied to
 * this activity.
 */
package app.selbevex.fb.activities.preview

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import app.selbevex.fb.R
import com.bumptech.glide.Glide
import java.io.File

/**
 * Shows a downloaded file full screen: an image, or a video played with ExoPlayer (tap to pause or
 * resume). Started by OpenDownloadPreviewJob with the file's absolute path and its display name.
 */
class MediaPreviewActivity : AppCompatActivity() {

    /**
     * Stays null for images and after onDestroy, so the lifecycle calls skip it.
     */
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or a path that is not an existing regular file, closes the activity
        // after a toast.
        val file = intent.getStringExtra(EXTRA_FILE_PATH)?.let(::File)?.takeIf(File::isFile)
        if (file == null) {
            Toast.makeText(this, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        title = intent.getStringExtra(EXTRA_FILE_NAME) ?: file.name

        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        // The download code saves every video as mp4, so the extension tells the two kinds apart.
        if (file.extension.equals("mp4", ignoreCase = true)) {
            val surface = SurfaceView(this)
            // Centred, so when fitVideo shrinks one side the black root shows as bars around it.
            root.addView(surface, FrameLayout.LayoutParams(MATCH, MATCH, Gravity.CENTER))
            val videoPlayer = ExoPlayer.Builder(this).build()
            videoPlayer.setVideoSurfaceView(surface)
            videoPlayer.addListener(object : Player.Listener {
                override fun onVideoSizeChanged(videoSize: VideoSize) = fitVideo(root, surface, videoSize)
            })
            videoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            videoPlayer.prepare()
            videoPlayer.play()
            player = videoPlayer
            root.setOnClickListener { if (videoPlayer.isPlaying) videoPlayer.pause() else videoPlayer.play() }
        } else {
            val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
            root.addView(image, FrameLayout.LayoutParams(MATCH, MATCH))
            Glide.with(this).load(file).into(image)
        }
        setContentView(root)
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onDestroy() {
        player?.release()
        // Nulling it after release keeps later calls away from a released player.
        player = null
        super.onDestroy()
    }

    // Scales the surface to the largest size with the video's aspect ratio that fits the screen.
    private fun fitVideo(root: FrameLayout, surface: SurfaceView, videoSize: VideoSize) {
        // The root has no size before layout, and the video may report 0 by 0 before its first
        // frame; either case leaves the surface as it is.
        if (videoSize.width <= 0 || videoSize.height <= 0 || root.width <= 0 || root.height <= 0) return
        // pixelWidthHeightRatio corrects the width for non-square pixels.
        val videoAspect = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
        val params = surface.layoutParams
        // For example, a 1920 by 1080 video (aspect 1.78) in a 1080 by 2400 root (0.45) is wider,
        // so it takes the full 1080 width and a height of 1080 / 1.78 = 607.
        if (videoAspect > root.width.toFloat() / root.height) {
            params.width = root.width
            params.height = (root.width / videoAspect).toInt()
        } else {
            params.width = (root.height * videoAspect).toInt()
            params.height = root.height
        }
        surface.layoutParams = params
    }

    private companion object {
        const val EXTRA_FILE_PATH = "extra_file_path"
        const val EXTRA_FILE_NAME = "extra_file_name"
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}

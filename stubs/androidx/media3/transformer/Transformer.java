// Stand-in for media3 Transformer (androidx.media3:media3-transformer), which Maven Central does not serve: an
// export writes what its input yields (the bytes read from the item's URI; an HLS playlist's segments) to the output
// file, reporting progress and then onCompleted or onError on the thread that built the Transformer.
package androidx.media3.transformer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.UriUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Transformer {
    public static final int PROGRESS_STATE_NOT_STARTED = 0;
    public static final int PROGRESS_STATE_WAITING_FOR_AVAILABILITY = 1;
    public static final int PROGRESS_STATE_AVAILABLE = 2;
    public static final int PROGRESS_STATE_UNAVAILABLE = 3;

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {}

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {}
    }

    public static final class Builder {
        private final Context context;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The factory is ignored here; media3 uses the asset loader it supplies to read and decode
         * the input.
         */
        public Builder setAssetLoaderFactory(DefaultAssetLoaderFactory assetLoaderFactory) {
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            Looper looper = Looper.myLooper();
            return new Transformer(context, listeners, new Handler(looper != null ? looper : Looper.getMainLooper()));
        }
    }

    private final Context context;
    private final List<Listener> listeners;
    private final Handler handler;
    private volatile int progressState = PROGRESS_STATE_NOT_STARTED;
    private volatile int progress;

    private Transformer(Context context, List<Listener> listeners, Handler handler) {
        this.context = context;
        this.listeners = new ArrayList<>(listeners);
        this.handler = handler;
    }

    /**
     * Unlike media3, this does not check that it runs on the builder's looper thread. The output
     * is the input's bytes unchanged, with no decoding, encoding or MP4 muxing.
     */
    public void start(EditedMediaItem editedMediaItem, String path) {
        if (progressState != PROGRESS_STATE_NOT_STARTED) throw new IllegalStateException("There is already an export in progress.");
        progressState = PROGRESS_STATE_WAITING_FOR_AVAILABILITY;
        Composition composition = new Composition(editedMediaItem);
        MediaItem mediaItem = editedMediaItem.mediaItem;
        new Thread(() -> {
            DataSource source = new DefaultDataSource.Factory(context).createDataSource();
            long[] written = {0};
            try (OutputStream out = new FileOutputStream(path)) {
                if (MimeTypes.APPLICATION_M3U8.equals(mediaItem.localConfiguration.mimeType)) {
                    // An HLS input yields its media segments, those of the first variant of a multivariant playlist.
                    HlsPlaylist playlist = readPlaylist(source, mediaItem.localConfiguration.uri);
                    if (playlist instanceof HlsMultivariantPlaylist) {
                        playlist = readPlaylist(source, ((HlsMultivariantPlaylist) playlist).variants.get(0).url);
                    }
                    List<HlsMediaPlaylist.Segment> segments = ((HlsMediaPlaylist) playlist).segments;
                    progressState = PROGRESS_STATE_AVAILABLE;
                    for (int i = 0; i < segments.size(); i++) {
                        HlsMediaPlaylist.Segment segment = segments.get(i);
                        copy(source, new DataSpec(UriUtil.resolveToUri(playlist.baseUri, segment.url), segment.byteRangeOffset, segment.byteRangeLength), out, written, false);
                        progress = Math.min(99, (i + 1) * 100 / segments.size());
                    }
                } else {
                    copy(source, new DataSpec(mediaItem.localConfiguration.uri), out, written, true);
                }
            } catch (IOException | RuntimeException e) {
                ExportResult result = new ExportResult(written[0]);
                ExportException error = new ExportException("Export failed", e);
                finish(() -> { for (Listener l : listeners) l.onError(composition, result, error); });
                return;
            }
            ExportResult result = new ExportResult(written[0]);
            finish(() -> { for (Listener l : listeners) l.onCompleted(composition, result); });
        }, "Transformer").start();
    }

    private static HlsPlaylist readPlaylist(DataSource source, Uri uri) throws IOException {
        try (DataSourceInputStream in = new DataSourceInputStream(source, new DataSpec(uri))) {
            return new HlsPlaylistParser().parse(uri, in);
        }
    }

    /** Appends what spec yields to out, adding the byte count to written[0]; reportProgress reports it against the length. */
    private void copy(DataSource source, DataSpec spec, OutputStream out, long[] written, boolean reportProgress) throws IOException {
        try {
            long length = source.open(spec);
            if (reportProgress) progressState = length > 0 ? PROGRESS_STATE_AVAILABLE : PROGRESS_STATE_UNAVAILABLE;
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, n);
                written[0] += n;
                if (reportProgress && length > 0) progress = (int) Math.min(99, written[0] * 100 / length);
            }
        } finally {
            source.close();
        }
    }

    private void finish(Runnable report) {
        progressState = PROGRESS_STATE_NOT_STARTED;
        handler.post(report);
    }

    public int getProgress(ProgressHolder progressHolder) {
        int state = progressState;
        if (state == PROGRESS_STATE_AVAILABLE) progressHolder.progress = progress;
        return state;
    }
}

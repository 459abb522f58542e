// Stand-in for media3 Transformer (media3-transformer, not served): the asset loader factory; this stand-in reads
// the item's URI itself.
package androidx.media3.transformer;

import android.content.Context;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.source.MediaSource;

public final class DefaultAssetLoaderFactory {
    /**
     * All four arguments are dropped; media3's factory keeps them for its asset loaders.
     */
    public DefaultAssetLoaderFactory(Context context, DefaultDecoderFactory decoderFactory, Clock clock,
            MediaSource.Factory mediaSourceFactory) {}
}

// Stand-in for media3 Transformer (media3-transformer, not served): the decoder factory, which this stand-in does
// not need since it copies its input as read.
package androidx.media3.transformer;

import android.content.Context;

/**
 * Unlike media3's factory, this ignores the context, and the factory it builds does nothing.
 */
public final class DefaultDecoderFactory {
    private DefaultDecoderFactory() {}

    public static final class Builder {
        public Builder(Context context) {}

        public DefaultDecoderFactory build() {
            return new DefaultDecoderFactory();
        }
    }
}

/*
 * Glide transformer that either passes a resource through or replaces an animated drawable
 * resource with a BytesResource of its decoder's data. The data buffer is read through a read-only
 * view and copied into a new byte array that sizes to the buffer's limit. The mode field, fixed at
 * construction, picks the branch.
 */
package convert;

import arrays.ArrayRange;

import buffers.ByteBufferUtils;

import gif.AnimatedDrawable;
import gif.FrameLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

/**
 * Mode 0 returns the payload unchanged; any other mode copies the animated drawable's
 * raw data into a byte array payload.
 */
public final class ByteBufferTransformer implements Transformer {

    /**
     * Shared pass-through instance, so callers need not build their own.
     */
    public static final ByteBufferTransformer IDENTITY = new ByteBufferTransformer(0);
    public final int mode;

    public ByteBufferTransformer(int mode) {
        this.mode = mode;
    }

    @Override
    public final Resource transform(Resource source, Options options) {
        if (this.mode != 0) {
            // The casts require the resource to hold an AnimatedDrawable whose state's loader is a
            // FrameLoader; any other resource throws ClassCastException.
            ByteBuffer asReadOnlyBuffer = ((FrameLoader) ((AnimatedDrawable) source.get()).state.loader).decoder.data.asReadOnlyBuffer();
            AtomicReference bufferRef = ByteBufferUtils.bufferRef;
            ArrayRange range = null;
            if (!asReadOnlyBuffer.isReadOnly() && asReadOnlyBuffer.hasArray()) {
                range = new ArrayRange(asReadOnlyBuffer.array(), asReadOnlyBuffer.arrayOffset(), asReadOnlyBuffer.limit());
            }
            byte[] array;
            if (range != null && range.offset == 0 && range.limit == ((byte[]) range.array).length) {
                array = asReadOnlyBuffer.array();
            } else {
                // Copies from position 0 up to the limit into a fresh array, so the result does
                // not depend on the source buffer's current position.
                ByteBuffer asReadOnlyBuffer2 = asReadOnlyBuffer.asReadOnlyBuffer();
                byte[] bArr2 = new byte[asReadOnlyBuffer2.limit()];
                ((Buffer) asReadOnlyBuffer2).position(0);
                asReadOnlyBuffer2.get(bArr2);
                array = bArr2;
            }
            return new BytesResource(array);
        }
        return source;
    }
}

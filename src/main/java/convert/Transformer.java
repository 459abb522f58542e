package convert;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * Converts one {@link Resource} into another.
 */
public interface Transformer {

    /**
     * The result may be source itself, as ByteBufferTransformer's mode 0 returns.
     */
    Resource transform(Resource source, Options options);
}

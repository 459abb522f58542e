package convert;

import load.LoadOptions;

import resource.Payload;

/**
 * Converts one {@link Payload} into another.
 */
public interface Transformer {

    /**
     * The result may be source itself, as ByteBufferTransformer's mode 0 returns.
     */
    Payload transform(Payload source, LoadOptions options);
}

package app.provider;

import inject.ContextSupplier;

/**
 * Marker type that ScopedProvider.of accepts as its delegate.
 */
public interface Provider extends ContextSupplier {}

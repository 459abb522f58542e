/*
 * Narrows javax.inject.Provider so that ScopedProvider.of accepts only this type.
 */
package app.provider;

public interface Provider extends javax.inject.Provider {}

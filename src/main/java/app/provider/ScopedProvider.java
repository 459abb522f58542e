/*
 * Caches the first result of a delegate Provider, so later get() calls return that result without
 * calling the delegate again. of() builds the wrapper, sets instance to the UNINITIALIZED sentinel
 * and stores the delegate. get() compares instance against the sentinel to decide whether to
 * create a value.
 */
package app.provider;

public final class ScopedProvider implements javax.inject.Provider {

    /**
     * Both fields are volatile so that the unsynchronized fast-path read in get() sees a fully
     * published instance.
     */
    public volatile Provider provider;
    public volatile Object instance;

    public static javax.inject.Provider of(Provider delegate) {
        if ((Object) delegate instanceof ScopedProvider) {
            return delegate;
        }
        ScopedProvider p = new ScopedProvider();
        p.instance = UNINITIALIZED;
        p.provider = delegate;
        return p;
    }

    // Double-checked locking: the delegate is invoked at most once and then released.
    @Override
    public final Object get() {
        Object current = instance;
        if (current == UNINITIALIZED) {
            synchronized (this) {
                current = instance;
                if (current == UNINITIALIZED) {
                    current = provider.get();
                    // Java locks are reentrant, so a delegate that calls back into get() on the
                    // same thread may already have stored a value. That value is re-read here, and
                    // a different result is rejected.
                    Object prev = instance;
                    if (prev != UNINITIALIZED && prev != current) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: " + prev + " & " + current + ". " +
                                "This is likely due to a circular dependency.");
                    }
                    instance = current;
                    provider = null;
                }
            }
        }
        return current;
    }

    // Sentinel marking that no instance has been created yet.
    public static final Object UNINITIALIZED = new Object();
}

package app.selbevex.fb.utils;

/** App-open ad settings. */
public final class AppOpenConfig {
    public final boolean enabled;
    public final int minAppOpenCount;
    public final long minBackgroundSeconds;
    public final long fullScreenCooldownSeconds;

    /**
     * Arguments follow field order.
     */
    public AppOpenConfig(boolean enabled, int minAppOpenCount, long minBackgroundSeconds, long fullScreenCooldownSeconds) {
        this.enabled = enabled;
        this.minAppOpenCount = minAppOpenCount;
        this.minBackgroundSeconds = minBackgroundSeconds;
        this.fullScreenCooldownSeconds = fullScreenCooldownSeconds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppOpenConfig)) {
            return false;
        }
        AppOpenConfig other = (AppOpenConfig) o;
        if (enabled != other.enabled) {
            return false;
        }
        if (minAppOpenCount != other.minAppOpenCount) {
            return false;
        }
        if (minBackgroundSeconds != other.minBackgroundSeconds) {
            return false;
        }
        // All four fields take part; equals and hashCode must cover the same set.
        return fullScreenCooldownSeconds == other.fullScreenCooldownSeconds;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in equals order with multiplier 31. The two long fields go through
        // Long.hashCode.
        int result = Boolean.hashCode(enabled) * 31;
        result = (Integer.hashCode(minAppOpenCount) + result) * 31;
        result = (Long.hashCode(minBackgroundSeconds) + result) * 31;
        return Long.hashCode(fullScreenCooldownSeconds) + result;
    }

    @Override
    public final String toString() {
        // toString lists fields in declaration order.
        return "AppOpenConfig(enabled=" + enabled + ", minAppOpenCount=" + minAppOpenCount
                + ", minBackgroundSeconds=" + minBackgroundSeconds
                + ", fullScreenCooldownSeconds=" + fullScreenCooldownSeconds + ")";
    }
}

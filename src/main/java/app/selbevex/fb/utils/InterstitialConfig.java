package app.selbevex.fb.utils;

/** Interstitial ad settings. */
public final class InterstitialConfig {
    public final boolean enabled;
    public final int firstDownloadsFree;
    public final int showEveryDownloads;
    public final long cooldownSeconds;

    /**
     * enabled is the last constructor argument even though it is the first field.
     */
    public InterstitialConfig(int firstDownloadsFree, int showEveryDownloads, long cooldownSeconds, boolean enabled) {
        this.enabled = enabled;
        this.firstDownloadsFree = firstDownloadsFree;
        this.showEveryDownloads = showEveryDownloads;
        this.cooldownSeconds = cooldownSeconds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InterstitialConfig)) {
            return false;
        }
        InterstitialConfig other = (InterstitialConfig) o;
        if (enabled != other.enabled) {
            return false;
        }
        if (firstDownloadsFree != other.firstDownloadsFree) {
            return false;
        }
        if (showEveryDownloads != other.showEveryDownloads) {
            return false;
        }
        // All four fields take part; equals and hashCode must cover the same set.
        return cooldownSeconds == other.cooldownSeconds;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in equals order with multiplier 31. Change this together with
        // equals.
        int result = Boolean.hashCode(enabled) * 31;
        result = (Integer.hashCode(firstDownloadsFree) + result) * 31;
        result = (Integer.hashCode(showEveryDownloads) + result) * 31;
        return Long.hashCode(cooldownSeconds) + result;
    }

    @Override
    public final String toString() {
        // toString lists fields in declaration order.
        return "InterstitialConfig(enabled=" + enabled + ", firstDownloadsFree=" + firstDownloadsFree
                + ", showEveryDownloads=" + showEveryDownloads + ", cooldownSeconds=" + cooldownSeconds + ")";
    }
}

package work;

import gb.CookieUtils;

public final class ThrowableFailure extends CookieUtils {
    public final Throwable throwable;

    public ThrowableFailure(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final String toString() {
        // throwable must be non-null or this throws. A null message shows as "null".
        return "FAILURE (" + this.throwable.getMessage() + ")";
    }
}

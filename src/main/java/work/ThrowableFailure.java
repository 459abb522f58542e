package work;

import gb.CookieUtils;

import strings.StringConcat;

public final class ThrowableFailure extends CookieUtils {
    public final Throwable throwable;

    public ThrowableFailure(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final String toString() {
        // throwable must be non-null or this throws. A null message is passed to concat as is.
        return StringConcat.concat("FAILURE (", this.throwable.getMessage(), ")");
    }
}

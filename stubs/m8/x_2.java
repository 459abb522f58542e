// Stand-in for a Google Mobile Ads (play-services-ads, not served) internal: the main-thread check.
package m8;

import android.os.Looper;

public final class x_2 {
    private x_2() {}

    public static void d(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException(message);
    }
}

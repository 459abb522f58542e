// Stand-in for a Google Mobile Ads (play-services-ads, not served) internal: the SDK's logger.
package v7;

import android.util.Log;

public final class k_2 {
    private k_2() {}

    public static void c(String message) {
        Log.d("Ads", message);
    }

    public static void k(String message, Throwable error) {
        Log.w("Ads", message, error);
    }

    public static void d(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static void g(String message) {
        Log.i("Ads", message);
    }

    public static void i(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}

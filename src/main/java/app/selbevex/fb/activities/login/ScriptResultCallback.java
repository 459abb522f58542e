package app.selbevex.fb.activities.login;

import android.webkit.ValueCallback;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Handles a JavaScript result for the login page request it was created for. */
public final class ScriptResultCallback implements ValueCallback {
    public final int requestId;
    public final SocialLoginActivity activity;
    public final String url;

    public ScriptResultCallback(int requestId, SocialLoginActivity activity, String url) {
        this.requestId = requestId;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String state = (String) value;
        // A result is dropped if a newer request replaced it, login already finished, or the
        // activity is finishing or destroyed.
        boolean current = activity.requestId == this.requestId
                && !activity.loginDone
                && !activity.isFinishing()
                && !activity.isDestroyed();
        if (!current) return;
        // Passes the request id, URL and raw script result on.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CookieCheckCoroutine(this.requestId, activity, url, state, null));
    }
}

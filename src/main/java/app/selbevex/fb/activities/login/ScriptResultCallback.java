package app.selbevex.fb.activities.login;

import android.webkit.ValueCallback;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Handles a JavaScript result for the login page request it was created for. */
public final class ScriptResultCallback implements ValueCallback {
    public final int kind;
    public final SocialLoginActivity activity;
    public final String url;

    public ScriptResultCallback(int kind, SocialLoginActivity activity, String url) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String state = (String) value;
        SocialLoginActivity owner = activity;
        // kind holds the request id. A result is dropped if a newer request replaced it, login
        // already finished, or the activity is finishing or destroyed.
        boolean current = owner.requestId == this.kind
                && !owner.loginDone
                && !owner.isFinishing()
                && !owner.isDestroyed();
        if (!current) return;
        // Passes the request id, URL and raw script result on.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CookieCheckCoroutine(this.kind, owner, url, state, null));
    }
}

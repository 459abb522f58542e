// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): the real 19.3.0 is on the class path
// but cannot start here, since FirebaseCrashlytics.getInstance() needs the default FirebaseApp and that needs the
// google-services config (google_app_id, API key, project id), which this build has none of. Logs the custom keys.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {}

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "custom key " + key + "=" + value);
    }
}

/*
 * Wraps android.util.Log with a level filter and also serves as a small int-carrying callback for
 * several interfaces. The debug, info, warning and error methods each log only when logLevel is at
 * or below their threshold (3, 4, 5, 6, matching Android's Log priorities). p passes logLevel to a
 * callback chosen by kind, and getLocalVersion reports logLevel. getInstance lazily builds one
 * shared logger at level 3.
 */
package work;

import android.content.Context;
import android.util.Log;

import callbacks.IntCallback;

import com.google.android.gms.internal.ads.cf;
import com.google.android.gms.internal.ads.jv1;
import com.google.android.gms.internal.ads.k80;
import com.google.android.gms.internal.ads.kv1;
import com.google.android.gms.internal.ads.le0;

import versioning.VersionProvider;

public final class WorkLogger implements k80, le0, VersionProvider {
    /**
     * Created on first use by getInstance under the class lock.
     */
    public static WorkLogger instance;
    /**
     * Chooses what p does. Constructors set it to 5, 7, 8 or 9, or to a value the caller gives.
     */
    public final int kind;
    /**
     * Threshold for the logging methods and the value handed out by p and getLocalVersion; stays 0
     * when the single-argument constructor is used.
     */
    public int logLevel;

    public WorkLogger(int kind) {
        this.kind = kind;
    }

    public WorkLogger(int level, int kind) {
        this.kind = kind;
        this.logLevel = level;
    }

    @Override
    public final void p(Object obj) {
        // Kind 3 expects an IntCallback. Kinds 7 and 8 call c and d on a kv1, and every other kind
        // calls b. An argument of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 3:
                ((IntCallback) obj).onValue(this.logLevel);
                return;
            case 7:
                ((kv1) obj).c(this.logLevel);
                return;
            case 8:
                ((kv1) obj).d(this.logLevel);
                return;
            default:
                ((kv1) obj).b(this.logLevel);
                return;
        }
    }

    @Override
    public final int getRemoteVersion(Context context, String name, boolean forceStaging) {
        return 0;
    }

    @Override
    public final int getLocalVersion(Context context, String name) {
        return this.logLevel;
    }

    public WorkLogger(jv1 owner, int level) {
        this.kind = 8;
        this.logLevel = level;
    }

    /**
     * Copies only the level; kind becomes 5, which p handles in its default branch.
     */
    public WorkLogger(WorkLogger workLogger) {
        this.kind = 5;
        this.logLevel = workLogger.logLevel;
    }

    public WorkLogger(jv1 owner, int level, cf first, cf second) {
        this.kind = 9;
        this.logLevel = level;
    }

    public WorkLogger(jv1 owner, int level, long value) {
        this.kind = 7;
        this.logLevel = level;
    }

    public final void debug(String tag, String msg, Throwable... throwable) {
        // E.g. at the default level 3 every method logs; at level 5 only warning and error do.
        if (logLevel <= 3) {
            // Only the first throwable is logged; any further ones are ignored.
            if (throwable.length < 1) {
                Log.d(tag, msg);
            } else {
                Log.d(tag, msg, throwable[0]);
            }
        }
    }

    public final void error(String tag, String msg, Throwable... throwable) {
        if (logLevel <= 6) {
            if (throwable.length < 1) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, throwable[0]);
            }
        }
    }

    public final void info(String tag, String msg, Throwable... throwable) {
        if (logLevel <= 4) {
            if (throwable.length < 1) {
                Log.i(tag, msg);
            } else {
                Log.i(tag, msg, throwable[0]);
            }
        }
    }

    /**
     * Maps specific logLevel values to codes: 2 to 10, 5 to 11, 29 to 12, 42 to 16, 22 to
     * 1073741824, 23 to 15, and any other value to 0.
     */
    public final int getReasonCode() {
        int level = logLevel;
        if (level != 2) {
            if (level != 5) {
                if (level != 29) {
                    if (level != 42) {
                        if (level != 22) {
                            if (level != 23) {
                                return 0;
                            }
                            return 15;
                        }
                        return 1073741824;
                    }
                    return 16;
                }
                return 12;
            }
            return 11;
        }
        return 10;
    }

    public final void warning(String tag, String msg, Throwable... throwable) {
        if (logLevel <= 5) {
            if (throwable.length < 1) {
                Log.w(tag, msg);
            } else {
                Log.w(tag, msg, throwable[0]);
            }
        }
    }

    /**
     * The first call creates the instance with level 3 and kind 0, and later calls return that
     * same object. The class lock stops two threads that call at once from each creating one.
     */
    public static synchronized WorkLogger getInstance() {
        WorkLogger WorkLogger;
        synchronized (WorkLogger.class) {
            if (instance == null) {
                instance = new WorkLogger(3, 0);
            }
            WorkLogger = instance;
        }
        return WorkLogger;
    }

    // Prefixes the tag with "WM-" and keeps at most 20 characters of the name.
    public static String createTag(String name) {
        String s1 = "WM-";
        // name must be non-null. E.g. a 25-character name is cut to its first 20 characters,
        // giving a 23-character tag, while a 19-character name is kept whole.
        return s1.length() + name.length() >= 23 ? s1.concat(name.substring(0, 23 - s1.length())) : s1.concat(name);
    }
}

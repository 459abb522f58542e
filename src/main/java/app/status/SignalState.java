/*
 * Holds a Context together with atomically updatable state: a started flag that begins false, and
 * three status references, each starting at the UNKNOWN constant of its own status type.
 */
package app.status;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SignalState {
    public final Context context;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicReference firstStatus = new AtomicReference(FirstStatus.UNKNOWN);
    public final AtomicReference secondStatus = new AtomicReference(SecondStatus.UNKNOWN);
    public final AtomicReference thirdStatus = new AtomicReference(ThirdStatus.UNKNOWN);

    public SignalState(Context context) {
        this.context = context;
    }
}

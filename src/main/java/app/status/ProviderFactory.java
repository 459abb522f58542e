/*
 * Builds a new object on every d() call, chosen by kind. Kind 0 gives a SignalState and kind 1 a
 * SignalCollector, each built from the Context returned by the source's a(). Any other kind gives
 * an r_2 built from qx.a and the source's a() result. The source must be a j10 for kinds 0 and 1
 * and an mw otherwise, or the cast throws ClassCastException.
 */
package app.status;

import android.content.Context;

import com.google.android.gms.ads.nonagon.signalgeneration.r_2;
import com.google.android.gms.internal.ads.ca1;
import com.google.android.gms.internal.ads.e8_2;
import com.google.android.gms.internal.ads.j10;
import com.google.android.gms.internal.ads.mw;
import com.google.android.gms.internal.ads.px;
import com.google.android.gms.internal.ads.qx;
import com.google.android.gms.internal.ads.vs1;

import signals.SignalCollector;

public final class ProviderFactory implements vs1 {

    public final int kind;
    public final vs1 source;

    public ProviderFactory(vs1 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object d() {
        switch (kind) {
            case 0: {
                Context context = ((j10) source).a();
                return new SignalState(context);
            }
            case 1: {
                Context context = ((j10) source).a();
                return new SignalCollector(context);
            }
            default: {
                px executor = qx.a;
                ca1.g(executor);
                e8_2 monitor = ((mw) source).a();
                return new r_2(executor, monitor);
            }
        }
    }
}

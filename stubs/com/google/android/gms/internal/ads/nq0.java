// Stand-in for a Google Mobile Ads (play-services-ads, not served) internal: the mediation listener implementation
// whose field z holds the adapter listener that AdLifecycleCallback's mediation branch calls.
package com.google.android.gms.internal.ads;

public class nq0 implements x7.j_2 {
    public Object z;
}

// Stand-in for a Google Mobile Ads (play-services-ads, not served) internal: the adapter listener; c() reports
// the ad closed, j() the ad opened.
package com.google.android.gms.internal.ads;

public class bs {
    public void c() {}

    public void j() {}
}

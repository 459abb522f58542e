// Stand-in for a Google Mobile Ads (play-services-ads, not served) mediation internal: the adapter named by
// AdLifecycleCallback's mediation branch, which only takes it as an argument.
package com.google.ads.mediation;

public abstract class AbstractAdViewAdapter {}

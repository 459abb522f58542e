// Stand-in for a Google Mobile Ads (play-services-ads, not served) internal: the mediation interstitial listener
// (MediationInterstitialListener) as AdLifecycleCallback's mediation branch names it.
package x7;

/**
 * No methods here, unlike MediationInterstitialListener, which declares ad event callbacks.
 */
public interface j_2 {}

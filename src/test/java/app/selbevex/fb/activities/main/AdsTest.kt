/*
 * Robolectric tests of when MainActivity starts the mobile ads SDK, preloads an interstitial and
 * shows Home's native ad, under held or failing consent and a first no-fill. Shadows replace the
 * UMP ConsentInformation, MobileAds.initialize and AdLoader.loadAd. Their flags and counters live
 * in companion objects, and the reflector interfaces let them call the real instrumented methods.
 * freshProcess resets those fields and InterstitialAdManager's process-wide fields before each
 * test. Because native loading passes through a background dispatcher, tests poll with waitFor,
 * which alternates main-looper idles with real sleeps, and use idleFor to move the looper clock
 * across the retry back-off.
 */
package app.selbevex.fb.activities.main

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.selbevex.fb.R
import app.selbevex.fb.activities.home.HomeFragment
import app.selbevex.fb.utils.InterstitialAdManager
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /** A first install: no stored consent; the update is held for the test to answer, or fails. */
    @Implements(ConsentInformation::class)
    class HeldConsent {
        /**
         * On failure, the error is posted to the main looper and arrives only when the test idles.
         * Otherwise the success listener is kept in answer and runs only when the test calls it. A
         * later request, such as after recreate, replaces the kept listener.
         */
        @Implementation
        fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener) {
            if (fail) Handler(Looper.getMainLooper()).post { onFailure.onConsentInfoUpdateFailure(FormError(2, "offline")) }
            else answer = onSuccess
        }

        /**
         * The result follows the consented flag, which a test sets before answering the held
         * update.
         */
        @Implementation fun canRequestAds() = consented

        companion object {
            /**
             * Companion fields are static, so they outlive one activity and carry between tests
             * until freshProcess resets them.
             */
            var fail = false; var consented = false
            var answer: ConsentInformation.OnConsentInfoUpdateSuccessListener? = null
        }
    }

    /** Counts each ad SDK start, then lets the stand-in do it. */
    @Implements(MobileAds::class)
    class CountedMobileAds {
        companion object {
            var starts = 0

            @JvmStatic @Implementation
            fun initialize(context: Context, listener: OnInitializationCompleteListener) {
                // Counted before delegating, so every call is counted, including repeats.
                starts++
                reflector(MobileAdsCalls::class.java).initialize(context, listener)
            }
        }
    }

    /** The first native ad request gets no fill; later ones load as the stand-in does. */
    @Implements(AdLoader::class)
    class NoFillFirst {
        /**
         * The shadowed AdLoader instance, used to read its listener and to call its real loadAd.
         */
        @RealObject lateinit var loader: AdLoader

        @Implementation
        fun loadAd(request: AdRequest) {
            // The pre-increment makes the first call see 1 and fall through to the no-fill path;
            // the second sees 2 and delegates to the real loader.
            if (++loads > 1) return reflector(AdLoaderCalls::class.java, loader).loadAd(request)
            // The loader's listener is read by reflection from its field named adListener.
            val listener = ReflectionHelpers.getField<AdListener>(loader, "adListener")
            // The failure is posted rather than called inline, so it arrives asynchronously and
            // only when the main looper is idled.
            Handler(Looper.getMainLooper()).post { listener.onAdFailedToLoad(LoadAdError(3, "No fill.", "com.google.android.gms.ads")) }
        }

        companion object { var loads = 0 }
    }

    @ForType(MobileAds::class)
    interface MobileAdsCalls { @Static @Direct fun initialize(context: Context, listener: OnInitializationCompleteListener) }

    @ForType(AdLoader::class)
    interface AdLoaderCalls { @Direct fun loadAd(request: AdRequest) }

    @Before
    fun freshProcess() {
        // The ad SDK state lives as long as the process; each test is a new one.
        InterstitialAdManager.sdkInitialized = false; InterstitialAdManager.initializing = false
        InterstitialAdManager.loading = false; InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.nativeAdCache.clear(); InterstitialAdManager.lastFailureTimes.clear()
        // Without this reset, a consent listener or flag from one test would answer or gate the
        // next.
        HeldConsent.fail = false; HeldConsent.consented = false; HeldConsent.answer = null
        CountedMobileAds.starts = 0
        NoFillFirst.loads = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The native ad load hops through a background dispatcher before it reaches the main thread.
    private fun waitFor(what: String, done: () -> Boolean) {
        // A real-time limit of ten seconds, since the background dispatcher advances on wall time,
        // not the looper clock.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle()
            // idle only runs the main looper; the sleep gives the background thread real time to
            // post its result.
            Thread.sleep(20)
        }
    }

    private fun home(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
    private fun adView(activity: MainActivity) = home(activity).requireView().findViewById<TemplateView>(R.id.native_ad_home)
    /**
     * An ad counts as shown only when the template is visible and its first child's text contains
     * "Test ad".
     */
    private fun adShown(activity: MainActivity) = adView(activity).visibility == View.VISIBLE &&
        "Test ad" in (adView(activity).getChildAt(0) as TextView).text

    @Test
    @Config(shadows = [HeldConsent::class, CountedMobileAds::class],
        instrumentedPackages = ["com.google.android.ump", "com.google.android.gms.ads"])
    fun adsStartOnceOnlyAfterConsentIsAnswered() {
        // First start: the consent update fails and no consent is stored, so no ad starts.
        HeldConsent.fail = true
        // setup runs create through resume; the posted consent failure runs on the following idle.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertEquals(0, CountedMobileAds.starts)
        assertEquals(null, InterstitialAdManager.interstitialAd)

        // Recreated with the update unanswered: still nothing.
        HeldConsent.fail = false
        // With fail cleared, the recreated activity's consent request is held in answer instead of
        // failing.
        controller.recreate()
        idle()
        assertEquals(0, CountedMobileAds.starts)
        assertEquals(null, InterstitialAdManager.interstitialAd)
        assertEquals(View.GONE, adView(controller.get()).visibility)

        // Consent given: the SDK starts, one interstitial preloads, and Home's native ad shows.
        HeldConsent.consented = true
        // This answers the recreated activity's request, the only one still waiting.
        HeldConsent.answer!!.onConsentInfoUpdateSuccess()
        idle()
        assertEquals(1, CountedMobileAds.starts)
        // The !! fails the test if no interstitial was preloaded after consent.
        val interstitial = InterstitialAdManager.interstitialAd!!
        waitFor("Home's native ad") { adShown(controller.get()) }

        // With consent stored, a recreated screen runs the ads without starting the SDK again.
        controller.recreate()
        waitFor("Home's native ad after recreation") { adShown(controller.get()) }
        // A second start would raise the count to 2; the SDK start persists across activity
        // recreation.
        assertEquals(1, CountedMobileAds.starts)
        // still the one preloaded interstitial: none was loaded in its place
        assertEquals(interstitial, InterstitialAdManager.interstitialAd)
    }

    @Test
    @Config(shadows = [NoFillFirst::class], instrumentedPackages = ["com.google.android.gms.ads"])
    fun homeNativeAdRetriesAfterNoFillAndTheDismissedCardStaysHidden() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val view = home(activity).requireView()
        val card = view.findViewById<View>(R.id.card_multi_platform_announcement)
        val howToUse = view.findViewById<View>(R.id.ll_how_to_use)
        assertEquals(View.VISIBLE, card.visibility)
        // Dismissing the announcement card hides it at once; a later start must keep it hidden.
        view.findViewById<View>(R.id.btn_dismiss_multi_platform).performClick()
        assertEquals(View.GONE, card.visibility)

        // No fill: nothing shows, and the next request waits out the five-minute back-off.
        waitFor("the first request") { NoFillFirst.loads == 1 }
        idle()
        // The looper clock moves 299 seconds, one short of the five-minute back-off, so no second
        // request is made yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299))
        assertEquals(1, NoFillFirst.loads)
        assertEquals(View.GONE, adView(activity).visibility)
        // The how-to-use section stays visible while no native ad is shown, and is hidden once one
        // is.
        assertEquals(View.VISIBLE, howToUse.visibility)
        // The last second reaches 300 seconds, and the retried request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the retried ad") { adShown(activity) }
        assertEquals(2, NoFillFirst.loads)
        assertEquals(View.GONE, howToUse.visibility)

        // Back on Home from another tab, the loaded ad is shown again without a new request.
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Switching tabs and back tests that Home reuses the already loaded ad rather than
        // requesting again.
        nav.selectedItemId = R.id.navigation_download
        idle()
        nav.selectedItemId = R.id.navigation_home
        idle()
        Thread.sleep(300) // a new request would first pass through the background dispatcher
        idle()
        assertEquals(2, NoFillFirst.loads)
        assertEquals(true, adShown(activity))

        // The next start keeps the dismissed card hidden.
        controller.pause().stop().destroy()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, home(next).requireView().findViewById<View>(R.id.card_multi_platform_announcement).visibility)
        waitFor("the next start's ad") { adShown(next) }
    }
}

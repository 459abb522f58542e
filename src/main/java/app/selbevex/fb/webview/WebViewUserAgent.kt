package app.selbevex.fb.webview

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.webkit.UserAgentMetadata
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONObject

object WebViewUserAgent {

    /**
     * Volatile, so a version cached on one thread is seen by the others. Two threads may both read
     * the UA, which only repeats work.
     */
    @Volatile
    var cachedChromeVersion: String? = null

    /**
     * Configure [webView]'s [WebSettings] to emulate Chrome.
     *
     * @param webView    the [WebView] to configure
     * @param desktop    true → Linux Chrome desktop UA; false → Android mobile UA
     * @param noImages   true → disable automatic image loading (low-data mode)
     */
    fun applySettings(webView: WebView, desktop: Boolean, noImages: Boolean) {
        val settings = webView.settings

        val fullVersion = getChromeVersion(webView.context)
        // Example: "120.0.6099.43" gives major "120".
        val majorVersion = fullVersion.substringBefore('.')

        // Current UA metadata, read before the UA string is changed
        val metadata: UserAgentMetadata? =
            if (WebViewFeature.isFeatureSupported(WebViewFeature.USER_AGENT_METADATA)) WebSettingsCompat.getUserAgentMetadata(settings) else null

        // Core: always on
        settings.javaScriptEnabled  = true
        settings.domStorageEnabled  = true

        // Chrome UA string
        val ver = getChromeVersion(webView.context).substringBefore('.')
        // Only the major version is exposed, with the rest reported as zeros, e.g.
        // Chrome/120.0.0.0.
        settings.userAgentString = if (desktop) {
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/" +
                    ver + ".0.0.0 Safari/537.36"
        } else {
            "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/" +
                    ver + ".0.0.0 Mobile Safari/537.36"
        }

        // Viewport / zoom
        settings.useWideViewPort    = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        // Low-data: block images + require user gesture for media
        if (noImages) {
            settings.loadsImagesAutomatically      = false
            settings.setBlockNetworkImage(true)
            settings.setMediaPlaybackRequiresUserGesture(true)
        }

        // UA metadata: Chrome brands first, then the remaining non-Chrome brands
        if (metadata != null) {
            // These brands are dropped from the current list, so the WebView brand never appears
            // and the Chrome brands are not duplicated.
            val excludedBrands = setOf("Android WebView", "Chromium", "Google Chrome")
            val otherBrands = ArrayList<UserAgentMetadata.BrandVersion>()
            for (brand in metadata.brandVersionList) {
                if (!excludedBrands.contains(brand.brand)) otherBrands.add(brand)
            }
            val chromeBrands = listOf("Google Chrome", "Chromium").map { brandVersion(it, majorVersion, fullVersion) }
            // Chrome brands come first. Each carries the same major and full version as the UA
            // string.
            val brandVersions = chromeBrands + otherBrands

            var platformVersion: String? = metadata.platformVersion
            var architecture: String? = metadata.architecture
            var model: String? = metadata.model
            var bitness = metadata.bitness
            var wow64 = metadata.isWow64
            val platform = if (desktop) "Linux" else "Android"
            val mobile = !desktop
            // Desktop mode replaces the device values with fixed desktop values so the metadata
            // matches the Linux UA string.
            if (desktop) {
                platformVersion = "6.0.0"
                architecture = "x86"
                model = ""
                bitness = 64
                wow64 = false
            }

            WebSettingsCompat.setUserAgentMetadata(
                settings,
                UserAgentMetadata.Builder()
                    .setBrandVersionList(brandVersions)
                    .setFullVersion(fullVersion)
                    .setPlatform(platform)
                    .setPlatformVersion(platformVersion)
                    .setArchitecture(architecture)
                    .setModel(model)
                    .setMobile(mobile)
                    .setBitness(bitness)
                    .setWow64(wow64)
                    .build()
            )
        }

        // An empty allow list means no origin gets the X-Requested-With header.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST)) {
            WebSettingsCompat.setRequestedWithHeaderOriginAllowList(settings, emptySet<String>())
        }

        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            // Inject the compat script with the platform placeholder filled in
            val targetPlatform = when {
                desktop -> "Linux x86_64"
                // Other arm ABIs and all x86 devices get null, which leaves the platform as JS
                // null.
                Build.SUPPORTED_ABIS.firstOrNull() == "arm64-v8a" -> "Linux armv81"
                else -> null
            }
            
            val scriptStr = webView.context.assets.open("webview/chrome_compat.js").bufferedReader().use { it.readText() }
            // JSONObject.quote yields a valid quoted JS string. Without a platform, the bare
            // literal null is inserted.
            val platformJsVal = targetPlatform?.let { JSONObject.quote(it) } ?: "null"
            val finalScript = scriptStr.replace("__CHROME_PLATFORM__", platformJsVal)
            
            // The "*" rule makes the script run in every origin.
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                finalScript,
                setOf("*")
            )
        }
    }

    /**
     * Applies settings with a mobile UA; images are blocked unless [flags] has the 4 bit set.
     */
    fun applySettingsWithDefaults(webView: WebView, flags: Int) {
        // Example: flags 4 or 5 load images, while flags 0 or 1 block them.
        applySettings(webView, false, flags and 4 == 0)
    }

    /**
     * Returns the Chrome version embedded in the default WebSettings UA string.
     * Falls back to a hardcoded version if it can't be read.
     */
    fun getChromeVersion(context: Context): String {
        // Only a version actually read is cached. The fallback is not cached, so each later call
        // tries again.
        cachedChromeVersion?.let { return it }
        
        // Any failure reading the default UA, or a UA without a Chrome/ token, yields null.
        val extracted = runCatching {
            val defaultUserAgent = WebSettings.getDefaultUserAgent(context.applicationContext)
            val regex = "Chrome/([\\d.]+)".toRegex()
            regex.find(defaultUserAgent)?.groupValues?.get(1)
        }.getOrNull()
        
        val ver = extracted ?: "143.0.0.0"
        if (extracted != null) {
            cachedChromeVersion = ver
        }
        return ver
    }

    // ─── private helpers ──────────────────────────────────────────────────────

    /** Builds a brand/version entry; the builder rejects blank values. */
    private fun brandVersion(brand: String, majorVersion: String, fullVersion: String): UserAgentMetadata.BrandVersion =
        UserAgentMetadata.BrandVersion.Builder()
            .setBrand(brand)
            .setMajorVersion(majorVersion)
            .setFullVersion(fullVersion)
            .build()
}

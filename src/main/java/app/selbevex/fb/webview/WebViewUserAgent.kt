package app.selbevex.fb.webview

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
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
        val s = webView.settings

        val fullVersion = getChromeVersion(webView.context)
        // Example: "120.0.6099.43" gives major "120".
        val majorVersion = fullVersion.substringBefore('.')

        // Current UA metadata, read before the UA string is changed
        val metadata: j4.c_2? = if (ce.b_2.p("USER_AGENT_METADATA")) readUserAgentMetadata(s) else null

        // Core: always on
        s.javaScriptEnabled  = true
        s.domStorageEnabled  = true

        // Chrome UA string
        val ver = getChromeVersion(webView.context).substringBefore('.')
        // Only the major version is exposed, with the rest reported as zeros, e.g.
        // Chrome/120.0.0.0.
        s.userAgentString = if (desktop) {
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/" +
                    ver + ".0.0.0 Safari/537.36"
        } else {
            "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/" +
                    ver + ".0.0.0 Mobile Safari/537.36"
        }

        // Viewport / zoom
        s.useWideViewPort    = true
        s.loadWithOverviewMode = true
        s.setSupportZoom(true)
        s.builtInZoomControls = true
        s.displayZoomControls = false

        // Low-data: block images + require user gesture for media
        if (noImages) {
            s.loadsImagesAutomatically      = false
            s.setBlockNetworkImage(true)
            s.setMediaPlaybackRequiresUserGesture(true)
        }

        // UA metadata: Chrome brands first, then the remaining non-Chrome brands
        if (metadata != null) {
            // These brands are dropped from the current list, so the WebView brand never appears
            // and the Chrome brands are not duplicated.
            val excludedBrands = setOf("Android WebView", "Chromium", "Google Chrome")
            val otherBrands = ArrayList<j4.b_2>()
            for (item in metadata.a) {
                val brand = item as j4.b_2
                if (!excludedBrands.contains(brand.a)) otherBrands.add(brand)
            }
            val chromeBrands = listOf("Google Chrome", "Chromium").map { brandVersion(it, majorVersion, fullVersion) }
            // Chrome brands come first. Each carries the same major and full version as the UA
            // string.
            val brandVersions = chromeBrands + otherBrands

            var platformVersion: String? = metadata.d
            var architecture: String? = metadata.e
            var model: String? = metadata.f
            var bitness = metadata.h
            var wow64 = metadata.i
            require(!fullVersion.isTrimmedEmpty()) { "Full version should not be blank." }
            val platform = if (desktop) "Linux" else "Android"
            require(!platform.isTrimmedEmpty()) { "Platform should not be blank." }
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

            if (!k4.l_2.g.b()) throw k4.l_2.a()
            val boundary = j4.d_2.a(s).z as WebSettingsBoundaryInterface
            val map = HashMap<String, Any?>()
            // An empty brand list is sent as null, not as an empty array.
            val brandArray = if (brandVersions.isEmpty()) {
                null
            } else {
                // Each entry is brand, major version and full version, in the order brandVersion
                // takes them.
                Array(brandVersions.size) { i ->
                    arrayOf(brandVersions[i].a, brandVersions[i].b, brandVersions[i].c)
                }
            }
            map["BRAND_VERSION_LIST"] = brandArray
            map["FULL_VERSION"] = fullVersion
            map["PLATFORM"] = platform
            map["PLATFORM_VERSION"] = platformVersion
            map["ARCHITECTURE"] = architecture
            map["MODEL"] = model
            map["MOBILE"] = mobile
            map["BITNESS"] = bitness
            map["WOW64"] = wow64
            boundary.setUserAgentMetadataFromMap(map)
        }

        // An empty allow list means no origin gets the X-Requested-With header.
        if (ce.b_2.p("REQUESTED_WITH_HEADER_ALLOW_LIST")) {
            if (!k4.l_2.f.b()) throw k4.l_2.a()
            (j4.d_2.a(s).z as WebSettingsBoundaryInterface)
                .setRequestedWithHeaderOriginAllowList(emptySet<String>())
        }

        if (ce.b_2.p("DOCUMENT_START_SCRIPT")) {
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
            j4.f_2.a(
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
            val webSettings = WebSettings.getDefaultUserAgent(context.applicationContext)
            val regex = "Chrome/([\\d.]+)".toRegex()
            regex.find(webSettings)?.groupValues?.get(1)
        }.getOrNull()
        
        val ver = extracted ?: "143.0.0.0"
        if (extracted != null) {
            cachedChromeVersion = ver
        }
        return ver
    }

    // ─── private helpers ──────────────────────────────────────────────────────

    /** Reads the WebView's current UA metadata from its settings. */
    private fun readUserAgentMetadata(settings: WebSettings): j4.c_2 {
        if (!k4.l_2.g.b()) throw k4.l_2.a()
        val metadataMap = (j4.d_2.a(settings).z as WebSettingsBoundaryInterface).userAgentMetadataMap
        val brandVersions = ArrayList<j4.b_2>()
        val brandArray = metadataMap["BRAND_VERSION_LIST"]
        if (brandArray != null) {
            // Every entry must hold at least three strings: brand, major version and full version.
            for (entry in brandArray as Array<Array<String>>) {
                brandVersions.add(brandVersion(entry[0], entry[1], entry[2]))
            }
        }
        val fullVersion = metadataMap["FULL_VERSION"] as String?
        if (fullVersion != null) {
            require(!fullVersion.isTrimmedEmpty()) { "Full version should not be blank." }
        }
        val platform = metadataMap["PLATFORM"] as String?
        if (platform != null) {
            require(!platform.isTrimmedEmpty()) { "Platform should not be blank." }
        }
        // Missing MOBILE, BITNESS and WOW64 default to true, 0 and false.
        return j4.c_2(
            brandVersions,
            fullVersion,
            platform,
            metadataMap["PLATFORM_VERSION"] as String?,
            metadataMap["ARCHITECTURE"] as String?,
            metadataMap["MODEL"] as String?,
            metadataMap["MOBILE"] as Boolean? ?: true,
            metadataMap["BITNESS"] as Int? ?: 0,
            metadataMap["WOW64"] as Boolean? ?: false,
        )
    }

    /** Builds a validated brand/version entry. */
    private fun brandVersion(brand: String, majorVersion: String, fullVersion: String): j4.b_2 {
        // Blank means nothing is left after trimming chars up to ' '. For example, "\t " is
        // rejected.
        require(!brand.isTrimmedEmpty()) { "Brand should not be blank." }
        require(!majorVersion.isTrimmedEmpty()) { "MajorVersion should not be blank." }
        require(!fullVersion.isTrimmedEmpty()) { "FullVersion should not be blank." }
        check(!brand.isTrimmedEmpty() && !majorVersion.isTrimmedEmpty() && !fullVersion.isTrimmedEmpty()) {
            "Brand name, major version and full version should not be null or blank."
        }
        return j4.b_2(brand, majorVersion, fullVersion)
    }

    // Blank check with java.lang.String.trim() semantics
    private fun String.isTrimmedEmpty(): Boolean = trim { it <= ' ' }.isEmpty()
}

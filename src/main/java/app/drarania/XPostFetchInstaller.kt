package app.drarania

import android.webkit.WebView
import app.network.HookTarget
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.scroll.DispatchFunction
import app.selbevex.fb.activities.library.LibraryController
import app.selbevex.fb.webview.WebSession
import ab.CallbackDispatcher
import com.google.android.gms.internal.measurement.og
import features.FeatureFlags
import kotlin.jvm.internal.Ref
import webcompat.WebBridge

/**
 * Results reach the caller only through the two Ref holders.
 */
internal class XPostFetchInstaller(
    private val installed: Ref.BooleanRef,
    private val bridgeSession: Ref.ObjectRef<LibraryController?>,
    private val link: String,
) : (WebView, WebSession) -> Unit {
    override fun invoke(
        browser: WebView,
        session: WebSession,
    ) {
        // Both WebView features are required; without either one nothing is installed and
        // installed stays false.
        if (!FeatureFlags.isSupported("DOCUMENT_START_SCRIPT") ||
            !FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")
        ) {
            return
        }

        val bridge = NetworkHookBridge(DispatchFunction(session, 10, link))
        WebBridge.addMessageListener(
            browser,
            "XPostFetchBridge",
            og.y("https://x.com", "https://twitter.com"),
            CallbackDispatcher(26, bridge),
        )
        // The listener is registered before the document-start script, because the script returns
        // early when window.XPostFetchBridge is absent.
        installed.element = true
        val scriptHandler =
            WebBridge.addDocumentStartScript(
                browser,
                XPostParser.bridgeScript,
                og.y("https://x.com", "https://twitter.com"),
            )
        bridgeSession.element = LibraryController(scriptHandler, 3)
        NetworkHookInjector.install(browser, HookTarget.X)
    }
}

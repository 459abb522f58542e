/*
 * Runs one deferred action picked by type: cases 0 to 2 script or schedule work on a fragment's
 * WebView, and case 3 builds a map from suggested name to element index for a serial descriptor.
 * Any other type returns the first match of the Regex target in the CharSequence arg, or null when
 * nothing matches. Target and arg are cast separately in each case, so every type must come with
 * matching argument types.
 */
package app.scroll

import android.webkit.WebView
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.library.InstagramSavedFragment
import app.selbevex.fb.activities.library.DeferredAction
import app.selbevex.fb.activities.library.XTimelineFragment
import callbacks.ActionCallback
import errors.NamingException
import androidx.fragment.app.Fragment
import app.network.HookTarget
import app.network.NetworkHookInjector
import app.json.codec.JsonCodec
import app.json.codec.SuggestedNames
import naming.Checker
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

class ComputeTask(val target: Any?, val type: Int, val arg: Any?) : ActionCallback {

    /**
     * Puts the fragment in target and the WebView in arg, which is the layout cases 0 to 2 cast
     * to, while letting callers pass the WebView first.
     */
    constructor(webView: WebView, fragment: Fragment, type: Int) : this(fragment, type, webView)

    override fun compute(): Any? {


        when (type) {
            0 -> {
                val fragment = this.target as FbFragment
                val webView = arg as WebView
                // Bails out when the fragment has moved to another WebView or disallows loading,
                // so the outer HTML is never read from a view it no longer uses.
                if (fragment.webView !== webView || !fragment.isLoadAllowed()) return Unit
                // The generation and URL are captured now, before the asynchronous script returns,
                // and are handed to PageInspectionCallback together with the fragment and view.
                val generation = fragment.loadGeneration
                val pageUrl = webView.getUrl()
                webView.evaluateJavascript(
                    "(function() { return document.documentElement.outerHTML; })();",
                    PageInspectionCallback(fragment, webView, pageUrl, generation)
                )
                return Unit

            }

            1 -> {
                val webView = arg as WebView
                val fragment = target as InstagramSavedFragment
                NetworkHookInjector.inject(webView, HookTarget.INSTAGRAM)
                val pageState = fragment.pageState
                val pollAction = fragment.pollAction
                val handler = fragment.handler
                if (!pageState.loaded)
                    handler.postDelayed(DeferredAction(fragment, 3), 150)
                if (!fragment.profileFallback && !fragment.pageState.loaded) {
                    // Removing any pending pollAction before posting it again keeps at most one
                    // copy queued from this path, and this happens only when no profile fallback
                    // is active.
                    handler.removeCallbacks(pollAction)
                    handler.post(pollAction)
                }
                return Unit

            }

            2 -> {
                val webView = arg as WebView
                val fragment = target as XTimelineFragment
                NetworkHookInjector.inject(webView, HookTarget.X)
                if (fragment.awaitingPage) fragment.handler.post(fragment.resumeRunnable)
                return Unit

            }

            3 -> {
                val enums: SerialDescriptor = target as SerialDescriptor
                val it: JsonCodec = this.arg as JsonCodec
                var mutableB = mutableMapOf<String,Int>()

                Checker.check(enums, it)
                val pos: Int = enums.elementsCount
                // The range is built from elementsCount before the loop variable of the same name
                // shadows it.
                for (pos in 0 until pos) {
                    val indexNames = mutableListOf<Annotation>()
                    for (i in enums.getElementAnnotations(pos)) {
                        if (i is SuggestedNames) {
                            indexNames.add(i)
                        }
                    }
                    // An element with zero SuggestedNames annotations, or with several, adds no
                    // names.
                    val r: SuggestedNames? =
                        if (indexNames.size == 1) indexNames[0] as SuggestedNames else null
                    if (r !=null) {
                        val names = r.names
                        if (names != null) {
                            for (name in names){
                                val enumOrProperty = if (enums.kind == SerialKind.ENUM) "enum value" else "property"
                                // Each name may belong to only one element, and a repeat throws,
                                // even within the same element. For example, element 0 suggesting
                                // a and b, then element 1 suggesting b, throws on b and names
                                // elements 1 and 0. Element 0 suggesting x and element 1
                                // suggesting y gives {x=0, y=1}.
                                if (mutableB.containsKey(name)) {
                                    throw NamingException("The suggested name '" + name + "' for " + enumOrProperty + " " + enums.getElementName(pos) + " is already one of the names for " + enumOrProperty + " " + enums.getElementName(mutableB.getValue(name)) + " in " + enums)
                                }
                                mutableB[name] = pos
                            }
                        }


                    }
                }
                // When no element suggested any name, the shared emptyMap() is returned instead of
                // the mutable map.
                return when (mutableB.isEmpty()) {
                    true -> emptyMap()
                    else -> mutableB

                }

            }

            else -> return (target as Regex).find(arg as CharSequence, 0)
        }
    }
}

/*
 * Handles the JSON string that a page inspection on the Facebook login WebView returns, and
 * decides whether to wait, redirect or finish. Stale or early results are dropped by checking
 * requestId and the activity's lifecycle and loading flags. A ready Facebook page then goes one of
 * three ways. A data response is redirected once to the login URL. A blocked page drops the saved
 * cookies. A page with a session cookie first loads the return URL, and on the next ready result
 * it saves the cookies and finishes with RESULT_OK.
 */
package app.selbevex.fb.activities.login

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.widget.Toast
import app.selbevex.fb.R
import app.selbevex.fb.webview.FacebookLoginChecker
import org.json.JSONObject
import gb.CookieUtils
import platforms.Platform

class FacebookLoginCallback(
    private val requestId: Int,
    private val activity: LoginActivity,
    private val accountAction: Boolean,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // A result tagged with an older requestId belongs to a page that has since been replaced,
        // so it is ignored without touching any flag.
        if (requestId != activity.requestId || activity.isFinishing || activity.isDestroyed) return
        activity.finishRequested = false
        if (!activity.resumed || activity.mainFrameLoading) return

        val result = try {
            // A null value becomes the text null, which JSONObject rejects, so missing and
            // malformed results both end up as null here and fail the ready check below.
            JSONObject(value ?: "null")
        } catch (_: Exception) {
            null
        }
        val url = result?.optString("url").orEmpty()
        if (
            result?.optBoolean("ready") != true ||
            activity.mainFrameFailed ||
            !FacebookLoginChecker.isFacebookUrl(url)
        ) {
            if (accountAction) {
                Toast.makeText(
                    activity,
                    R.string.facebook_action_incomplete,
                    Toast.LENGTH_SHORT,
                ).show()
            }
            return
        }

        if (result.optBoolean("isDataResponse")) {
            // redirectedDataResponse allows only one redirect per activity; a second data response
            // only reports the action as incomplete.
            if (!activity.redirectedDataResponse) {
                activity.redirectedDataResponse = true
                activity.mainFrameLoading = true
                activity.webView.loadUrl(FacebookLoginChecker.buildLoginUrl(null, activity.returnUrl))
            } else if (accountAction) {
                Toast.makeText(
                    activity,
                    R.string.facebook_action_incomplete,
                    Toast.LENGTH_SHORT,
                ).show()
            }
            return
        }
        if (FacebookLoginChecker.isBlockedPage(result)) {
            // The stored cookie string is removed on any blocked page, before deciding whether the
            // account action can still go on.
            activity.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                .edit()
                .remove("cookies")
                .apply()
            if (accountAction && activity.intent.getBooleanExtra("facebook_account_action", false) &&
                CookieUtils.hasSessionCookie(
                    Platform.FACEBOOK,
                    CookieManager.getInstance().getCookie(url).orEmpty(),
                )
            ) {
                activity.targetRequested = true
                activity.mainFrameLoading = true
                activity.webView.loadUrl(activity.returnUrl)
            } else if (accountAction) {
                Toast.makeText(
                    activity,
                    R.string.facebook_action_incomplete,
                    Toast.LENGTH_SHORT,
                ).show()
            }
            return
        }
        val cookies = CookieManager.getInstance().getCookie(url).orEmpty()
        if (CookieUtils.hasSessionCookie(Platform.FACEBOOK, cookies)) {
            // Two passes are needed. The first sees the session cookie, loads returnUrl and sets
            // mainFrameLoading, so callbacks return early at the check above while that flag is
            // set. A later ready result reaches the save below.
            if (!activity.targetRequested) {
                activity.targetRequested = true
                activity.mainFrameLoading = true
                activity.webView.loadUrl(activity.returnUrl)
                return
            }
            CookieManager.getInstance().flush()
            val prefs = activity.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
            prefs.edit().putString("cookies", cookies).apply()
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else if (accountAction) {
            Toast.makeText(
                activity,
                R.string.facebook_action_incomplete,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}

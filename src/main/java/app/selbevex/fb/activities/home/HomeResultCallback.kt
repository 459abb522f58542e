/*
 * Routes results back into HomeFragment: a shared-text bundle becomes a submitted link, and an
 * activity result reloads the current link's post. showExtractedLink picks the first supported
 * URL, fills the link field and submits it. onActivityResult calls getPost with
 * fragment.currentLink only after passing the success check selected by kind.
 */
package app.selbevex.fb.activities.home

import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import app.core.MultiTypeHandler

/**
 * The kind chosen at construction decides which result counts as success. Kind 1 only needs
 * RESULT_OK. Any other kind also needs the "social_login_success" extra. Kind 0 serves the
 * "shared_link" fragment result.
 */
class HomeResultCallback(
    private val fragment: HomeFragment,
    private val kind: Int
) : ActivityResultCallback<ActivityResult>, FragmentResultListener {

    /**
     * The request key is ignored, so every key this listener is registered for is handled the same
     * way.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) = showExtractedLink(result)

    fun showExtractedLink(bundle: Bundle) {
        // A missing "text" entry becomes empty, which finds no URL, so an empty trimmed string is
        // submitted.
        val rawSharedText = bundle.getString("text") ?: ""
        val urlMatcher = android.util.Patterns.WEB_URL.matcher(rawSharedText)
        // Stays null until a candidate resolves to a platform; the loop stops at the first such
        // match.
        var firstUrl: String? = null

        // Takes the first URL in the shared text that belongs to a supported platform
        while (urlMatcher.find()) {
            // WEB_URL can match trailing sentence punctuation. For example, "x.com/a)." trims to
            // "x.com/a" before the platform check.
            val candidate = urlMatcher.group()
                ?.trimEnd('.', ',', ')', ']', '!', '?')
                ?: continue
            if (MultiTypeHandler.resolveSocialPlatform(candidate) != null) {
                firstUrl = candidate
                break
            }
        }

        // With no supported URL, the whole trimmed text is still submitted, so the submit path
        // handles bare or unsupported links.
        val directLink = firstUrl ?: rawSharedText.trim()
        fragment.etLink.setText(directLink)
        fragment.submitLink()
    }

    override fun onActivityResult(result: ActivityResult) {
        // kind is fixed at construction, so one instance always applies the same rule.
        when (kind) {
            1 -> {
                // An empty currentLink leaves nothing to reload, so the result is ignored.
                if (result.resultCode == android.app.Activity.RESULT_OK && fragment.currentLink.isNotEmpty()) {
                    fragment.getPost(fragment.currentLink)
                }
            }

            else -> {
                // Every kind other than 1 lands here, so it needs the login-success flag as well
                // as a non-empty link.
                if (result.resultCode == android.app.Activity.RESULT_OK &&
                    result.data?.getBooleanExtra("social_login_success", false) == true &&
                    fragment.currentLink.isNotEmpty()
                ) {
                    fragment.getPost(fragment.currentLink)
                }
            }
        }
    }
}

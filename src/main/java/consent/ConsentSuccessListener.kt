/*
 * Runs after the consent info update. It asks the consent SDK to show its form if one is required,
 * and passes in a ConsentAdLoader built from the same ConsentInformation and gate. That loader is
 * the SDK's callback for when the form step ends.
 */
package consent

import android.app.Activity
import app.selbevex.fb.utils.ConsentAdLoader
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/** After the consent info update, shows the consent form if one is required, then starts the task once. */
class ConsentSuccessListener(
    private val activity: Activity,
    private val consentInformation: ConsentInformation,
    private val gate: ConsentGate,
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {

    override fun onConsentInfoUpdateSuccess() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, ConsentAdLoader(consentInformation, gate))
    }
}

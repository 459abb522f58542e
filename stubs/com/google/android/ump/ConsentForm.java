// Stand-in for the User Messaging Platform (user-messaging-platform, not served): the consent form's dismissal
// listener (no form is shown, as consent is not required).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

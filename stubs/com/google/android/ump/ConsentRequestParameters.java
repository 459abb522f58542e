// Stand-in for the User Messaging Platform (user-messaging-platform, not served): the parameters of a consent
// info update, built empty.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    /**
     * This builder has none of the SDK builder's setters.
     */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

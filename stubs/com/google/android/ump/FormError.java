// Stand-in for the User Messaging Platform (user-messaging-platform, not served): a consent error.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return message; }

    /**
     * Only INTERNAL_ERROR is defined here, while the SDK's ErrorCode has further codes.
     */
    public static final class ErrorCode {
        public static final int INTERNAL_ERROR = 1;

        private ErrorCode() {}
    }
}

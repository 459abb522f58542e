/*
 * Checks a username against a 1 to 30 character pattern of letters, digits, dots and underscores,
 * and builds a profile URL only for names that pass, returning null otherwise.
 */
package app.instagram.auth;

import kotlin.text.Regex;

public abstract class InstagramUrls {
    public static final Regex usernamePattern = new Regex("[A-Za-z0-9._]{1,30}");

    public static String buildProfileUrl(String username) {
        String validatedUsername = isValidUsername(username) ? username : null;
        if (validatedUsername != null) {
            return "https://www.instagram.com/" + validatedUsername + "/";
        }
        return null;
    }

    public static boolean isValidUsername(String username) {
        // The whole input must match, so "a b" fails, and the text "null" is refused even though
        // the pattern accepts it.
        return usernamePattern.matches(username) && !username.equals("null");
    }
}

package app.instagram.auth;

import strings.StringConcat;

import text.Matcher2;

public abstract class InstagramUrls {
    public static final Matcher2 usernamePattern = new Matcher2("[A-Za-z0-9._]{1,30}");

    public static String buildProfileUrl(String username) {
        // Returns null for an invalid name. The literal "null" also gives null, even though it
        // fits the pattern.
        String validatedUsername = isValidUsername(username) ? username : null;
        if (validatedUsername != null) {
            return StringConcat.concat("https://www.instagram.com/", validatedUsername, "/");
        }
        return null;
    }

    public static boolean isValidUsername(String username) {
        return usernamePattern.matches(username) && !username.equals("null");
    }
}

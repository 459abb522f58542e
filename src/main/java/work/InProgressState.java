/*
 * CookieUtils subclass whose only member renders it as "IN_PROGRESS".
 */
package work;

import gb.CookieUtils;

public final class InProgressState extends CookieUtils {
    @Override
    public final String toString() {
        return "IN_PROGRESS";
    }
}

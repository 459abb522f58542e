package app.build

import android.os.Build
import android.os.ext.SdkExtensions

/**
 * Compatibility shim for SDK_INT checks.
 */
object BuildCompat {
    @JvmField
    val EXTENSION_VERSION: Int

    /**
     * Also true on an R build whose preview codename sorts at or after "S".
     */
    val isAtLeastS: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            true
        } else Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isCodenameAtLeast("S")

    /**
     * Use this to check if a future SDK is at least this.
     * example: `isCodenameAtLeast("Tiramisu")`
     */
    fun isCodenameAtLeast(codeName: String): Boolean {
        // Release builds report "REL" and never match; preview codenames are compared
        // case-insensitively and alphabetically.
        val buildCodeName = Build.VERSION.CODENAME
        return ("REL" != buildCodeName
                && buildCodeName.uppercase().compareTo(codeName.uppercase()) >= 0)
    }

    // On API 30+ the extension versions are queried; the results are not kept.
    init {
        // Stays 0 whatever the queries below return.
        EXTENSION_VERSION = 0
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(30)
        }
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(33)
        }
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }
}

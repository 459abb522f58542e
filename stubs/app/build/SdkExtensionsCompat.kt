// Stand-in for androidx.core's BuildCompat API 30 helper (not public), as BuildCompat queries the SDK extension versions.
package app.build

import android.os.ext.SdkExtensions
import androidx.annotation.RequiresApi

object SdkExtensionsCompat {
    @RequiresApi(30)
    fun getExtensionVersion(extension: Int): Int = SdkExtensions.getExtensionVersion(extension)
}

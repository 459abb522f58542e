/*
 * Carries an activity's result code and optional Intent as a Parcelable. writeToParcel writes the
 * code first and then the Intent, and toString prints the two standard result codes by name.
 */
package activityresult

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelableCreator

/**
 * An object to encapsulate an Activity result: a [resultCode] and optional [data].
 */
class ActivityResult(val data: Intent?, val resultCode: Int) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // The 1 or 0 marker tells a reader whether an Intent follows, because nothing else is
        // written when the Intent is null.
        if (data != null) {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
    }

    override fun toString(): String =
        "ActivityResult{" +
            "resultCode=" + resultCode(resultCode) +
            ", data=" + data +
            '}'

    /**
     * Any other code prints as its decimal value, so a custom code 5 shows as "5".
     */
    private fun resultCode(code: Int): String {
        return when (code) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> code.toString()
        }
    }

    companion object {
        @JvmField
        @Suppress("DEPRECATION")
        val CREATOR: Parcelable.Creator<ActivityResult> = ParcelableCreator(16)

}
}

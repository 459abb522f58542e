/*
 * Holds an IntentSender, an optional fill-in Intent, and the flag mask and values used to launch
 * it, all as a Parcelable. writeToParcel writes the four fields in a fixed order, so a reader must
 * take them back in that same order.
 */
package activityresult

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelableCreator

/**
 * An object to encapsulate the parameters for launching an activity result with
 * an [IntentSender].
 */
class IntentSenderRequest(
        val intentSender: IntentSender,
        val fillInIntent: Intent?,
        val flagsMask: Int,
        val flagsValues: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        // writeParcelable accepts a null fillInIntent, so no separate presence marker is written
        // here.
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @Suppress("DEPRECATION")
        @JvmField val CREATOR: Parcelable.Creator<IntentSenderRequest> = ParcelableCreator(17)
    }

}

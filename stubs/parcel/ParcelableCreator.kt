// Stand-in for AndroidX activity's merged Parcelable.Creator (kind 16: ActivityResult, 17: IntentSenderRequest); nothing here unparcels them.
package parcel

import android.os.Parcel
import android.os.Parcelable

class ParcelableCreator<T>(val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = throw UnsupportedOperationException("kind $kind")

    override fun newArray(size: Int): Array<T?> = throw UnsupportedOperationException("kind $kind")
}

// Stand-in for the Play services request that a one-way binder call writes.
package api

import android.os.Parcel

abstract class ParcelableRequest {
    abstract fun writeToParcel(parcel: Parcel, flags: Int)
}

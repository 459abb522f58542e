// Stand-in for datatransport's package-private CctTransportBackend.
package cct

import com.google.android.datatransport.runtime.EventInternal

abstract class CctBackend {
    abstract fun decorate(event: EventInternal): EventInternal
}

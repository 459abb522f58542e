// Stand-ins for a Google Play services client and its binder proxy (interface token A, binder z), as the one-way call branch uses them.
package service

import android.os.IBinder

abstract class ServiceProxy {
    abstract val A: String
    abstract val z: IBinder
}

abstract class ServiceClient {
    abstract fun getService(): Any?
}

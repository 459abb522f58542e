// Stand-ins for Google Play services' remote call and its options (play-services-base is not served).
package remote

interface RemoteCall {
    fun accept(client: Any?, completion: Any?)
}

abstract class CallOptions

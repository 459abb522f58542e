// Stand-in for Crashlytics' native-component deferred proxy, whose component reference is private in the served library.
package callbacks

import java.util.concurrent.atomic.AtomicReference

abstract class NativeComponentProxy {
    abstract val delegate: AtomicReference<Any?>
}

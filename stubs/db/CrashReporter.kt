// Stand-in for the Crashlytics internal whose boolean flags a library branch resets.
package db

abstract class CrashReporter {
    abstract fun setFlag(key: String, value: Boolean)
}

// Stand-in for FirebaseApp as the library branches use it: checkNotDeleted() and the component runtime are private in the served library.
package sa

abstract class FirebaseApp {
    abstract val d: ComponentRuntime
    abstract fun a()

    abstract class ComponentRuntime {
        abstract fun a(type: Class<*>): Any?
    }

    companion object {
        /**
         * Always throws, even where FirebaseApp.getInstance would not.
         */
        @JvmStatic
        fun b(): FirebaseApp = throw IllegalStateException("Default FirebaseApp is not initialized in this process")
    }
}

// Stand-in for Firebase components' Component as the library branches build it: the builder's fields are private in the served library.
package xa

class Component private constructor() {
    class Builder {
        @JvmField
        var e: Int = 0

        @JvmField
        var f: Any? = null

        /**
         * Ignores the dependency, unlike Firebase's Component.Builder, which records it.
         */
        fun a(dependency: Any?): Builder = this

        fun b(): Component = Component()
    }

    companion object {
        @JvmStatic
        fun a(type: Class<*>): Builder = Builder()
    }
}

// Stand-in for Firebase components' Component as the library branches build it: the builder's fields are private in the served library.
package xa

class b_2 private constructor() {
    class Builder {
        @JvmField
        var e: Int = 0

        @JvmField
        var f: Any? = null

        fun a(dependency: Any?): Builder = this

        fun b(): b_2 = b_2()
    }

    companion object {
        @JvmStatic
        fun a(type: Class<*>): Builder = Builder()
    }
}

// Stand-in for Google Mobile Ads' flag registry (e is the singleton, c its flag reader), as the library branches read it.
package r7

class r_2 private constructor() {
    @JvmField
    val c: FlagReader = FlagReader()

    class FlagReader {
        fun a(flag: Any?): Any? = false
    }

    companion object {
        @JvmField
        val e: r_2 = r_2()
    }
}

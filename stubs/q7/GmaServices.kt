// Stand-in for Google Mobile Ads' service singleton (C) and its error reporter (h), as the library branches use them.
package q7

class j_2 private constructor() {
    @JvmField
    val h: ErrorReporter = ErrorReporter()

    class ErrorReporter {
        fun d(tag: String, error: Throwable) {
        }
    }

    companion object {
        @JvmField
        val C: j_2 = j_2()
    }
}

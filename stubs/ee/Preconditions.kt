// Stand-in for the precondition helper (checkArgument with the message first) that the emoji2 branch calls.
package ee

object b_2 {
    @JvmStatic
    fun h(message: String, expression: Boolean) {
        if (!expression) throw IllegalArgumentException(message)
    }
}

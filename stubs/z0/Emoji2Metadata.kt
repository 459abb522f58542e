// Stand-ins for emoji2's MetadataRepo node and EmojiMetadata, whose constructors and item access are not public in the served library.
package z0

import a1.c_2

class n_2(defaultChildrenSize: Int) {
    fun a(metadata: q_2, start: Int, end: Int) {
    }
}

class q_2(repo: Any?, index: Int) {
    fun b(): c_2 = throw UnsupportedOperationException("emoji2 metadata is not part of this build")
}

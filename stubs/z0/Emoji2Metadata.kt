// Stand-ins for emoji2's MetadataRepo node and EmojiMetadata, whose constructors and item access are not public in the served library.
package z0

import a1.MetadataItem

class MetadataRepoNode(defaultChildrenSize: Int) {
    /**
     * Empty body, unlike emoji2's MetadataRepo node, which stores the metadata in its trie.
     */
    fun a(metadata: EmojiMetadata, start: Int, end: Int) {
    }
}

class EmojiMetadata(repo: Any?, index: Int) {
    fun b(): MetadataItem = throw UnsupportedOperationException("emoji2 metadata is not part of this build")
}

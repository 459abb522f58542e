// Stand-in for a merged kotlinx-serialization-json holder (kind 14: the descriptor schema cache), as JsonCodec creates it.
package app.common

class MultiAdapter(val kind: Int)

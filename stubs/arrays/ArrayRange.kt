// Stand-in for Glide's ByteBufferUtil.SafeArray (package-private in the served Glide): an array with offset and limit.
package arrays

class ArrayRange(@JvmField val array: Any, @JvmField val offset: Int, @JvmField val limit: Int)

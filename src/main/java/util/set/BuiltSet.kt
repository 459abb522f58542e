/*
 * Implements a set whose storage and rules all live in the OpenOriginalListener it wraps. Reads
 * delegate straight to it, while each mutator runs the backing's mutability check before changing
 * anything. build() freezes the backing and returns the shared EMPTY set when nothing was added,
 * and only a built set can be serialized, through a proxy.
 */
package util.set

import collections.AbstractSetBase
import java.io.NotSerializableException
import java.io.Serializable

class BuiltSet(private val backing: OpenOriginalListener) : AbstractSetBase(0), Serializable {

  companion object {

    @JvmField
    val EMPTY = BuiltSet(OpenOriginalListener.EMPTY)
  }

  /**
   * Serialization writes a SerializationProxy in place of this set, and only after build().
   */
  private fun writeReplace(): Any {
    if (!backing.isBuilt()) throw NotSerializableException("The set cannot be serialized while it is being built.")

    return SerializationProxy(this, 1)
  }

  override val size: Int
    get() = backing.size

  /**
   * The element counts as added only when addKey returns a non-negative value.
   */
  override fun add(element: Any?): Boolean {
    return backing.addKey(element) >= 0
  }

  /**
   * The mutability check runs before the base class handles any element.
   */
  override fun addAll(elements: Collection<Any?>): Boolean {
    backing.checkIsMutable()
    return super.addAll(elements)
  }

  /**
   * After build(), an empty result is swapped for EMPTY, so callers must use the returned set.
   */
  fun build(): BuiltSet {
    backing.build()
    return if (backing.size > 0) this else EMPTY
  }

  override fun clear() {
    backing.clear()
  }

  override fun contains(element: Any?) = backing.containsKey(element)

  override fun isEmpty() = backing.isEmpty()

  override fun iterator() = SetIterator(backing, 1)

  /**
   * The backing's index of the element drives removal; a negative index means the element is
   * absent and nothing changes.
   */
  override fun remove(element: Any?): Boolean {
    val b = backing
    b.checkIsMutable()

    val n = b.indexOf(element)

    if (n < 0) return false

    b.removeAt(n)

    return true
  }

  override fun removeAll(elements: Collection<Any?>): Boolean {
    backing.checkIsMutable()
    return super.removeAll(elements)
  }

  override fun retainAll(elements: Collection<Any?>): Boolean {
    backing.checkIsMutable()
    return super.retainAll(elements)
  }
}

/*
 * Implements a Set of Any? whose storage and mutability state live entirely in a BackingMap:
 * elements are its keys. Single-element operations delegate straight to key operations. asReadOnly
 * freezes that map, after which the same instance is shared as read-only.
 */
package app.util.collections

import collections.BaseSet
import java.io.Serializable

internal class BackedSet(
    private val backing: BackingMap
) : BaseSet<Any?>(), Set<Any?>, Serializable {

    constructor() : this(BackingMap())
    constructor(initialCapacity: Int) : this(BackingMap(initialCapacity))

    override val size: Int
        get() = backing.size

    override fun add(element: Any?): Boolean {
        // A negative result from addKey counts as not added.
        return backing.addKey(element) >= 0
    }

    override fun clear() = backing.clear()

    override fun contains(element: Any?): Boolean {
        return backing.containsKey(element)
    }

    /**
     * This freezes the backing map even when it returns EMPTY, so the original set becomes
     * read-only either way. An empty set returns the shared EMPTY instance instead of itself.
     */
    fun asReadOnly(): Set<Any?> {
        backing.makeReadOnly()
        return if (size > 0) this else EMPTY
    }

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): Iterator<Any?> {
        return backing.keysIterator()
    }

    override fun remove(element: Any?): Boolean {
        return backing.removeKey(element)
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        // The bulk operations check the backing map's mutability before delegating to BaseSet's
        // bulk implementation.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    companion object {
        /**
         * This single instance over BackingMap.empty() is what asReadOnly returns for every empty
         * set.
         */
        private val EMPTY = BackedSet(BackingMap.empty())
    }
}

package app.util.collections

/**
 * Skeletal implementations of [Map.Entry] set views.
 */
public abstract class MapEntrySetBase<E : Map.Entry<*, *>> : AbstractMutableSet<E>() {
    /**
     * Final so subclasses supply only containsEntry; the generic element goes through a
     * star-projected entry check.
     */
    public final override fun contains(element: E): Boolean = checkedContains(element)

    fun checkedContains(entry: Map.Entry<*, *>) = containsEntry(entry)

    /**
     * Final so removal always goes through removeEntry, which accepts any entry regardless of its
     * key and value types.
     */
    final override fun remove(element: E): Boolean =
        removeEntry(element)

    /**
     * Checks if the specified entry is the iterable of entries of the given
     * implementor.
     *
     * @param entry The [Map.Entry] to check.
     * @return `true` if the entry is present.
     */
    abstract fun containsEntry(entry: Map.Entry<*, *>): Boolean

    /**
     * Removes the specified entry from the given implementor.
     *
     * @param entry The [Map.Entry] to remove.
     * @return True if the entry was removed, and false otherwise.
     */
    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean
}

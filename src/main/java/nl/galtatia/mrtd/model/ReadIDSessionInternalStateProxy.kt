package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * Proxy class used by internal code to access internal state data.
 */
object ReadIDSessionInternalStateProxy {
    /**
     * Get the [Map] of previously stored cached data, creating and storing a new one if none is present.
     *
     * @param session The [ReadIDSession] on which to get the cached map.
     * @param cacheKey The key for which the cached map is intended.
     *
     * @return The [Map] of cached data.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <K: Serializable, V: Serializable> getCachedMap(session: ReadIDSession, cacheKey: String): MutableMap<K, V?> {
        // A value stored under the key that is not a HashMap gets replaced with a new empty map.
        // The map's key and value types are not checked at runtime.
        return getInternalState(session, cacheKey) as? HashMap<K, V?> ?: HashMap<K, V?>().also { setInternalState(session, cacheKey, it) }
    }

    /**
     * Stores a specific piece of data in the cached map stored with the [ReadIDSession].
     *
     * @param readIDSession The session on which to store the cached data
     * @param cacheKey The cache in which to store the data.
     * @param queryKey The key identifying the data.
     * @param serializable The data to store in the cache.
     */
    fun <V: Serializable> cacheValue(readIDSession: ReadIDSession, cacheKey: String, queryKey: String, serializable: V?) {
        // The map is created and stored on the first use of a cacheKey, so values added later show
        // up through the session's internal state.
        getCachedMap<String, V>(readIDSession, cacheKey).put(queryKey, serializable)
    }

    /**
     * Retrieves a cached object stored with the [ReadIDSession].
     *
     * @param readIDSession The session from which to retrieve the cached object.
     * @param cacheKey The key used to identify the cache to fetch the data from.
     * @param queryKey The key of the item to retrieve.
     */
    fun <V: Serializable> getCachedValue(readIDSession: ReadIDSession, cacheKey: String, queryKey: String): V? {
        // A wrong V only fails when the caller uses the result, because the cast is unchecked.
        // Just asking for a value also creates an empty map for the cacheKey.
        return getCachedMap<String, V>(readIDSession, cacheKey).get(queryKey)
    }

    /**
     * Checks whether an object associated with a specific key is stored in the [ReadIDSession]'s cache.
     *
     * @param readIDSession The session whose cache to check.
     * @param cacheKey The key used to identify the cache to check for the object.
     * @param queryKey The key of the item to find in the cache.
     * @return True if the cache contains the key.
     */
    fun hasCachedValue(readIDSession: ReadIDSession, cacheKey: String, queryKey: String): Boolean {
        // Checking also creates and stores an empty map for an unused cacheKey as a side effect.
        return getCachedMap<String, Serializable>(readIDSession, cacheKey).containsKey(queryKey)
    }

    /**
     * Get the current stored internal state for a [ReadIDSession].
     *
     * @param readIDSession The session from which to get the state data.
     * @param key The key from which the state information is accessed.
     * @return Any state information for the given `key` as a [Serializable] object, or null if no state information is present.
     */
    fun getInternalState(readIDSession: ReadIDSession, key: String): Serializable? {
        // Returns null both when the key is missing and when null was stored for it.
        return readIDSession.internalState.get(key)
    }

    /**
     * Stores a specific [Serializable] object against a key in the internal state of the [ReadIDSession].
     *
     * @param readIDSession The session to store the state to.
     * @param key The key used to identify this state object
     * @param serializable The object to store in the internal state.
     */
    fun setInternalState(readIDSession: ReadIDSession, key: String, serializable: Serializable?) {
        // Overwrites any earlier value for the key, including a cache map.
        readIDSession.internalState.put(key, serializable)
    }
}

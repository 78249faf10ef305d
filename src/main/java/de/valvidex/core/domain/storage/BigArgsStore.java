package de.valvidex.core.domain.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps fragment arguments too large for a Bundle in memory; the Bundle carries only the key.
 * Data survives a recreation of its owner: a destroy right after a save keeps it.
 */
public class BigArgsStore {

    /**
     * Static, so keys stay distinct across all stores in the process. The first key is 1.
     */
    private static final AtomicLong NEXT_KEY = new AtomicLong();

    private final Map<Long, Object> data = new HashMap<>();
    private boolean saved;

    public synchronized long storeData(Object value) {
        long key = NEXT_KEY.incrementAndGet();
        data.put(key, value);
        return key;
    }

    /**
     * Reading clears the saved flag. After the owner is back, its next destroy removes the entry
     * unless it is saved again.
     */
    public synchronized Object retryData(long key) {
        saved = false;
        return data.get(key);
    }

    public synchronized void onSaveInstanceOfOwner() {
        saved = true;
    }

    /**
     * Keeps the entry only when a save came after the last read.
     */
    public synchronized void onDestroyInstanceOfOwner(long key) {
        if (!saved) {
            data.remove(key);
        }
    }
}

package de.valvidex.core.domain.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps fragment arguments too large for a Bundle in memory; the Bundle carries only the key.
 * Data survives a recreation of its owner: the owner's destroy after its own save keeps it, unless
 * the owner is finishing (that save was made while it was merely in the background).
 */
public class BigArgsStore {

    private static final AtomicLong NEXT_KEY = new AtomicLong();

    private final Map<Long, Object> data = new HashMap<>();
    private final Set<Long> saved = new HashSet<>();

    public synchronized long storeData(Object value) {
        long key = NEXT_KEY.incrementAndGet();
        data.put(key, value);
        return key;
    }

    public synchronized Object retryData(long key) {
        saved.remove(key);
        return data.get(key);
    }

    public synchronized void onSaveInstanceOfOwner(long key) {
        saved.add(key);
    }

    public synchronized void onDestroyInstanceOfOwner(long key, boolean ownerFinishing) {
        if (!saved.remove(key) || ownerFinishing) {
            data.remove(key);
        }
    }
}

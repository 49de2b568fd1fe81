package com.quatetix.mscope.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache that is safe to use from several threads.
 */
public class Cache<K, V> {
    private final Map<K, V> entries = new ConcurrentHashMap<K, V>();

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    public void put(K key, V value) {
        entries.put(key, value);
    }

    public V get(K key) {
        return entries.get(key);
    }
}

/*
 * A per-tenant key-value cache over string keys. Its default methods key values by fully qualified
 * class name, so values can be stored and looked up by type.
 */
package com.cyvonia.np.tenant.spring;

import org.springframework.util.Assert;

/**
 * 租户缓存
 * 
 */
public interface TenantCache {
    <T> T get(String key);

    default <T> T get(Class<T> type) {
        Assert.notNull(type, "'type' must not be null");
        String key = type.getName();
        return get(key);
    }

    void put(String key, Object value);

    default <T> void put(Class<? super T> key, T value) {
        if (key == null && value == null) {
            throw new IllegalArgumentException("Both 'key' and 'value' are null");
        }
        if (key != null) {
            put(key.getName(), value);
        } else {
            put(value.getClass().getName(), value);
        }
    }

    /**
     * The key is the runtime class: an ArrayList is stored under java.util.ArrayList, so a later
     * get(List.class) looks up java.util.List and misses it.
     */
    default void put(Object value) {
        Assert.notNull(value, "'value' must not be null");
        put(value.getClass().getName(), value);
    }

    void evict(String key);
}

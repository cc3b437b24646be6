/*
 * Holds a key and a value fixed at construction; the getters return those same references, and
 * either may be null.
 */
package com.Dorvadex.Shared;

/**
 * An immutable key and value.
 */
public class KeyValuePair<K, V> {
    private final K _key;
    private final V _value;

    public KeyValuePair(K key, V value) {
        _key = key;
        _value = value;
    }

    public K getKey() {
        return _key;
    }

    public V getValue() {
        return _value;
    }
}

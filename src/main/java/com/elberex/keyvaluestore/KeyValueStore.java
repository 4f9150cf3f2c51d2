package com.elberex.keyvaluestore;

/**
 * The app's store of small values. FavoritesService holds one; nothing in this project reads or
 * writes it yet.
 */
public class KeyValueStore {
}

package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide cache of scaled app icons, keyed by package name.
 */
public class Cache {
    private static Cache instance;
    private final LruCache<String, Bitmap> lru = new LruCache<>(256);

    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    public LruCache<String, Bitmap> getLru() {
        return lru;
    }
}

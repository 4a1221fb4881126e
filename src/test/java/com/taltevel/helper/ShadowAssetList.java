/*
 * Hooks AssetManager's native folder listing under Robolectric on API 34 and up: it takes the
 * parent shadow's nativeList result, trims each path to its first segment, and drops repeats.
 */
package com.taltevel.helper;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Robolectric lists every file below an asset folder ("sub/b.txt"); Android lists only the
 * folder's own entries ("sub"). This shadow gives Android's listing and changes nothing else.
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            // A missing folder's null is passed on unchanged rather than becoming an empty array.
            return null;
        }
        LinkedHashSet<String> own = new LinkedHashSet<>();
        for (String name : all) {
            // "a.txt", "sub/b.txt", "sub/c.txt" become "a.txt", "sub", "sub"; the LinkedHashSet
            // keeps one "sub" and first-seen order.
            own.add(name.split("/")[0]);
        }
        return own.toArray(new String[0]);
    }
}

/*
 * Process-wide cache from asset path to Typeface. Lookups and loads happen while holding the map's
 * lock, so concurrent callers load each path at most once.
 */
package ru.pelraro.uikit.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the assets once and keeps them for the life of the process, since every
 * createFromAsset call reads and parses the font file again.
 */
public class TypeFaceUtil {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypeFaceUtil() {
    }

    /**
     * @param assetPath path inside the assets, e.g. "fonts/Roboto-Medium.ttf"
     * @return the typeface, or null when the asset cannot be read as a font
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(assetPath);
            // containsKey tells a path that failed before, stored as null, from one never tried,
            // so a bad font is not read again on every call.
            if (typeface == null && !CACHE.containsKey(assetPath)) {
                try {
                    // Assets come through the application context, whatever context the caller
                    // passes.
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                } catch (RuntimeException e) {
                    // a missing or broken font file falls back to the default typeface of the view
                    typeface = null;
                }
                CACHE.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}

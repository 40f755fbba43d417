package com.squareup.picasso;

/**
 * The app's own helper, placed in Picasso's package because Picasso keeps its memory cache
 * package-private: clearing it lets changed images at the same URL load again.
 */
public final class PicassoTools {

    private PicassoTools() {
    }

    /**
     * Empties the memory cache of the given Picasso instance.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}

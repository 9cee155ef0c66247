/*
 * Reaches the SharedPreferences behind the shared MMKV handle by reflection and clears them.
 */
package app.overlay;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;

/**
 * Test helper: empties the "black_ball" store, whose static handle outlives each test of a class.
 */
public final class StoreReset {

    /**
     * commit clears synchronously, so the store is empty when this returns. A missing prefs field
     * throws NoSuchFieldException to the caller.
     */
    public static void clear() throws Exception {
        Field prefs = MMKV.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(BlackBallStore.store)).edit().clear().commit();
    }
}

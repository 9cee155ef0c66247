// Stands in for the MMKV key-value store (native code that does not run here): the members
// BlackBallStore and DeviceUtils call, with the storing handed on to SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MMKV {

    public static String rootDir;
    static Context context;
    // A handle is the position of its store id in this list, plus one.
    static final List<String> ids = new ArrayList<>();

    final SharedPreferences prefs;

    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    /**
     * Mode, cryptKey and rootPath are ignored here, so values sit unencrypted in
     * SharedPreferences, whereas the real MMKV encrypts a store opened with a crypt key and keeps
     * it under the given root path.
     */
    public static synchronized long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        if (!ids.contains(mmapID)) {
            ids.add(mmapID);
        }
        return ids.indexOf(mmapID) + 1;
    }

    public MMKV(long handle) {
        prefs = context.getSharedPreferences("mmkv_" + ids.get((int) handle - 1), Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }
}

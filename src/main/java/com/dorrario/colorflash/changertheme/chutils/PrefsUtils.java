/*
 * Static getters and setters over one private SharedPreferences file, looked up by name on every
 * call. The setters write with commit, so each blocks until the value is stored.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrario.colorflash.changertheme.R;

public final class PrefsUtils {

    private static final String PREFS_FILE = "ChangSharedCallUtils";

    public static int getPrefInt(Context context, String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // When the key is absent the default is a drawable resource id, so callers always get an
        // image they can show. The avatar screen writes its chosen id straight into this same file
        // name, so this getter reads what that screen stores.
        return settings.getInt(key,R.drawable.chnagname1);
    }


    public static void putPrefString(Context context, String key, String data) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(key, data);
        // commit runs synchronously and returns whether the write succeeded; that result is
        // dropped here.
        edit.commit();
    }

    public static void putPrefBoolean(Context context, String key, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, data);
        edit.commit();
    }

    public static String getPrefString(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }
}

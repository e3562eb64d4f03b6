/*
 * Saves a `String`-to-`String` map as JSON under a key in one private preferences file, and reads
 * it back. Gson does the conversion in both directions. The instance holds no per-call state, and
 * each method looks up the preferences through the context it is given.
 */
package com.welmeren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;

import io.intercom.com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

public class SharedPreferenceUtil {

    private static final SharedPreferenceUtil sharedInstance = new SharedPreferenceUtil();

    /**
     * This is the name of the preferences file that both the read and the write use.
     */
    private String PREFERENCE_FILE_KEY = "com.welmeren.androidapp.PREFERENCE_FILE_KEY";

    private SharedPreferenceUtil() { }

    public static SharedPreferenceUtil sharedInstance() {
        return sharedInstance;
    }

    public void saveStringStringMap(Context context, String key, Map<String, String> map) {
        SharedPreferences sharedPreferences = sharedPreference(context);
        String mapString = hashMapToString(map);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, mapString);
        // `commit` writes to storage before it returns and reports success, but the result is
        // ignored here.
        editor.commit();
    }

    public Map<String, String> getStringStringMap(Context context, String key) {
        SharedPreferences sharedPreferences = sharedPreference(context);
        // A missing key and a stored empty string both give null. An empty map is saved as "{}",
        // so it reads back as an empty map, not null.
        String mapString = sharedPreferences.getString(key, "");
        if(mapString.length() != 0) {
            return stringToHashMap(mapString);
        }
        return null;
    }

    private SharedPreferences sharedPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
    }

    private String hashMapToString(Map<String, String> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    private Map<String, String> stringToHashMap(String mapString) {
        Gson gson = new Gson();
        // The anonymous `TypeToken` subclass captures the generic type, which lets Gson build a
        // `Map<String, String>` instead of a raw map.
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        return gson.fromJson(mapString, type);
    }

}

/*
 * Keeps localized strings in default SharedPreferences: loadLanguage fetches every language from
 * the server, and saveLanguage stores that JSON under "all_languages", while the chosen language
 * code sits under "language_key". Lookups read both keys on every call, parse the stored JSON and
 * return an empty value instead of throwing. The list of allowed codes comes from the app config's
 * "languages" array, so setSelectedLanguageKey depends on Config being loaded.
 */
package se.caldevio.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.caldevio.android.KryApplication;
import se.caldevio.android.config.Config;
import se.caldevio.android.kotlin.api.HTTP;
import se.caldevio.android.kotlin.common.log.RemoteLog;

/**
 * @brief:           Simple utility class for getting language strings
 */

public class Language {

    public static void loadLanguage(final Callback<Boolean> callback) {
        // Posts an empty JSON body; the response's "app_language" object is saved and the callback
        // gets true, while a missing object, a parse failure or a request error yields false.
        HTTP.Companion.post("/api/view/start")
                .body(new JsonObject())
                .request(JsonObject.class,
                        response -> {
                            try {
                                JsonObject resp = response.getAsJsonObject("app_language");
                                saveLanguage(new JSONObject(resp.toString()));
                                callback.handle(true);
                            } catch (Exception ex) {
                                RemoteLog.INSTANCE.e("LANGUAGE", "Error when trying to parse language", ex);
                                callback.handle(false);
                            }
                            return Unit.INSTANCE;
                            },
                        error -> {
                            RemoteLog.INSTANCE.e("LANGUAGE", "Error when trying to get language from endpoint");
                            callback.handle(false);
                            return Unit.INSTANCE;
                });
    }

    public static void saveLanguage(JSONObject allLanguages) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getString right after sees the new strings.
        editor.putString("all_languages", allLanguages.toString()).apply();
    }

    public static JSONArray getLanguages() {
        try {
            return Config.getAppConfig().getJSONArray("languages");
        } catch(Exception e) {
            return new JSONArray();
        }
    }

    public static JSONObject getAllLanguages() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext());
            // A missing preference reads as "", which fails to parse and gives an empty object.
            return new JSONObject(prefs.getString("all_languages",""));
        } catch(JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject getCurrentLanguage() throws JSONException {
        // Throws JSONException when the selected code has no entry in the stored JSON.
        return getAllLanguages().getJSONObject(getSelectedLanguageKey());
    }

    public static String getSelectedLanguageKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext());
        return prefs.getString("language_key", null);
    }

    public static void setSelectedLanguageKey(String key) {
        // A null or unknown key falls back to the first configured language, or to "en" when the
        // config lists none; e.g. "xx" with languages ["sv","en"] stores "sv".
        if (!isValidLanguage(key)) {
            JSONArray langs = getLanguages();
            if (langs.length() > 0) {
                key = langs.optString(0);
            }else {
                key = "en";
            }
        }
        setLanguage(key);
    }

    /**
     * Stores the key without checking it against the configured languages.
     */
    public static void setLanguage(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language_key", key).apply();
    }

    /**
     * Returns "" for any failure, including a missing key, no stored languages or no selection, so
     * callers can show the result directly.
     */
    public static String getString(String name) {
        try {
            JSONObject json = getCurrentLanguage();
            return json.getString(name);
        } catch(Exception e) {
            return "";
        }
    }

    public static String getString(String name, String language) {
        try {
            return getAllLanguages().getJSONObject(language).getString(name);
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * Unlike getString this returns null on failure, so callers must check for null before reading
     * the array.
     */
    public static String[] getStringArray(String key) {
        try {
            JSONArray jsonArray = getCurrentLanguage().getJSONArray(key);
            String[] langArray = new String[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++) {
                langArray[i] = jsonArray.getString(i);
            }
            return langArray;
        } catch (JSONException ex) {
            RemoteLog.INSTANCE.e("JsonException", "Error parsing json array", ex);
            return null;
        }
    }


    public static int getLanguagesCount() {
        try {
            return getLanguages().length();
        } catch(Exception e) {
            RemoteLog.INSTANCE.e("JsonException", "getLanguagesCount", e);
            return 0;
        }
    }

    private static boolean isValidLanguage(String key) {
        JSONArray langs = getLanguages();
        for(int i = 0; i < langs.length(); i++) {
            String lang = langs.optString(i, "");
            if (lang.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes both the stored strings and the selection, so getString returns "" until languages
     * are loaded again.
     */
    public static void clear() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext());
        prefs.edit().remove("all_languages").remove("language_key").apply();
    }
}

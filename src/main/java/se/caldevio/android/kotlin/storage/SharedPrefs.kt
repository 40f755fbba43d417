package se.caldevio.android.kotlin.storage

import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * A preferences file by name and mode; a null name is the app's default preferences, the file that
 * the Java Config and Language classes read too.
 */
open class SharedPrefs(name: String?, mode: Int) {
    val prefs: SharedPreferences = if (name == null) {
        PreferenceManager.getDefaultSharedPreferences(StorageLibrary.context)
    } else {
        StorageLibrary.context.getSharedPreferences(name, mode)
    }
}

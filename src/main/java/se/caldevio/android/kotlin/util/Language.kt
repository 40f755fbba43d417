package se.caldevio.android.kotlin.util

import org.json.JSONObject
import org.koin.dsl.module

/**
 * The app's texts for injection. The strings and the selected language live in one place, the
 * static [se.caldevio.android.utils.Language] (the default preferences, filled from the start
 * call's `app_language`); this class reads and writes through it.
 */
class Language {
    companion object {
        val module = module {
            single { Language() }
        }
    }

    /**
     * "" when the key or the selected language has no text.
     */
    fun getString(key: String): String = se.caldevio.android.utils.Language.getString(key)

    val selectedLanguageKey: String?
        get() = se.caldevio.android.utils.Language.getSelectedLanguageKey()

    /**
     * Stores the key as given, with no validation.
     */
    fun setLanguage(key: String?) = se.caldevio.android.utils.Language.setLanguage(key)

    fun saveLanguage(allLanguages: JSONObject) = se.caldevio.android.utils.Language.saveLanguage(allLanguages)

    fun clear() = se.caldevio.android.utils.Language.clear()
}

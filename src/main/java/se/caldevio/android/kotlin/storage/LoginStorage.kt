package se.caldevio.android.kotlin.storage

import android.content.Context
import org.koin.dsl.module

/**
 * What login keeps between starts: whether the user logged out on purpose, which turns auto-login
 * off until the next login.
 */
class LoginStorage : SharedPrefs(null, Context.MODE_PRIVATE) {
    companion object {
        private const val DELIBERATE_LOGOUT = "deliberate_logout"

        val module = module {
            single { LoginStorage() }
        }
    }

    var isDeliberateLogout: Boolean
        get() = prefs.getBoolean(DELIBERATE_LOGOUT, false)
        set(value) = prefs.edit().putBoolean(DELIBERATE_LOGOUT, value).apply()
}

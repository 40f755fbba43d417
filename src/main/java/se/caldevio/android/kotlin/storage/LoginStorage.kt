package se.caldevio.android.kotlin.storage

import android.content.Context
import org.koin.dsl.module

/**
 * What login keeps between starts: whether the user logged out on purpose, which turns auto-login
 * off until the next login. It is the "login" file that LoginUtil.logout writes the flag to.
 */
class LoginStorage : SharedPrefs("login", Context.MODE_PRIVATE) {
    companion object {
        private const val DELIBERATE_LOGOUT = "deliberate_logout" // LoginUtil.DELIBERATE_LOGOUT

        val module = module {
            single { LoginStorage() }
        }
    }

    var isDeliberateLogout: Boolean
        get() = prefs.getBoolean(DELIBERATE_LOGOUT, false)
        set(value) = prefs.edit().putBoolean(DELIBERATE_LOGOUT, value).apply()
}

package se.caldevio.android.kotlin.applogging

import android.content.Context
import android.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import se.caldevio.android.KryApplication

/**
 * Crash reporting with Firebase Crashlytics. Collection follows the app config's
 * `firebase_crashlytics_enabled` as the last start stored it (DefaultStorage); without a Firebase
 * app (no Firebase options in the build) nothing is reported.
 */
object FirebaseHelper {

    /**
     * Runs first in the application's onCreate, before the storages are set up, so the flag is
     * read from the default preferences directly.
     */
    fun initializeApp() {
        val context: Context = KryApplication.appContext
        FirebaseApp.initializeApp(context) ?: return
        val enabled = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(FIREBASE_CRASHLYTICS_ENABLED, false)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    /**
     * Ties crash reports to the user; "" after logout.
     */
    fun setUserIdentifier(id: String?) {
        if (FirebaseApp.getApps(KryApplication.appContext).isEmpty()) return
        FirebaseCrashlytics.getInstance().setUserId(id ?: "")
    }

    // The key DefaultStorage keeps the flag under.
    private const val FIREBASE_CRASHLYTICS_ENABLED = "firebase_crashlytics_enabled"
}

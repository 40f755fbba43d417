/*
 * Sets up process-wide services when the app process starts, then follows the process and activity
 * lifecycles. onCreate stores the application context for static access and initializes Firebase,
 * storage, the Koin container, the API, keys, Braze and Adjust. It then registers for activity
 * callbacks and process lifecycle events. When the process comes to the foreground, logs are sent
 * and image upload state is cleared, while each activity's pause and resume is forwarded to
 * Adjust.
 */
package se.caldevio.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import se.caldevio.android.kotlin.api.APIService
import se.caldevio.android.kotlin.applogging.AppLogging
import se.caldevio.android.kotlin.applogging.FirebaseHelper
import se.caldevio.android.kotlin.braze.BrazeHelper
import se.caldevio.android.kotlin.di.applicationModule
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.ImageUploadGlobalState
import se.caldevio.android.kotlin.storage.StorageLibrary
import se.caldevio.android.kotlin.util.AdjustTracker
import se.caldevio.android.kotlin.util.KeyUtil

class KryApplication : Application(), LifecycleObserver {
    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup step, so code run from those steps can read it; reading
        // it before onCreate throws because it is lateinit.
        appContext = applicationContext
        FirebaseHelper.initializeApp()
        StorageLibrary.init(this.applicationContext)
        startKoin {
            androidLogger()
            androidContext(this@KryApplication)
            modules(applicationModule)
        }
        APIService.getApi() // Trigger api init
        KeyUtil.initKeys()
        BrazeHelper.setupBraze(this)
        AdjustTracker.initialize()
        // Registered on the Application, so every activity's pause and resume reaches Adjust.
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks)
        // Makes onAppForegrounded run on the process-level ON_START, which fires when the app as a
        // whole becomes visible, not for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        AppLogging.send()
        ImageUploadGlobalState.delete()
    }

    private object AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        /**
         * The private setter leaves onCreate as the only place it is assigned.
         */
        lateinit var appContext: Context
            private set

        /**
         * Compares the process state, not any single activity's state. Example: while the process
         * is STARTED, CREATED and STARTED return true and RESUMED returns false.
         */
        fun isAtLeast(state: Lifecycle.State) =
                ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(state)
    }
}

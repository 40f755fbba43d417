package se.caldevio.android.kotlin.launch

import org.koin.dsl.module
import se.caldevio.android.kotlin.launch.model.StartupData

/**
 * The data of the last complete start call, for the parts of the app that act on it later (deep
 * links).
 */
class StartupDataStore {
    companion object {
        val module = module {
            single { StartupDataStore() }
        }
    }

    var startupData: StartupData? = null
}

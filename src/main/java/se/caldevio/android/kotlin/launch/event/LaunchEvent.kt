package se.caldevio.android.kotlin.launch.event

import se.caldevio.android.kotlin.event.State
import se.caldevio.android.kotlin.launch.model.StartupData

/**
 * A change of the start-up [state], with the start data when it has been loaded.
 */
class LaunchEvent(val state: State, val startupData: StartupData? = null)

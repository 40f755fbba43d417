package se.caldevio.android.kotlin.screen

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

/**
 * The Scarlet lifecycle of a screen's web socket: the states its owner feeds into the registry
 * (started on resume, aborted on pause, stopped on close, destroyed with the screen).
 */
class ScarletLifecycle(
    private val lifecycleRegistry: LifecycleRegistry
) : Lifecycle by lifecycleRegistry

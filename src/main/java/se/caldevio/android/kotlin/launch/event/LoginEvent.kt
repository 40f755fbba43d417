package se.caldevio.android.kotlin.launch.event

import se.caldevio.android.kotlin.event.State

/**
 * A change of the login [state], with the texts to show for it, if any.
 */
class LoginEvent(val state: State, val title: String? = null, val message: String? = null)

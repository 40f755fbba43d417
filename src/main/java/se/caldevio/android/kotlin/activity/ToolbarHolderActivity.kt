package se.caldevio.android.kotlin.activity

import se.caldevio.android.kotlin.screen.model.RemoteImage

/**
 * An activity whose toolbar a screen it hosts sets up: the title, and a button with a text or an
 * icon.
 */
interface ToolbarHolderActivity {
    fun setupToolbarButton(text: String?, iconRemoteImage: RemoteImage?)
    fun setupToolbarTitle(text: String?)
}

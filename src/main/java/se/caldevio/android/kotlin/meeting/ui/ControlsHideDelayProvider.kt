/*
 * Gives the controls auto-hide delay in milliseconds: the config value, else 5 × 1000 = 5000.
 */
package se.caldevio.android.kotlin.meeting.ui

import se.caldevio.android.config.Config

internal object ControlsHideDelayProvider : () -> Long {
    override fun invoke() = Config.getMeetingVideoControls()?.controlsHideDelayInMs ?: TOOLBAR_DELAY_Seconds * 1000L
}

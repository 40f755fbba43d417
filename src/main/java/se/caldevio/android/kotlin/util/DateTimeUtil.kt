/*
 * Exposes poll intervals from AppConfigManager's config, converted from seconds to milliseconds.
 * Koin injects the manager lazily, and each getter reads the config on every access, so a changed
 * config shows up on the next read.
 */
package se.caldevio.android.kotlin.util

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.kotlin.config.AppConfigManager

object DateTimeUtil : KoinComponent {

    private val appConfigManager: AppConfigManager by inject()

    /**
     * Convert ongoing meeting poll interval from second(s) to millisecond(s)
     */
    val ongoingMeetingPollerIntervalInMillis: Long
        get() = appConfigManager.config.ongoingMeetingPollInterval.toLong() * 1000

    /**
     * The value is converted to Long before multiplying, so e.g. 30 seconds gives 30000 and the
     * product is computed in Long.
     */
    val upcomingMeetingPollerIntervalInMillis: Long
        get() = appConfigManager.config.upcomingMeetingPollInterval.toLong() * 1000


    val heartBeatPollingIntervalInMillis: Long
        get() = appConfigManager.config.pollInterval.toLong() * 1000
}

/*
 * A logging facade whose methods each send one message to the local LogHelper and, when the config
 * flag allows it, to AppLogging at the level that matches the method. The flag is read from the
 * injected config on every call, so a change takes effect on the next log line.
 */
package se.caldevio.android.kotlin.common.log

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.kotlin.applogging.AppLogging
import se.caldevio.android.kotlin.applogging.LogsStorage
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.helpers.LogHelper

object RemoteLog: KoinComponent {

    private val appConfigManager: AppConfigManager by inject()

    fun e(tag: String, message: String?, t: Throwable? = null) {
        log(
            throwable = t,
            level = LogsStorage.Log.Level.ERROR,
            loggerName = tag,
            message = message
        )
        LogHelper.e(tag, message, t)
    }
    /**
     * A call with only a tag and a message picks this overload, because Kotlin prefers the
     * candidate that needs no default arguments.
     */
    fun e(tag: String, message: String?) {
        log(
            throwable = null,
            level = LogsStorage.Log.Level.ERROR,
            loggerName = tag,
            message = message
        )
        LogHelper.e(tag, message, null)
    }

    fun w(tag: String, message: String, t: Throwable? = null) {
        log(
            throwable = t,
            level = LogsStorage.Log.Level.WARN,
            loggerName = tag,
            message = message
        )
        LogHelper.w(tag, message, t)
    }

    fun d(tag: String, message: String, t: Throwable?) {
        log(
            throwable = t,
            level = LogsStorage.Log.Level.DEBUG,
            loggerName = tag,
            message = message
        )
        LogHelper.d(tag, message, t)
    }

    fun i(tag: String, message: String) {
        log(
            throwable = null,
            level = LogsStorage.Log.Level.INFO,
            loggerName = tag,
            message = message
        )
        LogHelper.i(tag, message)
    }

    private fun log(
        throwable: Throwable?,
        level: LogsStorage.Log.Level,
        loggerName: String,
        message: String?
    ) {
        // The throwable adds only its localized message, not its stack trace. Message "Timeout"
        // with error "reset" becomes "Timeout reset", with no error it becomes "Timeout ", and a
        // null message becomes "null ".
        if (appConfigManager.config.remoteLoggingEnabled) {
            AppLogging.log(
                "$message ${throwable?.localizedMessage ?: ""}",
                level,
                loggerName
            )
        }
    }
}

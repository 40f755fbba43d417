package se.caldevio.android.kotlin.di

import org.koin.core.module.Module
import org.koin.dsl.module
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.idletimer.IdleTimer
import se.caldevio.android.kotlin.login.Session

/**
 * One idle timer for the whole app. The settings come from the app config, the BankID variants
 * when BankID is the login of this app; idle logout needs a session.
 */
private val idleTimerModule = module {
    single {
        val appConfigManager: AppConfigManager = get()
        IdleTimer(get()) {
            val config = appConfigManager.config
            if (config.bankIdLoginEnabled) {
                IdleTimer.Settings(config.idleTimerEnabledBankId && Session.hasSessionId(), config.idleTimeBankId, config.idleTimeCountdown)
            } else {
                IdleTimer.Settings(config.idleTimerEnabled && Session.hasSessionId(), config.idleTime, config.idleTimeCountdown)
            }
        }
    }
}

val IdleTimer.Companion.module: Module
    get() = idleTimerModule

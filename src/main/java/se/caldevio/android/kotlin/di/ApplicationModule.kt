/*
 * Gathers the app's Koin dependency-injection modules into lists. Each module is defined elsewhere
 * except the interval-timer module, which is declared here. The two smaller lists reuse module
 * objects that also appear in the full application list, so they name subsets of the same
 * definitions. The full list mixes plain module values with modules exposed through `.module`
 * properties and `get()` calls on holder objects, and it includes both repository-level and
 * view-model-level modules.
 */
package se.caldevio.android.kotlin.di

import org.koin.dsl.module

import se.caldevio.android.kotlin.common.network.networkModule
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.countrypicker.di.countryPickerModule
import se.caldevio.android.kotlin.countrypicker.di.countryPickerViewModelModule
import se.caldevio.android.kotlin.domain.di.threadingModule
import se.caldevio.android.kotlin.dynamicbranding.di.dynamicBrandingModule
import se.caldevio.android.kotlin.flex.nodes.asyncmessaging.flexAsyncMessagingViewModelModule
import se.caldevio.android.kotlin.flex.nodes.bankidsigning.BankIdSigningModule
import se.caldevio.android.kotlin.flex.nodes.map.di.FlexMapModule
import se.caldevio.android.kotlin.flex.nodes.meetingroom.di.FlexMeetingRoomModule
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.repositories.meetingRepositoryModule
import se.caldevio.android.kotlin.flex.nodes.payment.flexPaymentViewModelModule
import se.caldevio.android.kotlin.http.di.HttpModule
import se.caldevio.android.kotlin.idletimer.IdleTimer
import se.caldevio.android.kotlin.launch.AppLinksManager
import se.caldevio.android.kotlin.launch.StartupDataStore
import se.caldevio.android.kotlin.login.contextualLoginModule
import se.caldevio.android.kotlin.login.device.di.deviceRegisterModule
import se.caldevio.android.kotlin.login.device.di.deviceRegisterViewModelModule
import se.caldevio.android.kotlin.payment.di.paymentModule
import se.caldevio.android.kotlin.screen.ui.view.card.cardModule
import se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders.fiveColumnModule
import se.caldevio.android.kotlin.storage.DefaultStorage
import se.caldevio.android.kotlin.storage.LoginStorage
import se.caldevio.android.kotlin.timer.IntervalTimer
import se.caldevio.android.kotlin.timer.IntervalTimerImpl
import se.caldevio.android.kotlin.util.ImageManipulation
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.LoginUtil
import se.caldevio.android.kotlin.util.MicMonitor
import se.caldevio.android.kotlin.util.PermissionsManager
import se.caldevio.android.kotlin.util.PersistentCookieStore
import se.caldevio.android.kotlin.util.SystemUtil
import se.caldevio.android.kotlin.util.image.ImageLoader
import se.caldevio.android.utils.ImageCompression

/**
 * Kept private, so it is only reachable through applicationModule below.
 */
private val intervalTimerModule = module {
    // Declared as a factory, so each injection of IntervalTimer builds a new IntervalTimerImpl
    // rather than sharing one. Its two constructor arguments are resolved by type from the other
    // registered modules.
    factory<IntervalTimer> { IntervalTimerImpl(get(), get()) }
}

/**
 * Network, HTTP, device-registration and payment definitions, named for clearing on relaunch.
 * Every entry here is also listed in applicationModule, so these are references to the same module
 * objects, not copies.
 */
val clearOnAppRelaunchModules = listOf(
    networkModule,
    HttpModule.module,
    deviceRegisterModule,
    paymentModule
)

/**
 * Holds only the dynamic-branding module, which is also the first entry of applicationModule.
 */
val clearOnCountrySelection = listOf(
    dynamicBrandingModule
)

/**
 * The complete module list for the application. FlexMeetingRoomModule, BankIdSigningModule and
 * FlexMapModule supply their modules through get() calls instead of a module property.
 */
val applicationModule = listOf(
    dynamicBrandingModule,
    networkModule,
    threadingModule,
    HttpModule.module,
    meetingRepositoryModule,
    countryPickerModule,
    deviceRegisterModule,
    paymentModule,
    FlexMeetingRoomModule.get(),
    flexAsyncMessagingViewModelModule,
    countryPickerViewModelModule,
    BankIdSigningModule.get(),
    deviceRegisterViewModelModule,
    flexPaymentViewModelModule,
    cardModule,
    contextualLoginModule,
    fiveColumnModule,
    FlexMapModule.get(),
    intervalTimerModule,
    ImageManipulation.module,
    ImageCompression.module,
    PermissionsManager.module,
    MicMonitor.module,
    SystemUtil.module,
    AppLinksManager.module,
    StartupDataStore.module,
    PersistentCookieStore.module,
    LoginUtil.module,
    ImageLoader.module,
    AppConfigManager.module,
    DefaultStorage.module,
    LoginStorage.module,
    Language.module,
    IdleTimer.module
)

package se.caldevio.android.kotlin.login.device.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import se.caldevio.android.kotlin.login.device.DeviceRegisterViewModel
import se.caldevio.android.kotlin.login.device.api.DeviceRegisterAPI

/**
 * Reloaded on relaunch (see clearOnAppRelaunchModules), so the API is built again for the server
 * then in use.
 */
val deviceRegisterModule = module {
    single { DeviceRegisterAPI() }
}

val deviceRegisterViewModelModule = module {
    viewModel { DeviceRegisterViewModel(get()) }
}

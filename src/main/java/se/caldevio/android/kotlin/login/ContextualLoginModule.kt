package se.caldevio.android.kotlin.login

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The view model of the login screen (LoginActivity), which shows the start call's LoginViewData.
 */
val contextualLoginModule = module {
    viewModel { LoginViewModel() }
}

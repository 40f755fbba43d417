package se.caldevio.android.kotlin.countrypicker.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerViewModel

/**
 * The picker's view model; the screen passes whether to confirm a change and its header texts.
 */
val countryPickerViewModelModule = module {
    viewModel { (shouldShowDialog: Boolean, headerInfo: CountryPickerViewModel.HeaderInfo) ->
        CountryPickerViewModel(shouldShowDialog, headerInfo, get(), get(), get())
    }
}

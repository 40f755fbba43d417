/*
 * Drives a picker where the user chooses a country and then one of that country's languages, all
 * kept in one flat list of header and item elements that the view redraws on each RefreshList
 * action. Loading starts in init. A successful result rebuilds the list as a country header, one
 * entry per country, and, if a country is marked, a language header with that country's languages.
 * Selecting a country swaps in its languages, while selecting a language only moves the selected
 * flag. Saving writes the chosen codes and asks for a relaunch, or first compares them with the
 * values captured at construction when a dialog is wanted.
 */
package se.caldevio.android.kotlin.countrypicker.ui

import androidx.lifecycle.LiveData
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import org.koin.core.component.KoinComponent
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.ui.BaseViewModel
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.countrypicker.domain.model.AppCountryList
import se.caldevio.android.kotlin.countrypicker.domain.usecase.GetCountriesUseCase
import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.utils.SingleLiveEvent

class CountryPickerViewModel(
    private val shouldShowDialog: Boolean,
    private val headerInfo: HeaderInfo,
    private val getCountriesUseCase: GetCountriesUseCase,
    private val appConfigManager: AppConfigManager,
    private val language: Language
) : BaseViewModel(), KoinComponent {

    /**
     * Shared list that every select method changes in place; the selection state lives in each
     * element's selected flag.
     */
    var elements = mutableListOf<CountryPickerElement>()

    private val _uiAction: SingleLiveEvent<UIAction> = SingleLiveEvent()
    val uiAction: LiveData<UIAction> = _uiAction

    /**
     * Captured once at construction, so showConfirmationDialog compares against the values that
     * were set when the picker opened.
     */
    private val initialLanguage = language.selectedLanguageKey
    private val initialCountry = appConfigManager.selectedCountry

    /**
     * Found again on each read by scanning elements; it is null while nothing is selected, for
     * example before a load succeeds.
     */
    private val selectedCountryCode: String?
        get() = elements.find { it is CountryPickerElement.AppCountry && it.selected }?.let { selectedCountry ->
            (selectedCountry as CountryPickerElement.AppCountry).code
        }

    private val selectedLanguageCode: String?
        get() = elements.find { it is CountryPickerElement.AppLanguage && it.selected }?.let {
            (it as CountryPickerElement.AppLanguage).code
        }

    val selectedLanguageName: String?
        get() = elements.find { it is CountryPickerElement.AppLanguage && it.selected }?.let {
            (it as CountryPickerElement.AppLanguage).name
        }

    init {
        load()
    }

    fun load() {
        // On error the list is left as it was, and only the state carries the message from
        // APIError.
        _uiState.value = UIState.Loading
        getCountriesUseCase.execute(
            object : DisposableSingleObserver<AppCountryList>() {
                override fun onSuccess(t: AppCountryList) {
                    _uiState.value = UIState.Idle
                    setupCountries(t.appCountries)
                }

                override fun onError(e: Throwable) {
                    val apiErrorModel = APIError.fromError(e)
                    _uiState.value = UIState.Error(message = apiErrorModel.message)
                }
            },
            Unit
        )
    }

    fun selectCountry(country: CountryPickerElement.AppCountry) {
        // map is used only for its side effect: countries whose code equals the argument's get
        // true and all others get false.
        elements
            .map {
                if (it is CountryPickerElement.AppCountry) {
                    it.selected = it.code == country.code
                }
            }

        setLanguages(country.languageOptions)
        _uiAction.value = UIAction.RefreshList
    }

    fun selectLanguage(language: CountryPickerElement.AppLanguage) {
        elements
            .map {
                if (it is CountryPickerElement.AppLanguage) {
                    it.selected = it.code == language.code
                }
            }

        _uiAction.value = UIAction.RefreshList
    }

    fun onSavePressed() {
        if (shouldShowDialog) {
            showConfirmationDialog()
        } else {
            saveSelections()
        }
    }

    /**
     * language.clear runs first, so if no language is selected the previous language stays
     * cleared; a null code skips that write.
     */
    fun saveSelections() {
        language.clear()
        selectedCountryCode?.let { appConfigManager.setSelectedCountry(it) }
        selectedLanguageCode?.let { language.setLanguage(it) }
        _uiAction.value = UIAction.Relaunch
    }

    private fun showConfirmationDialog() {
        // The country is checked first, so if both values changed the dialog reports COUNTRY; if
        // neither changed, the result is Finish and nothing is saved.
        val changedInfo = when {
            selectedCountryCode != initialCountry -> CountryPickerElement.Type.COUNTRY
            selectedLanguageCode != initialLanguage -> CountryPickerElement.Type.LANGUAGE
            else -> null
        }

        val uiAction = changedInfo?.let { UIAction.ShowConfirmationDialog(it) } ?: UIAction.Finish
        _uiAction.value = uiAction
    }

    private fun setupCountries(countries: List<AppCountryList.AppCountry>) {
        elements.clear()
        elements.add(getCountryHeader())

        // Add all countries
        countries.forEach { country ->
            val languages = country.languageOptions.map { CountryPickerElement.AppLanguage(it.name, it.code) }
            val appCountry = CountryPickerElement.AppCountry(country.code, country.name, languages)
            // The flag is set from appConfigManager.getCountry(), not from initialCountry.
            appCountry.selected = (appConfigManager.getCountry() == country.code)
            elements.add(appCountry)
        }

        // If a country is already selected, add its languages
        elements.firstOrNull {
            it is CountryPickerElement.AppCountry && it.selected
        }?.let {
            setLanguages((it as CountryPickerElement.AppCountry).languageOptions)
        }

        _uiAction.value = UIAction.RefreshList
    }

    private fun getCountryHeader() = CountryPickerElement.Info(
        title = headerInfo.countryTitle,
        subtitle = headerInfo.countrySubtitle
    )

    private fun getLanguageHeader() = CountryPickerElement.Info(
        title = headerInfo.languageTitle
    )

    /**
     * Old language entries are removed but the language header is kept, so it is added only once.
     * The stored language stays selected if the new country offers it, otherwise the first option
     * is selected; e.g. stored X with options [Y, X] selects X, while options [Y, Z] selects Y. An
     * empty list leaves the header with no languages under it.
     */
    private fun setLanguages(languages: List<CountryPickerElement.AppLanguage>) {
        // Remove previous languages
        elements.removeAll { it is CountryPickerElement.AppLanguage }

        // Add language header only if it was not already added previously
        if (isLanguageHeaderMissing(elements)) {
            elements.add(getLanguageHeader())
        }

        // Get previous selection (if any)
        val currentSelection = languages.find { it.code == language.selectedLanguageKey }?.code
            ?: languages.firstOrNull()?.code

        languages.map {
            it.selected = it.code == currentSelection
            elements.add(it)
        }
    }

    /**
     * The header is recognised only by its title matching headerInfo.languageTitle.
     */
    private fun isLanguageHeaderMissing(list: List<CountryPickerElement>) = list.find {
        (it is CountryPickerElement.Info) && it.title == headerInfo.languageTitle
    } == null

    /**
     * One-shot actions sent through SingleLiveEvent, so each one is handled once rather than
     * replayed to a new observer.
     */
    sealed class UIAction {
        object Relaunch : UIAction()
        object RefreshList : UIAction()
        data class ShowConfirmationDialog(val type: CountryPickerElement.Type) : UIAction()
        object Finish : UIAction()
    }

    data class HeaderInfo(
        val countryTitle: String,
        val countrySubtitle: String,
        val languageTitle: String
    )
}

package se.caldevio.android.kotlin.countrypicker.model

/**
 * A row of the country picker: a country, one of the selected country's languages, or a header.
 */
sealed class CountryPickerElement {

    data class AppCountry(
        val code: String,
        val name: String,
        val languageOptions: List<AppLanguage>
    ) : CountryPickerElement() {
        var selected: Boolean = false
    }

    data class AppLanguage(
        val name: String,
        val code: String
    ) : CountryPickerElement() {
        var selected: Boolean = false
    }

    data class Info(
        val title: String,
        val subtitle: String? = null
    ) : CountryPickerElement()

    /**
     * What a change of selection changed, for the confirmation dialog.
     */
    enum class Type {
        COUNTRY,
        LANGUAGE
    }
}

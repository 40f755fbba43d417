package se.caldevio.android.kotlin.countrypicker.domain.model

/**
 * The countries the app serves and the languages each one offers, as the server lists them:
 * `{"app_countries": [{"code", "name", "language_options": [{"name", "code"}]}]}`.
 */
data class AppCountryList(
    val appCountries: List<AppCountry>
) {
    data class AppCountry(
        val code: String,
        val name: String,
        val languageOptions: List<AppLanguage>
    )

    data class AppLanguage(
        val name: String,
        val code: String
    )
}

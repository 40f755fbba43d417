package se.caldevio.android.kotlin.login.device.countrycode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

/**
 * Lets the user pick a country for a country-code input of a screen. The result carries the ISO
 * code of the picked country ("SE", "FR", ...) under EXTRA_COUNTRY_CODE and hands back the
 * EXTRA_INPUT_ID the caller put in, so the caller knows which input to update. Back gives
 * RESULT_CANCELED and no data.
 */
class CountryCodePickerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_INPUT_ID = "input_Id"
        const val EXTRA_COUNTRY_CODE = "country_code"

        fun createIntent(context: Context): Intent = Intent(context, CountryCodePickerActivity::class.java)

        /**
         * Every ISO country, by its name in the locale, sorted by that name.
         */
        fun countries(locale: Locale): List<Pair<String, String>> =
            Locale.getISOCountries()
                .map { code -> code to Locale("", code).getDisplayCountry(locale) }
                .sortedBy { it.second }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val countries = countries(Locale.getDefault())
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, countries.map { it.second })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().apply {
                putExtra(EXTRA_INPUT_ID, intent.getStringExtra(EXTRA_INPUT_ID))
                putExtra(EXTRA_COUNTRY_CODE, countries[position].first)
            })
            finish()
        }
        setContentView(list)
    }
}

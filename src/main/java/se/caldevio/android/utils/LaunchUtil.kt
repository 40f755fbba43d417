/*
 * Drives app startup: loadStart posts any pending deep-link URI and the selected language to the
 * start endpoint and hands the JSON answer to the Listener. In multi-country mode with no country
 * selected, it first requests an inferred country, stores it in Config and calls loadStart again.
 * A null country or a 404 ends in failedToInferAppCountry, and any other error in
 * didFailedLoadStart.
 */
package se.caldevio.android.utils

import se.caldevio.android.kotlin.util.URLScheme
import com.google.gson.JsonObject
import joptsimple.internal.Strings
import org.json.JSONObject
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.countrypicker.model.Country

class LaunchUtil(val listener: Listener) {

    fun loadStart() {
        if (Config.multiCountry() && Strings.isNullOrEmpty(Config.getSelectedCountry())) {
            this.fetchAndSetInferredAppCountry()
            // Returning here holds back the start request until the inference callback has stored
            // a country and called loadStart again.
            return
        }
        val input = Input(URLScheme.get().pendingScheme?.uri?.toString())
        HTTP.post("/api/view/start")
                // The language chosen in the picker, which the answer's selected_language keeps
                .query("language", Language.getSelectedLanguageKey())
                .body(input)
                .request(JsonObject::class.java, { item: JsonObject ->
                    listener.didLoadStart(JSONObject(item.toString()))
                }, { error: APIError ->
                    listener.didFailedLoadStart()
                })
    }

    private fun fetchAndSetInferredAppCountry() {
        HTTP.get("/api/view/inferredcountry")
                .request(JsonObject::class.java, { item: JsonObject ->
                    val country = Country.from(JSONObject(item.toString()))
                    if (country != null) {
                        Config.setSelectedCountry(country)
                        // With a country now stored, this second call passes the guard and sends
                        // the start request.
                        this.loadStart()
                    } else {
                        listener.failedToInferAppCountry()
                    }
                }, { error: APIError ->
                    if (error.statusCode == 404) {
                        listener.failedToInferAppCountry()
                    } else { // something is wrong
                        listener.didFailedLoadStart()
                    }
                })
    }

    /**
     * Body of the start request; deepLinkUrl is null when no scheme is pending.
     */
    private data class Input(val deepLinkUrl: String?)

    interface Listener {
        fun didLoadStart(response: JSONObject)
        fun didFailedLoadStart()

        fun failedToInferAppCountry()
    }
}

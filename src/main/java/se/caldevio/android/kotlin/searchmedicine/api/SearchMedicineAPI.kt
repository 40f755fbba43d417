/*
 * Wraps two localized GET requests, one for a medicine search and one for a barcode lookup. Each
 * call adds the selected language key as a query parameter and passes either the parsed response
 * or an APIError to the caller's callbacks. The two endpoints name that parameter differently.
 */
package se.caldevio.android.kotlin.searchmedicine.api

import com.google.gson.JsonElement

import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.model.Medicine
import se.caldevio.android.utils.Language

class SearchMedicineAPI {
    companion object {
        fun searchMedicine(
                searchKey: String,
                success: (List<Medicine>) -> Unit,
                error: (APIError) -> Unit
        ) {
            // The search key is inserted directly into the path as written.
            HTTP.get("/api/meeting/medicine/search/${searchKey}")
                    .query("language", Language.getSelectedLanguageKey())
                    .requestList(Array<Medicine>::class.java, { medicines ->
                        success(medicines)
                    }, { apiError ->
                        error(apiError)
                    })
        }

        fun searchBarcode(
                barcode: String,
                success: (response: JsonElement) -> Unit,
                error: (APIError) -> Unit
        ) {
            HTTP.get("/api/meeting/symptoms/barcode/$barcode")
                .query("lang", Language.getSelectedLanguageKey())
                .request(JsonElement::class.java, { response ->
                    success(response)
                }, { apiError ->
                    error(apiError)
                })
        }
    }
}

/*
 * Implements the data search contract over the shared HTTP helper. search sends a GET with the
 * query as the "search" parameter, and select POSTs a JSON body that holds only the chosen id.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch.api

import com.google.gson.JsonObject
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchItem

class DataSearchAPIImpl : DataSearchAPI {

    override fun search(
        resource: String,
        query: String,
        callback: (list: List<DataSearchItem>) -> Unit,
        error: (error: APIError) -> Unit
    ) {
        // HTTP encodes the search parameter itself, once.
        HTTP.get(resource)
            .query("search", query)
            .request(
                JsonObject::class.java,
                {
                    // Gson's JsonObject is rebuilt as an org.json JSONObject from its string form
                    // so that fromResult can read it. callback runs only when that parse returns a
                    // non-null list.
                    DataSearchItem.fromResult(JSONObject(it.toString()))?.let { item -> callback.invoke(item) }
                },
                { error.invoke(it) }
            )
    }

    override fun select(
        resource: String,
        id: String,
        success: (unit: Unit) -> Unit,
        error: (error: APIError) -> Unit
    ) {
        val obj = JsonObject().apply { addProperty("id", id) }
        HTTP.post(resource)
            .body(obj)
            .request(
                { success.invoke(Unit) },
                { error.invoke(it) },
            )
    }
}

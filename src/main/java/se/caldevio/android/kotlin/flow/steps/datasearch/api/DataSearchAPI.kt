/*
 * Declares the callback-based contract for searching a resource by a text query and posting a
 * chosen item's id back to that resource.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch.api

import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchItem

interface DataSearchAPI {
    fun search(resource: String, query: String, callback: ((list: List<DataSearchItem>) -> Unit), error: ((error : APIError) -> Unit))
    fun select(resource: String, id: String, success: ((unit: Unit) -> Unit), error: ((error : APIError) -> Unit))
}

/*
 * Keeps one DataSearchModel per step id, created on first use, inside a single shared instance.
 * search caches one DataSearchResult per query and starts a fetch only when the cached entry is
 * neither loading nor holding items. The API callback replaces that entry and hands it to post.
 * select moves the step's State to LOADING, sends a tracker event and asks the API to select the
 * item, then sets DONE or ERROR. Every state change hands the whole model to post.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch

import java.util.LinkedHashMap

import se.caldevio.android.kotlin.post
import se.caldevio.android.kotlin.flow.steps.datasearch.api.DataSearchAPIImpl
import se.caldevio.android.kotlin.tracker.SnowplowTracker

class DataSearchStepManager {

    private val api = DataSearchAPIImpl()
    private val map = LinkedHashMap<String, DataSearchModel>()

    fun select(stepId: String?, parcel: DataSearchContentParcel?, item: DataSearchItem) {
        if (stepId == null || parcel == null) {
            return
        }
        if (parcel.resource == null) {
            return
        }
        // A select while one is still pending for this step is dropped.
        if (isLoading(stepId)) {
            return
        }
        setLoading(stepId, true)

        // An empty item id stands for the skip button
        (if (item.id == "") parcel.skipButtonTracker else parcel.itemsTracker)?.let {
            SnowplowTracker.get().track(it)
        }

        api.select(parcel.resource, item.id, {
            model(stepId).state = State.DONE
            notifyStepUpdated(stepId)
        }, {
            model(stepId).state = State.ERROR
            notifyStepUpdated(stepId)
        })
    }

    fun search(stepId: String, resource: String?, query: String) {
        resource ?: return

        val result = results(stepId, query)

        // A cached empty, finished result is fetched again, so a search that failed is retried the
        // next time the same query comes in.
        if (!result.loading && result.list.isEmpty()) {
            result.loading = true
            doSearch(stepId, resource, query)
        }

        // The cached or placeholder result is posted right away, before any fetch finishes.
        post(result)
    }

    private fun doSearch(stepId: String, resource: String, query: String) {
        api.search(resource, query, {
            updateResults(stepId, query, it)
        }, {
            // A failed search is stored exactly like a search with no hits.
            updateResults(stepId, query, listOf())
        })
    }

    private fun updateResults(stepId: String, query: String, list: List<DataSearchItem>) {
        // A fresh object replaces the placeholder, and loading is cleared here.
        val result = DataSearchResult(stepId, query, false, list)
        model(stepId).data[query] = result
        post(result)
    }

    /**
     * If a callback arrives after clear, model() recreates the step's entry.
     */
    fun clear(stepId: String) {
        map.remove(stepId)
    }

    fun clear() {
        map.clear()
    }

    fun isLoading(stepId: String?): Boolean {
        // For an unknown step this creates an empty model as a side effect.
        return stepId != null && model(stepId).state == State.LOADING
    }

    private fun setLoading(stepId: String, loading: Boolean) {
        model(stepId).state = if (loading) State.LOADING else State.IDLE
        notifyStepUpdated(stepId)
    }

    private fun model(stepId: String): DataSearchModel {
        map[stepId]?.apply {
            return this
        }
        val model = DataSearchModel(LinkedHashMap())
        map[stepId] = model
        return model
    }

    private fun results(stepId: String, query: String): DataSearchResult {
        model(stepId).data[query]?.apply {
            return this
        }
        val result = DataSearchResult(stepId, query, false, listOf())
        model(stepId).data[query] = result
        return result
    }

    private fun notifyStepUpdated(stepId: String) {
        post(model(stepId))
    }

    companion object {
        private val instance = DataSearchStepManager()

        fun get(): DataSearchStepManager = instance
    }
}

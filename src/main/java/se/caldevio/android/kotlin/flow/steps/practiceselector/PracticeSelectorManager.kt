package se.caldevio.android.kotlin.flow.steps.practiceselector

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorPractice

/**
 * A single instance is shared through get(). It keeps each step's state, display mode and latest
 * search query by step id; every call answers with what changed, as PracticeSelector events.
 */
class PracticeSelectorManager {

    private val states = mutableMapOf<String, State>()
    private val displayModes = mutableMapOf<String, DisplayMode>()
    private val queries = mutableMapOf<String, String>()

    /**
     * The step's display mode and state, for a step (re)shown on screen. A fresh view, whose map
     * has shown no practices yet, opens on the map; otherwise the step keeps its mode. A step
     * that finished or failed before is idle again.
     */
    fun ready(stepId: String, mapShown: Boolean): Observable<PracticeSelector> = Observable.fromCallable {
        synchronized(this) {
            if (!mapShown) {
                displayModes[stepId] = DisplayMode.MAP
            }
            if (state(stepId) == State.DONE || state(stepId) == State.ERROR) {
                states[stepId] = State.IDLE
            }
            listOf<PracticeSelector>(PracticeSelectorDisplayMode(stepId, displayMode(stepId)), PracticeSelectorState(stepId, state(stepId)))
        }
    }.flatMapIterable { it }

    /**
     * Loads the practices of the map from `GET <resource>` ({practices: [...]}); those without
     * coordinates are left out. The step is loading meanwhile, and in ERROR if the load fails.
     */
    fun loadMapData(resource: String, stepId: String): Observable<PracticeSelector> = Observable.create { emitter ->
        emitter.onNext(setState(stepId, State.LOADING))
        HTTP.get(resource).request(
            JsonObject::class.java,
            {
                val practices = PracticeSelectorPractice.listFrom(JSONObject(it.toString())).filter { practice -> practice.coordinates != null }
                emitter.onNext(PracticeSelectorMapResult(stepId, practices))
                emitter.onNext(setState(stepId, State.IDLE))
                emitter.onComplete()
            },
            {
                emitter.onNext(setState(stepId, State.ERROR))
                emitter.onComplete()
            }
        )
    }

    /**
     * Searches practices with `GET <resource>?search=<query>` ({practices: [...]}). Only the
     * answer to the step's latest query is reported; a failed search reports no practices.
     */
    fun search(resource: String, query: String, stepId: String): Observable<PracticeSelector> = Observable.create<PracticeSelector> { emitter ->
        synchronized(this) { queries[stepId] = query }
        HTTP.get(resource)
            .query("search", query)
            .request(
                JsonObject::class.java,
                {
                    emitter.onNext(PracticeSelectorSearchResult(stepId, PracticeSelectorPractice.listFrom(JSONObject(it.toString()))))
                    emitter.onComplete()
                },
                {
                    emitter.onNext(PracticeSelectorSearchResult(stepId, emptyList()))
                    emitter.onComplete()
                }
            )
    }.filter { synchronized(this) { queries[stepId] == query } }

    /**
     * Typing in the search field shows the search list.
     */
    fun searchFieldFocus(stepId: String): Observable<PracticeSelector> =
        Observable.fromCallable<PracticeSelector> { setDisplayMode(stepId, DisplayMode.LIST) }

    /**
     * Switches between the map and the search list.
     */
    fun displayModeButtonClicked(stepId: String): Observable<PracticeSelector> = Observable.fromCallable<PracticeSelector> {
        synchronized(this) {
            setDisplayMode(stepId, if (displayMode(stepId) == DisplayMode.MAP) DisplayMode.LIST else DisplayMode.MAP)
        }
    }

    /**
     * Sends the chosen practice with `POST <endpoint>` {"code": <code>}; a null practice ("can't
     * find my practice") sends {}. The step is DONE when the server accepts it, in ERROR when it
     * fails. A second pick while one is being sent is ignored.
     */
    fun selectPractice(endpoint: String, practice: PracticeSelectorPractice?, stepId: String): Observable<PracticeSelector> =
        Observable.create { emitter ->
            synchronized(this) {
                if (state(stepId) == State.LOADING) {
                    emitter.onComplete()
                    return@create
                }
                emitter.onNext(setState(stepId, State.LOADING))
            }
            val body = JsonObject().apply { practice?.let { addProperty("code", it.code) } }
            HTTP.post(endpoint)
                .body(body)
                .request(
                    {
                        emitter.onNext(setState(stepId, State.DONE))
                        emitter.onComplete()
                    },
                    {
                        emitter.onNext(setState(stepId, State.ERROR))
                        emitter.onComplete()
                    }
                )
        }

    fun isLoading(stepId: String): Boolean = state(stepId) == State.LOADING

    @Synchronized
    private fun state(stepId: String): State = states[stepId] ?: State.IDLE

    @Synchronized
    private fun displayMode(stepId: String): DisplayMode = displayModes[stepId] ?: DisplayMode.MAP

    @Synchronized
    private fun setState(stepId: String, state: State): PracticeSelectorState {
        states[stepId] = state
        return PracticeSelectorState(stepId, state)
    }

    @Synchronized
    private fun setDisplayMode(stepId: String, displayMode: DisplayMode): PracticeSelectorDisplayMode {
        displayModes[stepId] = displayMode
        return PracticeSelectorDisplayMode(stepId, displayMode)
    }

    companion object {
        private val instance = PracticeSelectorManager()

        fun get(): PracticeSelectorManager = instance
    }
}

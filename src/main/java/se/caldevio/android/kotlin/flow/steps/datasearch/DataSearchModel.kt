package se.caldevio.android.kotlin.flow.steps.datasearch

/**
 * Per-step cache of search results keyed by query text, plus the step's selection State.
 */
class DataSearchModel(val data: MutableMap<String, DataSearchResult>, var state: State = State.IDLE)

package se.caldevio.android.kotlin.flow.steps.datasearch

/**
 * One query's results for a step; list stays empty while loading.
 */
class DataSearchResult(val stepId: String, val query: String, var loading: Boolean, val list: List<DataSearchItem>)

/*
 * Lifecycle of a step's select request, stored in DataSearchModel.state.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch

enum class State {
    IDLE,
    LOADING,
    DONE,
    ERROR
}

package se.caldevio.android.kotlin.event

/**
 * Where the start-up or a login stands.
 */
enum class State {
    IDLE, LOADING, READY, ERROR, BANKID_NOT_INSTALLED
}

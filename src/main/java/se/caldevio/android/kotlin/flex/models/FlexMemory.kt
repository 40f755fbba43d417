package se.caldevio.android.kotlin.flex.models

/**
 * What a flex graph remembers between its nodes; it travels with each flex call. [nodeId] is the
 * node that is shown.
 */
class FlexMemory {
    var nodeId: String? = null
}

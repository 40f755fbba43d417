package se.caldevio.android.kotlin.flex.models

/**
 * The share of the progress bar each node covers: from [Segment.from] to [Segment.to], as
 * fractions of the whole bar.
 */
data class FlexProgressMap(val segments: List<Segment> = emptyList()) {
    data class Segment(val nodeId: String = "", val from: Double = 0.0, val to: Double = 0.0)
}

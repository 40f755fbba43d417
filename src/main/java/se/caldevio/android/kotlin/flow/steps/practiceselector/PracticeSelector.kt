package se.caldevio.android.kotlin.flow.steps.practiceselector

/**
 * What PracticeSelectorManager reports to a practice selector step: its display mode, its state,
 * the practices for its map, or the practices of a search. Each names its step by stepId.
 */
interface PracticeSelector {
    val stepId: String
}

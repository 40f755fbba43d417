/*
 * Nests the evaluation screen's event classes: flow display, finish, rating change, store-rating
 * prompt, plus a five-value progress state enum.
 */
package se.caldevio.android.kotlin.evaluation.event

import se.caldevio.android.kotlin.evaluation.model.StarRating

class EvaluationEvent {

    @Suppress("unused")
    class DisplayFlow(val flowId: String)

    class FinishActivity

    class RateChanged(val rating: StarRating)

    enum class State { IDLE,

        RATED,
        LOADING,
        SUCCESS,
        ERROR }

    @Suppress("unused")
    class DisplayStoreRating
}

package se.caldevio.android.kotlin.evaluation.model

/**
 * A rating of one to five stars.
 */
enum class StarRating(val stars: Int) {
    ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5)
}

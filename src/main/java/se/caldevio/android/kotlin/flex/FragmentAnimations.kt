package se.caldevio.android.kotlin.flex

import androidx.annotation.AnimatorRes

/**
 * The four animators of a fragment transaction, in the order setCustomAnimations takes them.
 */
data class FragmentAnimations(
    @AnimatorRes val enter: Int,
    @AnimatorRes val exit: Int,
    @AnimatorRes val popEnter: Int,
    @AnimatorRes val popExit: Int
)

/*
 * Mutable holder for the flex flow's memory, empty until set.
 */
package se.caldevio.android.kotlin.flex

import se.caldevio.android.kotlin.flex.models.FlexMemory

data class FlexContext(var memory: FlexMemory? = null)

package se.caldevio.android

import se.caldevio.android.kotlin.screen.model.Screen

/**
 * Returns the screen saved under the tag. An unknown tag gives null, and the caller then keeps
 * what it shows.
 */
interface ScreenRepository {
    fun getScreen(tag: String): Screen?
}

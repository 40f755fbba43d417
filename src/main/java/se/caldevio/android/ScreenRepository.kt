package se.caldevio.android

import se.caldevio.android.kotlin.screen.model.Screen

/**
 * The return type is non-null, so an implementation must return a Screen or throw for an unknown
 * tag.
 */
interface ScreenRepository {
    fun getScreen(tag: String): Screen
}

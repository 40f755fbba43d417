/*
 * Sealed root for card content types, so its subclasses form a closed set.
 */
package se.caldevio.android.kotlin.screen.model

sealed class Content

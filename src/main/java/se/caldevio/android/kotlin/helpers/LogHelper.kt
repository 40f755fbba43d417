package se.caldevio.android.kotlin.helpers

/**
 * The Kotlin code's name for the app's log helper, se.caldevio.android.helpers.LogHelper: one
 * class under both names.
 */
typealias LogHelper = se.caldevio.android.helpers.LogHelper

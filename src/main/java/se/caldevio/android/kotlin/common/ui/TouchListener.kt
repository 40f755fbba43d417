package se.caldevio.android.kotlin.common.ui

/**
 * Marks a fragment that handles touches itself: its activity then leaves the keyboard alone on a
 * touch outside the focused field.
 */
interface TouchListener

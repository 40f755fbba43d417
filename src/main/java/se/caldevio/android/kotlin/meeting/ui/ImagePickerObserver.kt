package se.caldevio.android.kotlin.meeting.ui

/**
 * Owner of an image picker opened from the meeting screen: the picker's listener reaches the
 * meeting through it.
 */
interface ImagePickerObserver {
    val fragment: MeetingFragment
}

package se.caldevio.android.kotlin.event

/**
 * Asks for the GDPR information page at [url] to be shown.
 */
class ViewGdprInfoEvent(val url: String?)

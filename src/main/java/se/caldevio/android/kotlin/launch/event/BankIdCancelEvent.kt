package se.caldevio.android.kotlin.launch.event

/**
 * The user cancelled the BankID login.
 */
class BankIdCancelEvent

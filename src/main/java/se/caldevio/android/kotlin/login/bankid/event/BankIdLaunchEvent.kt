package se.caldevio.android.kotlin.login.bankid.event

import android.net.Uri

/**
 * The BankID app is to be opened with [data], the start link of the login.
 */
class BankIdLaunchEvent(val data: Uri)

package se.caldevio.android.kotlin.devicerecovery

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the user gave when registering this device: the SMS code that verified the phone number,
 * and the number with its country code. A recovery request sends them again.
 */
@Parcelize
data class DeviceRegister(
    val authCode: String,
    val countryCode: String,
    val phoneNumber: String
) : Parcelable

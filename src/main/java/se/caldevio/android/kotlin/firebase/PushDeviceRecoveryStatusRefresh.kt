/*
 * Declares an empty class with no members, state or behaviour.
 */
package se.caldevio.android.kotlin.firebase

class PushDeviceRecoveryStatusRefresh

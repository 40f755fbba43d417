/*
 * Login settings: a primary and a secondary URL-and-resource pair, plus an optional device id.
 */
package se.caldevio.android.kotlin.vitality

class VitalityLoginConfig(val primary: Data, val secondary: Data, val deviceId: String?) {

    class Data(val url: String, val resource: String)
}

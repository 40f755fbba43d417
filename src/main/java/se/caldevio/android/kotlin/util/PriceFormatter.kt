/*
 * Formats an amount given in hundredths with a comma separator, leaving out the decimals when the
 * fraction is zero.
 */
package se.caldevio.android.kotlin.util

class PriceFormatter {
    companion object {
        const val TAG = "PRICE"

        fun priceString(value: Int, currency: String): String {
            // Both parts use abs and the sign is added separately, so -5 gives "-0,05" and -1250
            // gives "-12,50".
            val hundredths = Math.abs(value % 100)
            val wholeUnits = Math.abs(value / 100)
            val sign = if (value < 0) "-" else ""

            if (hundredths > 0) {
                return sign + wholeUnits.toString() + "," + hundredths.toString().padStart(2, '0') + " " + currency
            }

            return sign + wholeUnits.toString() + " " + currency
        }
    }
}

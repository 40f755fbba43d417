package se.caldevio.android.kotlin.util

class PriceFormatter {
    companion object {
        const val TAG = "PRICE"

        /**
         * The value is in hundredths. 1205 gives "12,05 " plus the currency, and 1200 gives "12 "
         * plus the currency.
         */
        fun priceString(value: Int, currency: String): String {
            val spd = value % 100
            val sch = value / 100

            if (spd > 0) {
                return sch.toString() + "," + spd.toString().padStart(2, '0') + " " + currency
            }

            return sch.toString() + " " + currency
        }
    }
}

/*
 * Keeps the signed-in user's email and id in static fields shared across the process, and checks
 * Swedish personal identity numbers. Setting the id also passes it to the Firebase and Braze
 * helpers. clear() nulls both fields but does not reset those helpers.
 */
package se.caldevio.android.utils;

import java.util.regex.Pattern;

import se.caldevio.android.kotlin.applogging.FirebaseHelper;
import se.caldevio.android.kotlin.braze.BrazeHelper;
import se.caldevio.android.kotlin.common.log.RemoteLog;

public class UserUtil {
    private static String email;
    private static String kryId;

    public static void setEmail(String x) {
        email = x;
    }

    public static void setKryId(String x) {
        kryId = x;
        FirebaseHelper.INSTANCE.setUserIdentifier(kryId);
        BrazeHelper.INSTANCE.setUserIdentifier(kryId);
    }

    public static String getKryId() {
        // A null id is only logged as a warning and then returned, so callers must still handle
        // null.
        if (kryId == null) {
            RemoteLog.INSTANCE.w("UserUtil", "Trying to get user id, but it's null", null);
        }
        return kryId;
    }

    public static String getUserEmail() {
        return email;
    }

    public static void clear() {
        email = null;
        kryId = null;
    }

    /**
     * Only the 12-digit form is accepted once every '-' and '+' is removed. The century is then
     * dropped, and the last ten digits must match the date-like pattern and pass the Luhn check.
     */
    public static boolean isValidSwedishIdNumber(String idNumberString) {
        if (idNumberString == null) return false;
        Pattern tenOrTwelveDigitsPattern = Pattern.compile("^[0-9]{2}[01]{1}[0-9]{1}[0-3]{1}[0-9]{1}[0-9]{4}$");
        idNumberString = idNumberString.replace("-", "").replace("+", "");
        if (idNumberString.length() != 12) return false;
        idNumberString = idNumberString.substring(2);
        if (!tenOrTwelveDigitsPattern.matcher(idNumberString).matches()) {
            return false;
        }
        // Luhn checksum over the first nine digits, compared with the tenth
        int controlDigit = Integer.parseInt(idNumberString.substring(9, 10));
        int[] weightedDigits = new int[10];
        for (int i = 0; i < 9; i++) {
            int digit = Integer.parseInt(idNumberString.substring(i, i + 1));
            // Odd indexes keep weight 1 and even indexes are doubled; a doubled value above 9 is
            // replaced by its digit sum, for example 7*2=14 becomes 5.
            if (i % 2 != 0) {
                if (digit > 9) {
                    weightedDigits[i] = digit % 10 + 1;
                } else {
                    weightedDigits[i] = digit;
                }
            } else {
                digit = digit * 2;
                if (digit > 9) {
                    weightedDigits[i] = digit % 10 + 1;
                } else {
                    weightedDigits[i] = digit;
                }
            }
        }
        // Entry 9 is never set and stays 0, so the sum covers nine digits. For 19811218-9876 the
        // weights sum to 44, giving (10-4)%10 = 6, which matches the last digit.
        int calculatedDigit = (10 - (weightedDigits[0] + weightedDigits[1] + weightedDigits[2] + weightedDigits[3] + weightedDigits[4] + weightedDigits[5] + weightedDigits[6] + weightedDigits[7] + weightedDigits[8] + weightedDigits[9]) % 10) % 10;
        return calculatedDigit == controlDigit;
    }
}

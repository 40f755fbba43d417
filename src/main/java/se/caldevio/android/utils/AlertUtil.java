/*
 * Shows Android alert dialogs, mostly with texts from Language, the localized string store. Every
 * display method casts its Context to Activity and skips the dialog while that activity is
 * finishing, so callers must pass an Activity. displayError(Context, ErrorType) reads a title and
 * message from the JSON held in the localized "error_messages" string, keyed by the enum's value.
 */
package se.caldevio.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import se.caldevio.android.events.EventBusEvent;
import se.caldevio.android.kotlin.common.log.RemoteLog;

public class AlertUtil {

    public enum ErrorType {
        GENERAL("general"),
        LOGIN("login"),
        CALENDAR("calendar"),
        CONFIRMATION("confirmation");

        public String value;

        ErrorType(String v) {
            value = v;
        }
    }

    public static void displayError(Context c, ErrorType type) {
        try {
            // Language.getString yields "" when the key is missing, which makes the JSONObject
            // constructor throw; that and a missing type key both land in the catch below, so no
            // dialog appears.
            JSONObject errorObj = new JSONObject(Language.getString("error_messages")).getJSONObject(type.value);

            if (!((Activity) c).isFinishing()) {
                new AlertDialog.Builder(c)
                    .setTitle(errorObj.optString("title"))
                    .setMessage(errorObj.optString("msg"))
                    .setPositiveButton(android.R.string.yes, null).show();
            }

        } catch (JSONException e) {
            RemoteLog.INSTANCE.e("ALERT", "Could not display error alert", e);
        }
    }

    public static void displayError(Context c, EventBusEvent rs) {
        // Only null texts fall back to the localized defaults; an empty title or message from the
        // event is shown as is.
        displayAlert(c,
                rs.getErrorTitle() != null ? rs.getErrorTitle() : Language.getString("error"),
                rs.getErrorMessage() != null ? rs.getErrorMessage() : Language.getString("failed_loading_data"));
    }

    public static void displayAlert(Context c, String title, String msg) {
        if (!((Activity) c).isFinishing()) {
            new AlertDialog.Builder(c)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }


    /**
     * Pressing the button calls the callback with null, not a Boolean.
     */
    public static void displayAlert(Context c, String title, String msg, final Callback<Boolean> callback) {
        if (!((Activity) c).isFinishing()) {
            new AlertDialog.Builder(c)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> callback.handle(null))
                    .show();
        }
    }

    public static void displayTwoOptionsAlert(final Context context, String titleString, final CharSequence messageString, final Callback<Boolean> callback) {
        // If the activity is finishing no dialog is shown and the callback gets false straight
        // away; otherwise yes maps to true and no to false.
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(titleString)
                    .setMessage(messageString)
                    .setPositiveButton(Language.getString("yes"),
                            (dialog, which) -> callback.handle(true))
                    .setNegativeButton(Language.getString("no"), (dialog, which) -> callback.handle(false))
                    .show();
        } else callback.handle(false);
    }

    public static void safeDismissDialog(Dialog dialog) {
        try {
            // Any exception thrown by dismiss is logged and swallowed, so callers can dismiss a
            // dialog whose window may already be gone.
            dialog.dismiss();
        } catch (Exception e) {
            RemoteLog.INSTANCE.e("safeDismissDialog", e.getMessage(), e);
        }
    }
}

/*
 * Drives login, session upkeep and logout against LoginAPI. External logins end in finishLogin,
 * which creates the backend session and then loads the app config; success is reported only when
 * that config load succeeds, and pollLoginForOneMinute repeats this until it works, a client error
 * occurs or a minute passes. The heartbeat checks reload the config or clear cookies, and logout
 * clears local user state, tells the server and then clears the session and cookies and relaunches
 * the app. The class also shows the ID-number and password input dialogs and posts push tokens.
 */
package se.caldevio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Single;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.util.Iterator;

import kotlin.Unit;

import org.json.JSONException;

import se.caldevio.android.KryApplication;
import se.caldevio.android.R;
import se.caldevio.android.config.Config;
import se.caldevio.android.helpers.LogHelper;
import se.caldevio.android.kotlin.AppManager;
import se.caldevio.android.kotlin.api.model.APIError;
import se.caldevio.android.kotlin.applogging.FirebaseHelper;
import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.login.Session;
import se.caldevio.android.kotlin.login.api.LoginAPI;
import se.caldevio.android.kotlin.util.AdjustTracker;
import se.caldevio.android.kotlin.util.Device;
import se.caldevio.android.kotlin.util.KeyUtil;

public class LoginUtil {

    /**
     * Name of the boolean stored in the "login" preferences when the user logs out on purpose.
     */
    public static final String DELIBERATE_LOGOUT = "deliberate_logout";
    public static boolean returnedFromBankID = false;

    public static void pollLoginForOneMinute(final String sessionId, final Runnable onSuccess, final Callback<APIError> error) {
        // Deadline one minute after the first attempt; the first call runs at once, so a login
        // that is already complete needs no delay.
        final long lastCheck = System.currentTimeMillis() + 60000;
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        // An anonymous class rather than a lambda, so that this inside run refers to the runnable
        // and it can re-post itself.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finishLogin(sessionId, onSuccess, e -> {
                    // A 4xx status is final and reported at once; any other failure is retried
                    // after Config.externalLoginPollDelay() until the deadline passes, then that
                    // error is reported. E.g. a 500 at 30 s is retried, a 500 at 61 s is reported.
                    if (e.getStatusCode() >= 400 && e.getStatusCode() < 500) {
                        error.handle(e);
                    } else if (System.currentTimeMillis() < lastCheck) {
                        handler.postDelayed(this, Config.externalLoginPollDelay());
                    } else {
                        error.handle(e);
                    }
                });
            }
        };
        runnable.run();
    }

    public static void showIdNumberDialog(Context context, Callback<String> callback) {
        // With no context the callback gets null, the same result as pressing cancel.
        if (context == null) {
            callback.handle(null);
            return;
        }
        View view = View.inflate(context, R.layout.dialog_id_number, null);
        EditText idNumberView = view.findViewById(R.id.personalNumber);
        idNumberView.setHint(Language.getString("yyyymmddxxx"));
        TextView instructionsTextView = view.findViewById(R.id.textView);
        instructionsTextView.setText(Language.getString("login_with_other_device_info"));

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.InputDialog).setView(view)
                .setTitle(Language.getString("login_with_bankid"))
                .setCancelable(false)
                .setPositiveButton(Language.getString("ok"), null) //Set to null. We override the onclick
                .setNegativeButton(Language.getString("cancel"), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    callback.handle(null);
                })
                .create();
        // The positive button gets its listener only after show, because a listener given to the
        // builder would close the dialog on every press; this way an invalid number keeps the
        // dialog open and shows a toast.
        dialog.setOnShowListener(shownDialog -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String idNumber = idNumberView.getText().toString();
            // Only a number accepted by UserUtil.isValidSwedishIdNumber closes the dialog and
            // reaches the callback.
            if (UserUtil.isValidSwedishIdNumber(idNumber)) {
                dialog.dismiss();
                callback.handle(idNumber);
            } else {
                final Toast toast = Toast.makeText(dialog.getContext(), Language.getString("incorrect_personal_number_info"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }));

        // Asks for the soft keyboard to be shown when the dialog opens.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * setCancelable(false) is fixed; the cancelable argument only decides whether pressing cancel
     * reports null to the callback or just closes the dialog. The info text goes into the layout
     * and title into the dialog title.
     */
    public static void showInputPasswordDialog(Context context, String title, String info, boolean cancelable, Callback<String> callback) {
        View view = View.inflate(context, R.layout.dialog_password_input, null);
        TextView titleTextView = view.findViewById(R.id.inputPasswordDialog);
        EditText passwordView = view.findViewById(R.id.inputPasswordEditText);
        titleTextView.setText(info);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.InputDialog).setView(view)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(Language.getString("ok"), null) //Set to null. We override the onclick
                .setNegativeButton(Language.getString("cancel"), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    if (cancelable)
                        callback.handle(null);
                })
                .create();
        dialog.setOnShowListener(shownDialog -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String password = passwordView.getText().toString();
            // An empty entry keeps the dialog open and shows a toast instead of calling back.
            if (!StringUtil.nullOrEmpty(password))
                callback.handle(password);
            else {
                final Toast toast = Toast.makeText(dialog.getContext(), "Field can't be empty", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }));

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Reports true only when the app config request succeeded; a failed request gives false.
     */
    public static void loadLoggedInConfig(Callback<Boolean> callback) {
        getAppConfig(loggedIn -> {
            if (!loggedIn) {
                callback.handle(false);
                return;
            }
            callback.handle(true);
        });
    }

    public static void saveUserId(Callback<Boolean> callback) {
        LoginAPI.Companion.getUserData(userDetails -> {
            try {
                // A missing "kryId" throws JSONException and gives false; a failed request gives
                // false too.
                UserUtil.setKryId(userDetails.getString("kryId"));
                callback.handle(true);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.handle(false);
            }
            return Unit.INSTANCE;
        },
        error -> {
            RemoteLog.INSTANCE.e("USER", "Failed to get user details");
            callback.handle(false);
            return Unit.INSTANCE;
        });
    }

    public static void postTokenDeviceRecovery() {
        // Returns early when no FirebaseApp is initialised, before FirebaseInstanceId is touched;
        // the token is posted only when both it and the device id are non-empty.
        if (FirebaseApp.getApps(KryApplication.Companion.getAppContext()).isEmpty()) return;

        String token = FirebaseInstanceId.getInstance().getToken();
        String deviceId = Device.Companion.get().getId();
        if (!StringUtil.nullOrEmpty(token) && !StringUtil.nullOrEmpty(deviceId))
            postNotificationTokenDeviceRecovery(token, deviceId);
    }

    public static void postNotificationToken(String token) {
        // Sends the token with this device's base64 public key to the backend and also hands it to
        // AdjustTracker; the backend result is only logged.
        postDeviceToken(token);
        AdjustTracker.INSTANCE.setPushToken(token);
    }

    private static void postDeviceToken(final String token) {
        LogHelper.i("USER", "post device token "+token);
        LoginAPI.Companion.postNotificationTokenWithPublicKey(token, new KeyUtil().base64PublicKey(),
                data -> {
            LogHelper.i("USER", "Successfully saved token "+token);
            return Unit.INSTANCE;
        },
        error -> {
            RemoteLog.INSTANCE.e("USER", "Failed to save token "+token);
            return Unit.INSTANCE;
        });
    }

    public static void postNotificationTokenDeviceRecovery(String token, String deviceId) {
        LoginAPI.Companion.postNotificationTokenDeviceRecovery(token, deviceId,
        () -> {
                    LogHelper.i("USER", "Successfully saved token for device recovery"+token);
                    return Unit.INSTANCE;
        },
        error -> {
                    LogHelper.i("USER", "Failed to save token for device recovery"+token);
                    return Unit.INSTANCE;
        });
    }

    public static void createKrySession(String token, Callback<Boolean> successCallback, Callback<APIError> errorCallback) {
        LoginAPI.Companion.getKrySession(token,
                () -> {
            // After the session is created the app config is loaded, and successCallback receives
            // that load's result, so it can get false even though the session exists.
            loadLoggedInConfig(successCallback::handle);
            return Unit.INSTANCE;
        },
                error -> {
            LogHelper.i("BANKID","Could not login on backend");
            errorCallback.handle(error);
            return Unit.INSTANCE;
        });
    }

    public static Single<Boolean> rxCheckForActiveSession() {
        // Never signals an error: a failed check is emitted as false.
        return Single.<Boolean> create(emitter -> LoginAPI.Companion.checkForActiveSession(
                () -> {
            emitter.onSuccess(true);
            return Unit.INSTANCE;
                },
                e -> {
            emitter.onSuccess(false);
            return Unit.INSTANCE;
        }));
    }

    public static void checkForActiveSession(Callback<Boolean> callback) {
        LogHelper.i("HEARTBEAT", "Sending heartbeat");
        LoginAPI.Companion.checkForActiveSession(
                () -> {
                    LogHelper.i("HEARTBEAT", "Successfully sent heartbeat");
                    // On success the callback's value comes from reloading the app config; on
                    // failure cookies are cleared first and the callback gets false.
                    loadLoggedInConfig(callback);
            return Unit.INSTANCE;
        },
                e -> {
                    LogHelper.i("HEARTBEAT", "Failed to send heartbeat");
                    LoginUtil.clearCookies();
                    callback.handle(false);
            return Unit.INSTANCE;
        });
    }

    /**
     * Local user state is cleared first. The logout request carries the session it ends: the
     * session and cookies are cleared and the app relaunches once it is answered, or fails.
     */
    public static void logout(Context context) {
        logout(context, true);
    }

    /**
     * deliberate is false when the app logs out on its own (idle timeout), so auto-login stays on.
     */
    public static void logout(Context context, boolean deliberate) {
        UserUtil.clear();

        FirebaseHelper.INSTANCE.setUserIdentifier("");

        // The deliberate-logout flag is recorded only for a deliberate logout with auto-login enabled.
        if (deliberate && Config.autoLoginEnabled()) {
            context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean(DELIBERATE_LOGOUT, true).apply();
        }

        LoginAPI.Companion.logout(() -> {
            LogHelper.i("USER", "Successfully logged out");
            endSession();
            return Unit.INSTANCE;
        },
                error -> {
                    RemoteLog.INSTANCE.e("USER", "Error when trying to logout");
                    endSession();
                    return Unit.INSTANCE;
                });
    }

    private static void endSession() {
        // Session and cookies are cleared before relaunch so the restarted app starts without the
        // old session.
        Session.Companion.clear();
        LoginUtil.clearCookies();
        AppManager.Companion.get().relaunch();
    }

    private static void clearCookies() {
        // Requires the process-wide default CookieHandler to be a java.net.CookieManager;
        // removeAll drops every stored cookie, not only this backend's.
        CookieStore store = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        store.removeAll();
    }

    public static void getAppConfig(final Callback<Boolean> callback) {
        LogHelper.i("APP-CONFIG", "Getting app-config");
        LoginAPI.Companion.getAppConfig(
                response -> {
            LogHelper.i("APP-CONFIG", "Recieved app-config: " + response.toString());
            // The first response becomes the config as is; later responses are merged into it,
            // overwriting matching keys and keeping the rest. E.g. {a:1,b:2} merged with {b:3,c:4}
            // gives {a:1,b:3,c:4}.
            if (Config.appConfig == null) {
                Config.setAppConfig(response);
            } else {
                try {
                    Iterator<String> i = response.keys();
                    while (i.hasNext()) {
                        String key = i.next();
                        Config.appConfig.put(key, response.get(key));
                    }
                    // Setting the merged object again passes the updated config through
                    // Config.setAppConfig rather than only changing the field.
                    Config.setAppConfig(Config.appConfig);
                } catch (JSONException e) {
                    RemoteLog.INSTANCE.e("JSON", "Json parse error: " + e.getMessage(), e);
                }
            }
            // A JSON error during the merge is only logged; the callback still gets true with the
            // keys merged so far.
            callback.handle(true);
            return Unit.INSTANCE;
                },
                error -> {
            RemoteLog.INSTANCE.e("Error", "Failed to get app config from server");
            callback.handle(false);
            return Unit.INSTANCE;
        });
    }

    public static void finishLogin(String krySessionId, Runnable onSuccess, Callback<APIError> onError) {
        LoginUtil.createKrySession(krySessionId, loggedIn -> {
            // loggedIn is checked for null before unboxing; false or null becomes
            // APIError.Companion.getUnknown(), while request errors from createKrySession go
            // straight to onError.
            if (loggedIn != null && loggedIn) {
                onSuccess.run();
            } else {
                onError.handle(APIError.Companion.getUnknown());
            }
        }, onError);
    }
}

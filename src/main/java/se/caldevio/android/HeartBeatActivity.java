/*
 * Keeps a periodic heartbeat PUT to the server running while an activity built on this base class
 * is in the foreground, and records in static fields which such activity is in front. onResume
 * starts a Timer that fires at once and then repeats at the polling interval, marks the activity
 * as current and clears three kinds of notifications; onPause cancels the timer and clears that
 * static state. Each tick sends the heartbeat only when a session id exists, and a 5xx reply logs
 * the user out unless the context is a DoctorCallingActivity. Subclasses can return false from
 * needsHeartBeat to opt out, and the class also offers a cancelable loading dialog and error
 * display.
 */
package se.caldevio.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import se.caldevio.android.config.Enums;
import se.caldevio.android.dialogs.LoadingDialog;
import se.caldevio.android.events.EventBusEvent;
import se.caldevio.android.helpers.LogHelper;
import se.caldevio.android.kotlin.api.HTTP;
import se.caldevio.android.kotlin.common.ui.BaseActivity;
import se.caldevio.android.kotlin.login.Session;
import se.caldevio.android.kotlin.meeting.calling.ui.DoctorCallingActivity;
import se.caldevio.android.utils.AlertUtil;
import se.caldevio.android.utils.DateTimeUtil;
import se.caldevio.android.utils.LoginUtil;

public abstract class HeartBeatActivity extends BaseActivity {

    /**
     * A new Timer is built on every start, because a cancelled java.util.Timer cannot be scheduled
     * again.
     */
    private Timer heartBeatTimer;
    private LoadingDialog loadingDialog;
    /**
     * Set true in startHeartbeat and false in stopHeartBeat, so onResume does not start a second
     * timer while one runs.
     */
    public boolean is_sending_heartbeats;
    /**
     * Static, so one value is shared by every subclass: the last resumed activity sets both fields
     * and any pause clears them.
     */
    public static boolean appInFront = false;
    public static Activity currentActivity;

    @Override
    protected void onResume() {
        super.onResume();
        if (!is_sending_heartbeats) {
            startHeartbeat(this);
        }
        appInFront = true;
        currentActivity = this;

        // The user is back in the app, so pending doctor-calling, prescription and inbox
        // notifications are removed.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Enums.Notification.DOCTOR_CALLING.code);
        mNotificationManager.cancel(Enums.Notification.PRESCRIPTION.code);
        mNotificationManager.cancel(Enums.Notification.INBOX.code);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer stops first, so no tick runs for an activity that is no longer in front.
        stopHeartBeat();
        appInFront = false;
        currentActivity = null;
    }

    public void startHeartbeat(Context context) {
        if (!needsHeartBeat()) {
            return;
        }

        LogHelper.i("HEARTBEAT", "Starting heartbeat timer");
        is_sending_heartbeats = true;
        heartBeatTimer = new Timer();
        // Run the timer every DateTimeUtil.getHearBeatPollingIntervalInMillis()
        heartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat(context);
            }
        }, 0, DateTimeUtil.getHearBeatPollingIntervalInMillis());
    }

    public void stopHeartBeat() {
        LogHelper.i("HEARTBEAT", "Stopping heartbeat timer");
        // When needsHeartBeat is false no timer was ever made, so this returns before cancel is
        // reached.
        if (!needsHeartBeat()) {
            return;
        }

        is_sending_heartbeats = false;
        heartBeatTimer.cancel();
    }

    private void sendHeartbeat(Context context) {
        // Without a session there is nothing to keep alive; the tick is skipped but the timer
        // keeps running.
        if (!Session.Companion.hasSessionId()) {
            return;
        }

        LogHelper.i("HEARTBEAT", "Sending heartbeat");
        HTTP.Companion.put("/api/user/heartbeat")
                .request(
                        () -> {
                            LogHelper.i("HEARTBEAT", "Successfully sent heartbeat");
                            return Unit.INSTANCE;
                        },
                        error -> {
                            LogHelper.i("HEARTBEAT", "Failed to send heartbeat with status code: " + error.getStatusCode());
                            // Only log out the user on a 5xx status code, and never during a doctor call
                            if (error.getStatusCode() >= 500 && error.getStatusCode() < 600) {
                                if (!(context instanceof DoctorCallingActivity)) {
                                    LogHelper.i("HEARTBEAT", "User is logged out");
                                    LoginUtil.logout(this);
                                }
                            }
                            return Unit.INSTANCE;
                        }
                );
    }

    protected void showLoading() {
        // At most one dialog exists at a time; cancelling it, for example with back, calls
        // onBackPressed.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(dialog -> onBackPressed());
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            AlertUtil.safeDismissDialog(loadingDialog);
            // Cleared so the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    protected void displayError(EventBusEvent event) {
        AlertUtil.displayError(this, event);
    }

    public Context getContext() {
        return this;
    }

    public boolean needsHeartBeat() {
        // Default for every subclass; overriding it to false skips both starting and cancelling
        // the timer.
        return true;
    }
}

package se.caldevio.android.dialogs;

import android.content.Context;

/**
 * The loading overlay of HeartBeatActivity and the inbox: the same dialog as the splash loading
 * dialog, under the name those callers use. Callers that let the user cancel it call
 * setCancelable(true) themselves.
 */
public class LoadingDialog extends SplashLoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}

/*
 * Non-cancelable loading dialog built from the splash style and layout; setMessage writes into the
 * layout's message TextView, which exists once the constructor has set the content view.
 */
package se.caldevio.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import se.caldevio.android.R;

public class SplashLoadingDialog extends Dialog {

    public SplashLoadingDialog(Context context) {
        super(context, R.style.SplashLoadingDialog);

        setContentView(R.layout.dialog_splash_loading);

        setCancelable(false);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}

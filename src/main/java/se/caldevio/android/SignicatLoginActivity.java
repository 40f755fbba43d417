package se.caldevio.android;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;

import androidx.appcompat.app.AlertDialog;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import joptsimple.internal.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.caldevio.android.config.Config;
import se.caldevio.android.events.MaintenanceEvent;
import se.caldevio.android.events.SignicatLoginOptionsEvent;
import se.caldevio.android.events.SignicatLoginUrlEvent;
import se.caldevio.android.events.StateEvent;
import se.caldevio.android.kotlin.AppManager;
import se.caldevio.android.kotlin.api.model.APIError;
import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.meeting.calling.ui.DoctorCallingActivity;
import se.caldevio.android.kotlin.tracker.CoreFunnelLoginComplete;
import se.caldevio.android.kotlin.tracker.SnowplowTracker;
import se.caldevio.android.kotlin.util.AdjustTracker;
import se.caldevio.android.managers.LoginManager;
import se.caldevio.android.ui.StateWebViewFragment;
import se.caldevio.android.utils.EventBus;
import se.caldevio.android.utils.Language;
import se.caldevio.android.utils.SignicatUtil;

public class SignicatLoginActivity extends Activity {
  /**
   * Set by createIntent; when the meeting id is null, a successful login relaunches the app
   * instead of starting a call.
   */
  private static final String KEY_MEETING_ID = "KEY_MEETING_ID";

  private static final String TAG = "SignicatLoginActivity";
  private static final String KEY_DOCTOR = "KEY_DOCTOR";

  private final String KEY_OPTIONS = "OPTIONS";
  private final String KEY_LOGIN_TYPE = "LOGIN_TYPE";
  private final String KEY_LOGIN_URL = "KEY_LOGIN_URL";

  private final String TAG_FRAGMENT = "FRAGMENT";

  /**
   * URLs starting with this prefix carry the login result; URLs ending with cancelString act as
   * back.
   */
  private final String kryProtocol = "kry://";
  private final String cancelString = "cancel";

  /**
   * Found again by TAG_FRAGMENT, so a recreated activity reuses the same fragment and its web
   * view.
   */
  private WebViewFragment webViewFragment;
  private String loginType;
  private String loginUrl;
  /**
   * Null until the options event arrives; load uses it to tell which step comes next.
   */
  private JSONArray options;
  private View progressBar;
  private AlertDialog optionsDialog;

  public static Intent createIntent(Context context) {
    return createIntent(context, null, null);
  }

  public static Intent createIntent(Context context, String meetingId, String doctor) {
    Intent intent = new Intent(context, SignicatLoginActivity.class);
    intent.putExtra(KEY_MEETING_ID, meetingId);
    intent.putExtra(KEY_DOCTOR, doctor);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signicat_login);

    // Reuse the existing web view fragment if there is one.
    FragmentManager fm = getFragmentManager();
    webViewFragment = (StateWebViewFragment) fm.findFragmentByTag(TAG_FRAGMENT);
    if(webViewFragment == null) {
      webViewFragment = new StateWebViewFragment();
      // executePendingTransactions runs the add at once, so the fragment is attached before
      // onPostCreate asks for its web view.
      fm.beginTransaction().add(R.id.fragment, webViewFragment, TAG_FRAGMENT).commitAllowingStateLoss();
      fm.executePendingTransactions();
    }

    // Restore the state saved in onSaveInstanceState.
    if (savedInstanceState != null) {
      loginUrl = savedInstanceState.getString(KEY_LOGIN_URL);
      loginType = savedInstanceState.getString(KEY_LOGIN_TYPE);
      String savedOptions = savedInstanceState.getString(KEY_OPTIONS);
      try {
        // Null when no options had loaded before the state was saved.
        if (savedOptions != null) {
          options = new JSONArray(savedOptions);
        }
      } catch (JSONException e) {
        // Unreadable saved JSON leaves options null, so load fetches them again.
        RemoteLog.INSTANCE.e("SIGNICAT", e.getMessage(), e);
      }
    }
    progressBar = findViewById(R.id.progressBar);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The fragment's web view is accessed here, after onCreate has finished.
    webViewFragment.getWebView().setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        updateState(new StateEvent(StateEvent.State.LOADING));
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(kryProtocol)) {
          handleLoginResult(url);
          return true;
        } else if (url.endsWith(cancelString)) {
          onBackPressed();
          return true;
        }
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // removeSpinner takes the progress bar out of its parent, so after the first finished page
        // it is no longer in the layout.
        removeSpinner();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getInstance().register(this);
    // Runs on every resume and carries on from whichever step the saved fields show is still open.
    load();
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getInstance().unregister(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // JSONArray cannot go into a Bundle, so it is stored as its JSON text and parsed again in
    // onCreate.
    outState.putString(KEY_OPTIONS, options != null ? options.toString() : null);
    outState.putString(KEY_LOGIN_TYPE, loginType);
    outState.putString(KEY_LOGIN_URL, loginUrl);
  }

  @Subscribe public void onSignicatLoginOptionsEvent(SignicatLoginOptionsEvent event) {
    // The state is applied first, so the spinner or error dialog matches the event before a
    // success is handled.
    updateState(event);
    if (event.success()) {
      handleLoginOptions(event.getOptions());
    }
  }

  @Subscribe public void onSignicatLoginUrlEvent(SignicatLoginUrlEvent event) {
    updateState(event);
    if (event.success()) {
      handleSignicatLoginUrl(event.getUrl());
    }
  }

  @Subscribe public void onMaintentanceEvent(MaintenanceEvent event) {
    // The dialog cannot be cancelled; its only button finishes the activity.
    new AlertDialog.Builder(this)
        .setTitle(Language.getString("maintenance_title"))
        .setMessage(event.getMessage())
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          finish();
        })
        .show();
  }

  // Response

  public void updateState(StateEvent stateEvent) {
    switch (stateEvent.getState()) {
      // INVISIBLE keeps the bar's layout space; IDLE, SUCCESS and other states fall to the default
      // branch.
      case LOADING:
        progressBar.setVisibility(View.VISIBLE);
        break;

      case ERROR:
        // A null title makes displayError use the "login_failed" key.
        displayError(null, stateEvent.getErrorMessage());
        progressBar.setVisibility(View.INVISIBLE);
        break;

      default:
        progressBar.setVisibility(View.INVISIBLE);
        break;
    }
  }

  private void handleSignicatLoginUrl(String url) {
    // Once loginUrl is set, load has no step left and does nothing on later resumes.
    loginUrl = url;
    webViewFragment.getWebView().loadUrl(loginUrl);
  }

  private void handleLoginOptions(JSONArray options) {
    this.options = options;
    int length = options.length();
    // No options is an error; exactly one option skips the chooser when the config flag is on.
    if (length == 0) {
      updateState(new StateEvent(StateEvent.State.ERROR));
    } else if (Config.signicatSingleOptionLoginForwarding() && length == 1) {
      handleSingleOption(options);
    } else {
      presentLoginOptions(options);
    }
  }

  private void handleSingleOption(JSONArray options) {
    try {
      // A missing "id" throws JSONException, which becomes an error state.
      handleLoginOption(options.getJSONObject(0).getString("id"));
    } catch (Exception e) {
      RemoteLog.INSTANCE.e("SIGNICAT", e.getMessage(), e);
      updateState(new StateEvent(StateEvent.State.ERROR));
    }
  }

  private void handleLoginOption(String loginType) {
    // Stored before the request, so a resume while waiting asks for the URL again instead of
    // showing the chooser.
    this.loginType = loginType;
    LoginManager.getInstance().getSiginicatLoginUrl(loginType);
  }

  private void handleLoginResult(String url) {
    updateState(new StateEvent(StateEvent.State.IDLE));
    // The web view is hidden before the result is parsed, so the result page is never shown.
    webViewFragment.getWebView().setVisibility(View.GONE);
    try {
      String keyValueString = url.replace(kryProtocol, "");
      String[] split = keyValueString.split("=");
      if ("auth_token".equals(split[0])) {
        handleAuthToken(split[1]);
      } else if ("sessionid".equals(split[0])) {
        handleSuccessfulLogin(split[1]);
      } else if ("error".equals(split[0])) {
        updateState(new StateEvent(StateEvent.State.ERROR, split[1]));
      } else {
        updateState(new StateEvent(StateEvent.State.ERROR));
      }
    } catch (Exception e) {
      RemoteLog.INSTANCE.e("SIGNICAT", e.getMessage(), e);
      updateState(new StateEvent(StateEvent.State.ERROR));
    }
  }

  private void handleAuthToken(String code) {
    // On success the session id goes to handleSuccessfulLogin; on failure the APIError goes to
    // handleError.
    SignicatUtil.exchangeSignicatAuthTokenForSession(
        code,
        this::handleSuccessfulLogin,
        this::handleError);
  }

  private void handleSuccessfulLogin(String sessionId) {
    boolean success = false;
    // Success needs a non-empty id and a true return from saveSessionId.
    if (!Strings.isNullOrEmpty(sessionId) && LoginManager.getInstance().saveSessionId(sessionId)) {
      success = true;
    }

    if (!success) {
      updateState(new StateEvent(StateEvent.State.ERROR));
      return;
    }

    // Tracking events fire only after the session is saved.
    SnowplowTracker.Companion.get().track(CoreFunnelLoginComplete.INSTANCE);
    AdjustTracker.INSTANCE.trackEvent(AdjustTracker.Event.LOGIN);

    String meetingId = getIntent().getStringExtra(KEY_MEETING_ID);
    if (meetingId != null) {
      RemoteLog.INSTANCE
          .i(TAG, "Starting doctor calling activity after succesful login for meeting:" + meetingId);
      startDoctorCallingActivity(meetingId, getIntent().getStringExtra(KEY_DOCTOR));
    } else {
      AppManager.Companion.get().relaunch();
    }
  }

  private void handleError(APIError apiError) {
    if (apiError == null) {
      updateState(new StateEvent(StateEvent.State.ERROR));
      return;
    }

    // 403 shows the account-locked title and message keys instead of the API's own text.
    if (apiError.getStatusCode() == 403) {
      updateState(new StateEvent(StateEvent.State.IDLE));
      displayError("account_locked_title", "account_locked_message");
      return;
    }

    updateState(new StateEvent(StateEvent.State.IDLE));
    // Title and message go through Language.getString in displayError; null values fall back to
    // the default keys.
    displayError(apiError.getTitle(), apiError.getMessage());
  }

  private void startDoctorCallingActivity(String meetingId, String doctor) {
    Intent intent = DoctorCallingActivity.getIntent(this, meetingId, doctor);
    startActivity(intent);
  }

  private void presentLoginOptions(JSONArray options) {
    try {
      List<String> names = new ArrayList<>();

      for (int i = 0; i < options.length(); i++) {
        JSONObject json = options.getJSONObject(i);
        if (json != null) {
          // Each option's "title" is looked up through Language; optString gives "" when the key
          // is missing.
          names.add(Language.getString(json.optString("title")));
        }
      }

      optionsDialog = new AlertDialog.Builder(this)
          .setTitle(Language.getString("signicat_login_options_title"))
          .setOnCancelListener(dialog -> finish())
          .setItems(names.toArray(new CharSequence[names.size()]), (dialog, which) -> {
            try {
              // which is the tapped item's position, used to read the "id" of the option at that
              // index.
              handleLoginOption(options.getJSONObject(which).getString("id"));
            } catch (JSONException e) {
              RemoteLog.INSTANCE.e("SIGNICAT", e.getMessage(), e);
              updateState(new StateEvent(StateEvent.State.ERROR));
            }
          }).show();
    } catch (Exception e) {
      RemoteLog.INSTANCE.e("SIGNICAT", e.getMessage(), e);
      updateState(new StateEvent(StateEvent.State.ERROR));
    }
  }

  private void displayError(String title, String message) {
    webViewFragment.getWebView().setVisibility(View.GONE);
    // Both values are treated as Language keys, so callers pass keys; null ones become the generic
    // login-failed keys.
    title = Language.getString(title == null ? "login_failed" : title);
    message = Language.getString(message == null ? "login_failed_info" : message);
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          finish();
        })
        .show();
  }

  // Request

  private void load() {
    // options null means fetch them; loginType null means choose one; loginUrl null means fetch
    // the URL. With all three set nothing happens and the web view keeps its page.
    if (options == null) {
      LoginManager.getInstance().getSignicatLoginOptions();
    } else if (loginType == null) {
      // A chooser already on screen is not shown a second time when the activity resumes.
      if (optionsDialog == null || !optionsDialog.isShowing()) {
        presentLoginOptions(options);
      }
    } else if (loginUrl == null) {
      handleLoginOption(loginType);
    }
  }

  private void removeSpinner() {
    ViewGroup vg = (ViewGroup) progressBar.getParent();
    // After the first removal the parent is null, so later calls do nothing.
    if (vg != null) {
      vg.removeView(progressBar);
    }
  }
}

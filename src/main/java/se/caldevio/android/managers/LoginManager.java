/*
 * Drives the Signicat login steps and stores the resulting session. Each fetch method posts a
 * LOADING event, then a SUCCESS or ERROR event from the SignicatUtil callback, so subscribers see
 * each request start and end. saveSessionId puts the id into the default cookie store as a
 * sessionid cookie and only then records it in Session.
 */
package se.caldevio.android.managers;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import se.caldevio.android.events.SignicatLoginOptionsEvent;
import se.caldevio.android.events.SignicatLoginUrlEvent;
import se.caldevio.android.events.StateEvent;
import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.login.Session;
import se.caldevio.android.utils.EventBus;
import se.caldevio.android.utils.SignicatUtil;

public class LoginManager {

    private static LoginManager ourInstance = new LoginManager();

    public LoginManager() {
        // Registers with the event bus when built; the shared instance is built when the class
        // loads.
        EventBus.getInstance().register(this);
    }

    public static LoginManager getInstance() {
        return ourInstance;
    }

    public void getSignicatLoginOptions() {
        EventBus.getInstance().post(new SignicatLoginOptionsEvent(StateEvent.State.LOADING));

        SignicatUtil.getSignicatLoginOptions(options -> {
            // A non-null list goes through the JSONArray constructor, which sets SUCCESS.
            if (options != null)
                EventBus.getInstance().post(new SignicatLoginOptionsEvent(options));
            else
                EventBus.getInstance().post(new SignicatLoginOptionsEvent(StateEvent.State.ERROR));
        });
    }

    public void getSiginicatLoginUrl(String idpId) {
        EventBus.getInstance().post(new SignicatLoginUrlEvent(StateEvent.State.LOADING));

        SignicatUtil.getSiginicatLoginUrl(idpId, url -> {
            if (url != null)
                EventBus.getInstance().post(new SignicatLoginUrlEvent(url));
            else
                EventBus.getInstance().post(new SignicatLoginUrlEvent(StateEvent.State.ERROR));
        });
    }

    public boolean saveSessionId(String sessId) {
        // Session is updated only when the cookie was stored, so a false result leaves it as it
        // was.
        if (setSessionCookie(sessId)) {
            Session.Companion.set(sessId);
            return true;
        }

        return false;
    }

    private boolean setSessionCookie(String sessId) {
        boolean success = true;
        try {
            HttpCookie regCookie = new HttpCookie("sessionid", sessId);
            regCookie.setPath("/");
            // Version 0 makes this a Netscape-style cookie.
            regCookie.setVersion(0);
            regCookie.setDomain("app.example");

            URI uri = new URI("https://" + "app.example");
            // If no default handler is set, or it is not a CookieManager, the exception is caught
            // below and false is returned.
            CookieManager msCookieManager = (CookieManager) CookieManager.getDefault();
            msCookieManager.getCookieStore().add(uri, regCookie);
        } catch (Exception e) {
            RemoteLog.INSTANCE.e("COOKIE", e.getMessage(), e);
            success = false;
        }

        return success;
    }
}

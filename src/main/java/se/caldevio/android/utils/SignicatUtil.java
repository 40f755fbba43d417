/*
 * Wraps three backend endpoints for Signicat login, each answering asynchronously through a
 * Callback instead of a return value. Callers can list the login methods, request a login URL for
 * one method type, then post the resulting auth token with the device public key to get a session
 * id. The complete call also stores any device id the server returns. Failed requests are logged
 * remotely; the first two report failure as a null result, while the token exchange passes the
 * APIError to a separate error callback.
 */
package se.caldevio.android.utils;

import com.google.gson.JsonObject;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

import se.caldevio.android.helpers.LogHelper;
import se.caldevio.android.kotlin.api.HTTP;
import se.caldevio.android.kotlin.api.model.APIError;
import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.util.Device;
import se.caldevio.android.kotlin.util.KeyUtil;

public class SignicatUtil {

    public static void getSignicatLoginOptions(Callback<JSONArray> callback) {
        HTTP.Companion.get("/api/user/signicat/loginoptions")
                .request(JsonObject.class, object -> {
                    try {
                        // The Gson object is re-parsed into org.json so that "methods" comes back
                        // as a JSONArray; a missing key or a non-array value throws, and the catch
                        // turns that into a null result.
                        JSONObject json = new JSONObject(object.toString());
                        callback.handle(json.getJSONArray("methods"));
                    } catch (Exception e) {
                        RemoteLog.INSTANCE.e("SIGNICAT", e.getMessage(), e);
                        callback.handle(null);
                    }
                    return Unit.INSTANCE;
                }, error -> {
                    RemoteLog.INSTANCE.e("SIGNICAT", error.getMessage());
                    callback.handle(null);
                    return Unit.INSTANCE;
                });
    }

    public static void getSiginicatLoginUrl(String methodType, final Callback<String> callback) {
        HTTP.Companion.get("/api/user/signicat/login-url")
                .query("type", methodType)
                .request(JsonObject.class, object -> {
                    callback.handle(object.get("url").getAsString());
                    return Unit.INSTANCE;
                }, error -> {
                    RemoteLog.INSTANCE.e("SIGNICAT", error.getMessage());
                    callback.handle(null);
                    return Unit.INSTANCE;
                });
    }

    public static void exchangeSignicatAuthTokenForSession(String authToken, final Callback<String> callback, final Callback<APIError> onError) {
        JsonObject body = new JsonObject();
        body.addProperty("auth_token", authToken);
        // The device public key travels with the token in base64 form, so the server can link the
        // session it returns to this key.
        body.addProperty("pub_key", new KeyUtil().base64PublicKey());
        HTTP.Companion.post("/api/user/signicat/login/complete")
                .body(body)
                .request(JsonObject.class, object -> {
                    // The device_id field is optional: it is checked for both absence and JSON
                    // null, because getAsString on a JsonNull throws.
                    if (object.get("device_id") != null && !object.get("device_id").isJsonNull()) {
                        String deviceId = object.get("device_id").getAsString();
                        Device.Companion.get().setId(deviceId);
                        LogHelper.i("USER", "Successfully saved device_id " + deviceId);
                    }
                    // The device id is stored before the session id is handed on, so the callback
                    // already sees the updated id.
                    callback.handle(object.get("session_id").getAsString());
                    return Unit.INSTANCE;
                }, error -> {
                    RemoteLog.INSTANCE.e("SIGNICAT", error.getMessage());
                    // Only onError runs here, so callback is never called on failure and the
                    // caller can read the full APIError.
                    onError.handle(error);
                    return Unit.INSTANCE;
                });
    }
}

/*
 * Asks the server for the waiting text in the selected language and turns its "html_text" XML into
 * attributed text for the callback. Any request error gives the callback null without logging.
 */
package se.caldevio.android.utils;

import com.google.gson.JsonObject;

import kotlin.Unit;

import se.caldevio.android.kotlin.api.HTTP;
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText;

public class WaitingTimeUtil {
    public static void getWaitingTime(Callback<XMLAttributedText> callback) {
        HTTP.Companion.get("/api/view/waitingtext")
                .query("language", Language.getSelectedLanguageKey())
                .request(JsonObject.class, json -> {
                    callback.handle(XMLAttributedText.Companion.fromXml(json.get("html_text").getAsString()));
                    return Unit.INSTANCE;
                }, error -> {
                    callback.handle(null);
                    return Unit.INSTANCE;
                });
    }
}

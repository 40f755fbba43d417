/*
 * Runs medicine text searches and barcode lookups. searchForMedicine posts
 * SearchedMedicinesEvents: IDLE for keys that are too short, SUCCESS from a per-key cache, or
 * LOADING followed by a delayed request that ends in SUCCESS or ERROR. Cache keys are lower-cased,
 * so lookups ignore case. searchForBarcode skips the event bus and answers through its callback.
 */
package se.caldevio.android.managers;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import se.caldevio.android.config.Config;
import se.caldevio.android.events.SearchedMedicinesEvent;
import se.caldevio.android.events.StateEvent;
import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.searchmedicine.api.SearchMedicineAPI;
import se.caldevio.android.model.Medicine;
import se.caldevio.android.utils.Callback;
import se.caldevio.android.utils.EventBus;

public class SearchMedicineManager {

    private final String LOG_TAG = "SEARCH_MEDICINE";

    private static final SearchMedicineManager instance = new SearchMedicineManager();
    /**
     * Main-looper handler, so the delayed search runnable and the API call it makes start on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable workRunnable;
    /**
     * Holds only non-empty results, keyed by lower-cased search text, until clearCache empties it.
     */
    private HashMap<String, ArrayList<Medicine>> previousSearches = new HashMap<>();
    private int minimumNoOfChars;

    private SearchMedicineManager() {
        // Falls back to 3 when the app config lacks the key.
        minimumNoOfChars = Config.getAppConfig().optInt("search_medicine_min_characters", 3);
    }

    public static SearchMedicineManager get() {
        return instance;
    }

    public void searchForMedicine(String searchKey) {
        // Cancels the pending delayed search, so typing quickly sends only the last key; a request
        // already sent is not cancelled, and its event carries its own searchKey.
        handler.removeCallbacks(workRunnable);

        // With the default minimum of 3, for example, "ib" posts IDLE while "ibu" goes on to the
        // cache or a new request.
        if (searchKey.length() < minimumNoOfChars) {
            EventBus.getInstance().post(new SearchedMedicinesEvent(searchKey, StateEvent.State.IDLE));
        } else if (previousSearches.containsKey(searchKey.toLowerCase())) {
            ArrayList<Medicine> medicines = previousSearches.get(searchKey.toLowerCase());

            EventBus.getInstance().post(new SearchedMedicinesEvent(searchKey, StateEvent.State.SUCCESS, medicines));
        } else {
            EventBus.getInstance().post(new SearchedMedicinesEvent(searchKey, StateEvent.State.LOADING));

            // Debounce: only the latest search within the delay is sent
            workRunnable = () -> {
                try {
                    // UTF-8 is a standard charset on every Java platform, so the catch below only
                    // satisfies the checked exception.
                    String medicine = URLEncoder.encode(searchKey, "UTF-8");

                    SearchMedicineAPI.Companion.searchMedicine(medicine, result -> {
                        ArrayList<Medicine> medicines = new ArrayList<>(result);

                        // Empty results are posted as SUCCESS too but are not cached, so the same
                        // key is requested again next time.
                        if (medicines.size() > 0) {
                            EventBus.getInstance().post(new SearchedMedicinesEvent(searchKey, StateEvent.State.SUCCESS, medicines));

                            previousSearches.put(searchKey.toLowerCase(), medicines);
                        } else {
                            EventBus.getInstance().post(new SearchedMedicinesEvent(searchKey, StateEvent.State.SUCCESS, medicines));
                        }
                        return Unit.INSTANCE;
                    }, error -> {
                        EventBus.getInstance().post(new SearchedMedicinesEvent(searchKey, StateEvent.State.ERROR));
                        return Unit.INSTANCE;
                    });
                } catch (UnsupportedEncodingException e) {
                    RemoteLog.INSTANCE.e(LOG_TAG, e.getMessage(), e);
                }
            };

            handler.postDelayed(workRunnable, 500);
        }
    }

    public void clearCache() {
        previousSearches.clear();
    }

    public void searchForBarcode(String barcode, Callback<Medicine> callback) {
        SearchMedicineAPI.Companion.searchBarcode(barcode, element -> {
            try {
                // The element is turned into text and parsed again as a JSONObject; a parse
                // failure and an API error both hand the callback null.
                JSONObject json = new JSONObject(element.toString());
                callback.handle(Medicine.fromBarcode(json));
            } catch (JSONException e) {
                RemoteLog.INSTANCE.e("BARCODE_SEARCH", "could not create JSON object from string " + element, e);
                callback.handle(null);
            }
            return Unit.INSTANCE;
        }, error -> {
            callback.handle(null);

            return Unit.INSTANCE;
        });
    }
}

/*
 * Holds one medicine entry (name, form, strength, and a blacklist flag with its title and
 * message). It is built from one of two JSON shapes, a search-result object or a barcode object,
 * and is carried between Android components as a Parcelable. getDisplayText renders the entry as a
 * two-line styled string and caches it on the instance. asJsonResult writes the barcode key set
 * that fromBarcode reads back, so the two form a round trip.
 */
package se.caldevio.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.dynamicbranding.FontIdentifier;
import se.caldevio.android.kotlin.dynamicbranding.StyledSpan;

public class Medicine implements Parcelable {

    final String LOG_TAG = "MEDICINE";

    private String name, form, strength;
    private boolean blacklisted;
    @SerializedName("blacklist_message_title")
    private String blacklistMessageTitle;
    @SerializedName("blacklist_message")
    private String blacklistMessage;
    /**
     * Cached result of getDisplayText. Once it is set, later calls return it unchanged even when
     * they pass another query or other colors. It is not written to the parcel, so a copy rebuilt
     * from a Parcel starts with it empty.
     */
    private Spanned displaytext;

    public Medicine() {}

    /**
     * Reads the search-result key names. org.json's optString gives an empty string, not null, for
     * a missing key, and a missing flag reads as false.
     */
    public Medicine(JSONObject object) {
        name = object.optString("name");
        form = object.optString("form");
        strength = object.optString("strength");
        blacklisted = object.optBoolean("blacklisted", false);
        blacklistMessageTitle = object.optString("blacklist_message_title");
        blacklistMessage = object.optString("blacklist_message");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    protected Medicine(Parcel in) {
        name = in.readString();
        form = in.readString();
        strength = in.readString();
        blacklisted = in.readByte() != 0;
        blacklistMessageTitle = in.readString();
        blacklistMessage = in.readString();
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

    public String getBlacklistMessageTitle() {
        return blacklistMessageTitle;
    }

    public String getBlacklistMessage() {
        return blacklistMessage;
    }

    /**
     * Get the styled display text for this Medicine
     *
     * Displaytext uses the medium font where the queryString is matched in the name
     */
    public Spanned getDisplayText(String queryString, int titleColor, int detailColor) {
        if (displaytext != null) {
            return displaytext;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (name != null) {
            sb.append(name).append("\n");
        }
        if (form != null) {
            sb.append(form);
        }
        if (form != null && strength != null) {
            sb.append(" / ");
        }
        if (strength != null) {
            sb.append(strength);
        }

        String fullText = sb.toString().toLowerCase();

        // Only the first occurrence is found. Example: name "Alvedon", form "Tablet" and strength
        // "500 mg" give "alvedon\ntablet / 500 mg". Query "Alv" then yields starti 0, endi 3 and
        // mediumi 7, so characters 0 to 3 get the medium font.
        int starti = fullText.indexOf(queryString.toLowerCase());
        int endi = starti + queryString.length();
        int mediumi = fullText.indexOf("\n");
        int endDetail = fullText.length();
        // The highlight is applied only when the query was found and ends within the first line,
        // so matches in form or strength stay unstyled.
        if (starti >= 0 && endi <= mediumi) {
            sb.setSpan(new StyledSpan(FontIdentifier.Companion.getMEDIUM()), starti, endi, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The title color covers the first line. The detail styles start at the newline itself and
        // run to the end, drawing the second line in the detail color at 80 percent size.
        sb.setSpan(new ForegroundColorSpan(titleColor), 0, mediumi, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyledSpan(FontIdentifier.Companion.getREGULAR()), mediumi, endDetail, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(detailColor), mediumi, endDetail, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.8f), mediumi, endDetail, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        displaytext = sb;

        return sb;
    }

    /**
     * Uses the barcode key names that fromBarcode reads. A JSONException is logged, and the partly
     * filled object is still returned.
     */
    public JSONObject asJsonResult() {
        JSONObject json = new JSONObject();
        try {
            json.put("medication_1", name);
            json.put("medication_2", form);
            json.put("medication_3", strength);
            json.put("blacklist", blacklisted);
            json.put("blacklist_title", blacklistMessageTitle);
            json.put("blacklist_message", blacklistMessage);
        } catch (JSONException e) {
            RemoteLog.INSTANCE.e(LOG_TAG, "Error parsing medicine parameters", e);
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(form);
        dest.writeString(strength);
        // The boolean is stored as a byte, 1 for true, which matches the != 0 check in the Parcel
        // constructor.
        dest.writeByte((byte) (blacklisted ? 1 : 0));
        dest.writeString(blacklistMessageTitle);
        dest.writeString(blacklistMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Medicine> CREATOR = new Creator<Medicine>() {
        @Override
        public Medicine createFromParcel(Parcel in) {
            return new Medicine(in);
        }

        @Override
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getForm() {
        return form;
    }

    public String getStrength() {
        return strength;
    }

    /**
     * Returns null for null input. The title prefers blacklist_message_title, falls back to
     * blacklist_title (the key asJsonResult writes), and then to null, so both spellings load.
     */
    public static Medicine fromBarcode(JSONObject json) {
        if (json == null) {
            return null;
        }
        Medicine medicine = new Medicine();
        medicine.name = json.optString("medication_1");
        medicine.form = json.optString("medication_2");
        medicine.strength = json.optString("medication_3");
        medicine.blacklisted = json.optBoolean("blacklist", false);
        medicine.blacklistMessage = json.optString("blacklist_message");
        medicine.blacklistMessageTitle = json.optString("blacklist_message_title", json.optString("blacklist_title", null));

        return medicine;
    }
}

/*
 * Represents one bookable time slot: start and end as separate year, month, day, hour and minute
 * integers, plus an optional slot id and doctor name. Slots are parsed from JSON arrays and passed
 * between components as Parcelables. They are rendered as day and time strings for display and
 * turned back into a booking request body by getPostData. The shared dateFormat parses the string
 * getDateString builds, which getDayString then classifies as today, tomorrow or a weekday name.
 */
package se.caldevio.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.utils.DateTimeUtil;
import se.caldevio.android.utils.Language;

public class Slot implements Parcelable {
    /**
     * The pattern must match the year-month-day string getDateString builds, because getDayString
     * parses that string back into a Date.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private int startYear, startMonth, startDay, startHour, startMin;
    private String superSlotId;
    private int endYear, endMonth, endDay, endHour, endMin;
    private String doctorName;

    public Slot() {
    }

    /**
     * Missing numeric keys read as 0. The id comes from "id" when that key exists, otherwise from
     * "super", and it is null when neither key is present.
     */
    public Slot(JSONObject json) {
        startYear = json.optInt("start_year");
        startMonth = json.optInt("start_month");
        startDay = json.optInt("start_day");
        startHour = json.optInt("start_hour");
        startMin = json.optInt("start_minute");
        if (json.has("id")) {
            superSlotId = json.optString("id", null);
        } else {
            superSlotId =  json.optString("super", null);
        }
        endYear = json.optInt("end_year");
        endMonth = json.optInt("end_month");
        endDay = json.optInt("end_day");
        endHour = json.optInt("end_hour");
        endMin = json.optInt("end_minute");
        doctorName = json.optString("doctor_name", null);
    }

    protected Slot(Parcel in) {
        startYear = in.readInt();
        startMonth = in.readInt();
        startDay = in.readInt();
        startHour = in.readInt();
        startMin = in.readInt();
        superSlotId = in.readString();
        endYear = in.readInt();
        endMonth = in.readInt();
        endDay = in.readInt();
        endHour = in.readInt();
        endMin = in.readInt();
        doctorName = in.readString();
    }

    /**
     * Any element that is not a JSON object makes getJSONObject throw, so the whole parse fails
     * and no partial list is returned.
     */
    public static ArrayList<Slot> parse(JSONArray array) throws JSONException {
        ArrayList<Slot> slots = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject slotJson = array.getJSONObject(i);
            Slot slot = new Slot(slotJson);
            slots.add(slot);
        }

        return slots;
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    /**
     * The write order must mirror the Parcel constructor field for field, including the positions
     * of the two strings among the integers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startYear);
        dest.writeInt(startMonth);
        dest.writeInt(startDay);
        dest.writeInt(startHour);
        dest.writeInt(startMin);
        dest.writeString(superSlotId);
        dest.writeInt(endYear);
        dest.writeInt(endMonth);
        dest.writeInt(endDay);
        dest.writeInt(endHour);
        dest.writeInt(endMin);
        dest.writeString(doctorName);
    }

    public String getTimeString() {
        return DateTimeUtil.pad0(startHour) + ":" + DateTimeUtil.pad0(startMin);
    }

    public String getDateString() {
        return startYear + "-" + DateTimeUtil.pad0(startMonth) + "-" + DateTimeUtil.pad0(startDay);
    }

    /**
     * Any parsing or lookup failure is logged and becomes an empty string rather than an
     * exception, so toString and getFormattedDayString keep working.
     */
    public String getDayString() {
        try {
            Date date = dateFormat.parse(getDateString());
            if (DateUtils.isToday(date.getTime())) {
                return Language.getString("today");
            } else if (DateTimeUtil.isTomorrow(date.getTime())) {
                return Language.getString("tomorrow");
            } else {
                return DateTimeUtil.getWeekDay(date.getTime());
            }
        } catch (Exception e) {
            RemoteLog.INSTANCE.e("SLOT", e.getMessage(), e);
            return "";
        }
    }

    public Spanned getFormattedDayString() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String day = getDayString();
        sb.append(day);
        // Only the day word is bolded. The span is exclusive at both ends, so the space and date
        // appended afterwards stay outside it.
        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" ");
        sb.append(getDateString());
        return sb;
    }

    public int getStartHour() {
        return startHour;
    }

    public String getDoctorName() {
        return doctorName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return superSlotId + " " + getDayString() + " " + getTimeString();
    }

    /**
     * Convenience form that leaves out the end fields and sends no meta object.
     */
    public JSONObject getPostData(boolean bookRevisit, boolean specificDoctor) {
        return getPostData(bookRevisit, specificDoctor, false, null);
    }

    /**
     * Logs and returns null if building fails. The end fields are sent only when includeEnd is
     * set, and each flag is sent only when true.
     */
    public JSONObject getPostData(boolean bookRevisit, boolean specificDoctor, boolean includeEnd, Map<String, String> meta) {
        try {
            JSONObject json = new JSONObject();
            json.put("start_year", startYear);
            json.put("start_month", startMonth);
            json.put("start_day", startDay);
            json.put("start_hour", startHour);
            json.put("start_minute", startMin);
            // Skips both a missing id and the literal text "null", so neither goes out as the
            // super id.
            if(!(superSlotId == null || "null".equals(superSlotId)))
                json.put("super", superSlotId);
            if (bookRevisit) {
                json.put("book_revisit", true);
            }
            if (specificDoctor) {
                json.put("specific_doctor", true);
            }
            if (includeEnd) {
                json.put("end_year", endYear);
                json.put("end_month", endMonth);
                json.put("end_day", endDay);
                json.put("end_hour", endHour);
                json.put("end_minute", endMin);
            }
            // putOpt leaves out the meta key when getJSONMeta returns null, which happens only
            // when no map was given.
            json.putOpt("meta", getJSONMeta(meta));

            return json;
        } catch (Exception e) {
            RemoteLog.INSTANCE.e("SLOT", e.getMessage(), e);
        }
        return null;
    }

    private JSONObject getJSONMeta(Map<String, String> meta) {
        if (meta == null) {
            return null;
        }
        JSONObject json = new JSONObject();

        // Each entry gets its own try, so a rejected entry is logged and the rest still go in.
        // putOpt skips entries whose key or value is null.
        for (String key : meta.keySet()) {
            try {
                json.putOpt(key, meta.get(key));
            } catch (JSONException e) {
                RemoteLog.INSTANCE.e("SLOT", "Broken meta data for " + Slot.this, e);
            }
        }
        return json;
    }
}

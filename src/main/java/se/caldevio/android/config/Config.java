/*
 * Reads remotely delivered feature settings and server-selection state for the app. The remote
 * settings are one JSON object, cached in a static field after its first load and stored in
 * default SharedPreferences under "app_config". The typed helpers (getDouble, getInt, getBoolean,
 * getString) read that cache and turn any missing, null or unreadable entry into the caller's
 * default. The many small feature accessors build on those helpers. Server URL, subdomain, country
 * and the BankID simulation flag are separate preferences that getServerUrl and getServerDomain
 * combine with the device locale.
 */
package se.caldevio.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.common.base.Strings;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import se.caldevio.android.KryApplication;
import se.caldevio.android.kotlin.api.RouterMatcher;
import se.caldevio.android.kotlin.countrypicker.model.Country;
import se.caldevio.android.kotlin.enums.CareType;
import se.caldevio.android.kotlin.enums.PatientType;
import se.caldevio.android.kotlin.flex.FlexBookingInterception;
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoControlConfig;
import se.caldevio.android.kotlin.meeting.BotFlowConfig;
import se.caldevio.android.kotlin.tracker.SnowplowTracker;
import se.caldevio.android.kotlin.util.Device;
import se.caldevio.android.kotlin.vitality.VitalityLoginConfig;
import se.caldevio.android.utils.Language;
import se.caldevio.android.utils.UserUtil;

public class Config {

    /**
     * Holds the two button strings from the "login_action_config" object; either may be an empty
     * string when its key is absent.
     */
    public static class LoginActionConfig {
        String primaryButton;
        String secondaryButton;

        public LoginActionConfig(String primaryButton, String secondaryButton) {
            this.primaryButton = primaryButton;
            this.secondaryButton = secondaryButton;
        }

        public String getPrimaryButton() {
            return primaryButton;
        }

        public String getSecondaryButton() {
            return secondaryButton;
        }
    }

    // Config values are stored as a json object
    public static JSONObject appConfig;

    /// Helper methods, in most cases you should add a proper function in the end of this file instead

    public static Double getDouble(String key, double _default) {
        try {
            // JSONObject.getDouble also accepts numeric strings. A missing key or a non-numeric
            // value throws, and the catch returns the default instead.
            return getAppConfig().getDouble(key);
        } catch (Exception e) {
            return _default;
        }
    }

    public static int getInt(String key, int _default) {
        try {
            // A missing key or a non-numeric value lands in the catch and yields the default, so
            // callers never see an exception.
            return getAppConfig().getInt(key);
        } catch (Exception e) {
            return _default;
        }
    }

    public static boolean getBoolean(String key, boolean _default) {
        try {
            // Any value that is not a boolean or a "true"/"false" string throws here, and the
            // default is returned instead.
            return getAppConfig().getBoolean(key);
        } catch (Exception e) {
            return _default;
        }
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String _default) {
        try {
            JSONObject appConfig = getAppConfig();
            // isNull is true both for an absent key and for an explicit JSON null. Either case
            // returns the default rather than the text "null".
            if (appConfig.isNull(key)) {
                return _default;
            }
            // Non-string values such as numbers are converted to their string form rather than
            // rejected.
            return appConfig.getString(key);
        } catch (Exception e) {
            return _default;
        }
    }

    /**
     * EULA Url
     *
     * Uses the configured eula_url with [lang] replaced by the selected language,
     * or a default url built from the server url.
     * @param serverUrl The server url to use as base for the default url.
     * @return The EULA url.
     */
    public static String getEulaUrl(String serverUrl) {
        String defaultUrl = serverUrl + "/ios/" + Language.getSelectedLanguageKey() + "/eula";
        try {
            // getString throws JSONException when "eula_url" is absent, which sends control to the
            // catch and the default URL.
            String url = getAppConfig().getString("eula_url");
            if (url != null) {
                url = url.replace("[lang]", Language.getSelectedLanguageKey());
                return url;
            }
        } catch (JSONException e) {
            return defaultUrl;
        }
        return defaultUrl;
    }

    public static String getGdprUrl() {
        return getString("gdpr_url");
    }

    public static JSONObject getAppConfig() {
        try {
            // Lazy load: the stored string is parsed only while the cache is empty, so later
            // changes to the stored preference are picked up only through setAppConfig.
            if (appConfig == null) {
                String stringData = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).getString("app_config", "");
                // No stored config yields an empty object, so every accessor falls back to its
                // default.
                if (stringData.isEmpty()) {
                    appConfig = new JSONObject();
                } else {
                    appConfig = new JSONObject(stringData);
                }
            }
        } catch (JSONException e) {
            // On a parse failure the cache stays null, null is returned, and the next call retries
            // the parse.
            e.printStackTrace();
        }

        return appConfig;
    }

    public static void setAppConfig(JSONObject object) {
        // The cache is updated before the asynchronous apply() write, so reads in this process see
        // the new values at once. The object must be non-null because toString is called on it.
        appConfig = object;
        PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).edit().putString("app_config", object.toString()).apply();
    }

    /**
     * Returns the server URL that is currently selected (tests or production)
     * @return server URL
     */
    public static String getServerUrl(String modulePath) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext());
        String subDomain = prefs.getString("server_sub_domain", "");

        String serverDomain = getServerDomain();
        // RouterMatcher maps the path to a module host prefix, or returns null when the path has
        // no dedicated module.
        String module = RouterMatcher.INSTANCE.get(modulePath);

        if (module != null) {
            if (subDomain.contains("localhost")) {
                return "https://" + module + ".localhost.example";
            } else {
                return "https://" + module + "." + serverDomain;
            }
        } else {
            // Without a module the checks run in order: a localhost subdomain, a "test" domain,
            // then an empty subdomain. Only the last branch and the "test" branch add the fixed
            // userinfo prefix.
            if (subDomain.contains("localhost")) {
                return "https://" + "localhost.example";
            }
            else if (serverDomain.contains("test")) {
                return "https://USERNAME:PASSWORD@" + subDomain + serverDomain;
            }
            else if (subDomain.isEmpty()) {
                return "https://" + serverDomain;
            }
            else {
                // A subdomain such as "it2" gives the fixed userinfo prefix followed by
                // "it2.care-se.example".
                return "https://USERNAME:PASSWORD@" + subDomain + "." + serverDomain;
            }
        }
    }

    /**
     * Returns the server domain based on last selected server and/or last selected language
     * @return server domain, for example, "care-se.example" or "care-fr.example"
     */
    public static String getServerDomain() {
        String selectedCountry = getSelectedCountry();
        String country = getCountry();


        // With no stored country choice, the device locale decides. A device in fr_FR gets
        // care-fr.example, while en_GB or a locale with no country falls through to
        // care-se.example.
        if (Strings.isNullOrEmpty(selectedCountry) && multiCountry()) {
            Locale locale;
            // From API 24 the first entry of the locale list is used; older releases only expose
            // the single deprecated locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = KryApplication.Companion.getAppContext().getResources().getConfiguration().getLocales().get(0);
            } else{
                locale = KryApplication.Companion.getAppContext().getResources().getConfiguration().locale;
            }
            country = locale.getCountry();
        }

        // Only "FR" has its own domain; every other country code, including "SE" and "GB", maps to
        // the Swedish domain.
        switch (country) {
            case "FR":
                return "care-fr.example";
            default:
                return "care-se.example";
        }
    }

    public static void clearServerSubdomain() {
        // Removing the key makes getServerSubDomain return "" again, so getServerUrl goes back to
        // the plain country domain.
        PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).edit().remove("server_sub_domain").apply();
        SnowplowTracker.Companion.get().setDebugEnabled(false);

    }

    public static String getServerSubDomain() {
        return PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).getString("server_sub_domain", "");
    }

    /**
     * Sets custom server by adding prefix to the server path.
     * A trailing "!" enables simulating that BankID is not installed.
     * @param serverValue a value that maps to a server, for example, "fo-s-1" or "it2"
     */
    public static void setServerSubDomain(String serverValue) {
        if (serverValue != null) {
            // The flag is read from the trimmed value, so " it2 ! " still enables it.
            setSimulateBankIdNotInstalled(serverValue.trim().endsWith("!"));
            // All whitespace and every "!" are removed. For example, " it2 !" is stored as "it2".
            serverValue = serverValue.replaceAll("\\s+","").replace("!","");
        }

        // This runs before the new subdomain is stored, including when serverValue is null.
        UserUtil.clear();
        // Passing null to putString removes the key, so a null value clears the subdomain. The
        // simulation flag and tracker debug setting stay as they were.
        PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).edit().putString("server_sub_domain", serverValue).apply();
        if (serverValue != null) {
            // Tracker debug mode is on exactly when a non-empty subdomain is stored.
            SnowplowTracker.Companion.get().setDebugEnabled(!serverValue.isEmpty());
        }
    }

    public static boolean simulateBankIdNotInstalled() {
        return PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).getBoolean("simulate_bank_id_not_installed", false);
    }

    public static void setSimulateBankIdNotInstalled(boolean simulate) {
        PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).edit().putBoolean("simulate_bank_id_not_installed", simulate).apply();
    }

    public static String getCountry() {
        String country;
        String selectedCountry = getSelectedCountry();
        // A stored selection wins only when it is non-empty; otherwise "SE" is returned.
        if (multiCountry() && !Strings.isNullOrEmpty(selectedCountry)) {
            country = selectedCountry;
        } else {
            country = "SE";
        }
        return country;
    }

    public static String getSelectedCountry() {
        return PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).getString("selected_country", "");
    }

    public static void setSelectedCountry(String countryCode) {
        PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).edit().putString("selected_country", countryCode).apply();
    }

    public static void setSelectedCountry(Country country) {
        // Only the country's code is stored, so both overloads write the same preference.
        PreferenceManager.getDefaultSharedPreferences(KryApplication.Companion.getAppContext()).edit().putString("selected_country", country.getCode()).apply();
    }

    /**
     * Returns true if bankID is available as a login alternative
     * @return true if bankID login is available
     */
    public static boolean bankIDLoginEnabled() {
        return getBoolean("bankid_login_enabled", false);
    }

    public static int bankIdTimeout() {
        // The double is truncated, so 90.7 becomes 90.
        return getDouble("bankid_timeout", 60).intValue();
    }

    public static boolean signicatLoginEnabled() {
        return getBoolean("signicat_login_enabled", false);
    }

    public static boolean signicatSingleOptionLoginForwarding() {
        return getBoolean("signicat_option_login_forwarding", true);
    }

    public static boolean showDoctorScreen() {
        return getBoolean("show_doctor_screen", true);
    }

    public static boolean showDoctorScreenPsychologists() {
        return getBoolean("show_doctor_screen_psychologists", false);
    }

    public static String getPrescriptionRenewalForm() {
        return getString("prescription_form_id_flowx", "prescription_medication_renewal");
    }

    public static String getStripeApiVersion() {
        return getString("stripe_api_version_android", "2017-06-05");
    }

    public static boolean deviceRegistrationEnabled() {
        return getBoolean("device_registration_enabled", false);
    }

    /**
     * Get remote login screen resource
     * @return null if not configured
     */
    public static String loginPasswordScreenResource() {
        return getString("login_password_screen_resource", null);
    }

    /**
     * True if the child flows are available
     */
    public static boolean childrenEnabled() {
        return getBoolean("children_enabled", true);
    }

    public static boolean showOnboarding() {
        return getBoolean("show_onboarding", false);
    }

    public static boolean threeDSecureEnabled() {
        return getBoolean("three_d_secure_enabled", true);
    }

    public static Integer threeDSecureRetryLimit() {
        return getInt("three_d_secure_poll_retry_limit", 10);
    }

    public static boolean deviceLoginPossible() {
        // The default follows whether the device already has an id, unless the remote config
        // overrides it.
        Boolean defaultDeviceLoginPossible = Device.Companion.get().getHasDeviceId();
        return getBoolean("device_login_possible", defaultDeviceLoginPossible);
    }

    public static boolean needsPatientDetails() {
        return getBoolean("needs_patient_details", false);
    }

    public static String patientDetailsFormFlowId() {
        return getString("patient_details_form_flow_id");
    }

    public static boolean countryPickerEnabled() {
        // Defaults to multiCountry(), which is always true.
        return getBoolean("country_picker_enabled", multiCountry());
    }

    public static boolean useFingerprintLogin() {
        return getBoolean("use_fingerprint_login", true);
    }

    public static LoginActionConfig loginActionConfig() {
        JSONObject actionConfig = getAppConfig().optJSONObject("login_action_config");
        if (actionConfig != null) {
            // optString returns an empty string for a missing button key rather than null.
            return new LoginActionConfig(actionConfig.optString("primary_button"), actionConfig.optString("secondary_button"));
        }
        // Null means no login action override is configured.
        return null;
    }

    public static long externalLoginPollDelay() {
        // The seconds value is truncated before scaling to milliseconds, so 2.5 gives 2000, not
        // 2500.
        return getDouble("external_bank_id_poll_delay", 2.0).longValue() * 1000L;
    }

    public static PatientType getPsychologyPatientType() {
        String psychology = getString("psychology_patient_type", "adult");
        // The string-to-enum mapping, including its handling of unknown values, is done by
        // PatientType.
        return PatientType.Companion.get(psychology);
    }

    public static boolean chooseChildEnabled() {
        return getBoolean("choose_child_enabled", true);
    }

    public static boolean promptKeyboard() {
        return getBoolean("prompt_keyboard", true);
    }

    public static int promptKeyboardDelay() {
        return getInt("prompt_keyboard_delay", 400);
    }

    public static boolean autoLoginEnabled() {
        return getBoolean("auto_login_enabled", false);
    }

    public static boolean shouldAutoLogin(Context context) {
        // The deliberate-logout flag lives in a separate "login" preferences file. When it is set,
        // auto login is off whatever the remote config says.
        return !context.getSharedPreferences("login", 0).getBoolean("deliberate_logout", false) && autoLoginEnabled();
    }

    public static Boolean homeScreenNavBarEnabled() {
        return getBoolean("home_screen_nav_bar_enabled", false);
    }

    public static Boolean pharmarcyNavigationBarHidden() {
        return getBoolean("pharmacy_navigation_bar_hidden", true);
    }

    /**
     * Get EULA screen uri.
     */
    public static String eulaScreenUri(){
        return getString("eula_screen_uri");
    }

    public static Boolean signupFlowEnabled(){
        return getBoolean("sign_up_flow_enabled", true);
    }

    public static Boolean legacyAmazonTrackingEnabled(){
        return getBoolean("amazon_tracking_enabled", false);
    }

    public static Boolean saveCardDefault() { return getBoolean("save_card_default", false); }

    public static String patientTypeQuestionBottomText(){
        // The config value is a language key, not display text. The default key has the same name
        // as the config key and is resolved through Language.getString.
        String bottomTextAttr = getString("patient_type_chooser_bottom_text", "patient_type_chooser_bottom_text");
        return Language.getString(bottomTextAttr);
    }

    public static String patientTypeQuestionBottomTextRenewal(){
        String bottomTextRenewalAttr = getString("patient_type_chooser_bottom_text_prescription_renewal", "patient_type_chooser_bottom_text_prescription_renewal");
        return Language.getString(bottomTextRenewalAttr);
    }

    public static String patientTypeQuestionBottomCareType(CareType careType){
        // The key is built from the care type value. For a care type value "x", both the config
        // key and the default language key become "patient_type_chooser_bottom_text_x".
        String careTypeAttr = getString("patient_type_chooser_bottom_text_" + careType.getValue(), "patient_type_chooser_bottom_text_" + careType.getValue());
        return Language.getString(careTypeAttr);
    }

    public static Boolean isSymptomSearchEnabled(){
        return getBoolean("symptom_search_enabled", false);
    }

    public static String getSymptomSearchUrl() {
        return getString("symptom_search_url", "/api/view/symptom-search");
    }

    public static String getPharmacyTabUrl() {
        return getString("pharmacy_tab_url", "/api/view/pharmacy");
    }

    public static Boolean getPrescriptionEnabled(){
        return getBoolean("prescriptions_enabled", false);
    }

    public static boolean remoteLoggingEnabled() {
        return getBoolean("remote_logging_enabled", false);
    }

    public static Boolean getPatientChooserScreenEnabled() { return getBoolean("patient_chooser_screen_enabled", false); }

    public static Boolean adjustEnabled() { return getBoolean("adjust_enabled", false); }

    public static Boolean firebaseCrashlyticsEnabled() { return getBoolean("firebase_crashlytics_enabled", false); }

    public static Boolean vitalSignsEnabled() { return getBoolean("vital_signs_enabled", false); }

    public static Boolean snowplowEnabled() { return getBoolean("snowplow_enabled", false); }

    public static FlexBookingInterception getFlexBookingInterception() {
        String interception = getString("flex_booking_interception");
        // The config value may be null here; mapping it to an interception mode is left to
        // FlexBookingInterception.
        return FlexBookingInterception.Companion.get(interception);
    }

    public static String getEvaluationScreenUrl() {
        return getString("evaluation_screen_url", "/api/view/evaluation");
    }

    public enum PostMeetingLaunchType {
        legacy,
        screen,
        flex;
    }

    public static PostMeetingLaunchType getPostMeetingLaunchType() {
        // valueOf is case-sensitive, so the stored string must exactly match "legacy", "screen" or
        // "flex". Any other value throws IllegalArgumentException.
        return PostMeetingLaunchType.valueOf(getString("post_meeting_launch_type", "legacy"));
    }

    public static Boolean getDoctorCallingDeclineEnabled(){
        return getBoolean("doctor_calling_decline_enabled_android", false);
    }

    public static boolean deviceAuthenticationRequiredForLogin(){
        // Unless configured, device authentication is required only when the selected country is
        // "GB".
        return getBoolean("device_authentication_required_for_login", "GB".equals(getCountry()));
    }

    public static String deviceAuthenticationRequiredForLoginURL(){
        return getString("device_authentication_required_for_login_url", "kry://view/api/view/device/error/auth/login?session_needed=0");
    }

    public static boolean deviceAuthenticationRequiredForSignUp(){
        return getBoolean("device_authentication_required_for_sign_up", "GB".equals(getCountry()));
    }

    public static String deviceAuthenticationRequiredForSignUpURL(){
        return getString("device_authentication_required_for_sign_up_url", "kry://view/api/view/device/error/auth/login?session_needed=0");
    }

    public static Boolean meetingRoomEnabled() {
        return getBoolean("meeting_room_enabled", false);
    }

    public static String getMeetingRoomURL(){
        return getString("meeting_room_url", "/api/view/meeting/room/start");
    }

    public static boolean getMeetingRoomAutoScrollBottomOnPartsChangeEnabled() {
        return getBoolean("meeting_room_auto_scroll_bottom_enabled", false);
    }

    public static MeetingVideoControlConfig getMeetingVideoControls() {
        // The raw value, possibly null, is parsed by MeetingVideoControlConfig.
        return MeetingVideoControlConfig.Companion.parse(getString("meeting_video_controls"));
    }

    public static Boolean meetingVideoPreventCapture(){
        return getBoolean("android_meeting_video_prevent_capture", false);
    }

    public static VitalityLoginConfig vitalityLogin() {
        // An absent object becomes the string "null", for which Gson returns null. Snake_case keys
        // are matched to camelCase fields, so "button_title" fills buttonTitle.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(String.valueOf(getAppConfig().optJSONObject("vitality_login")),VitalityLoginConfig.class);
    }

    public static BotFlowConfig getBotFlow() {
        // Parsed the same way as vitalityLogin: null when "bot_flow" is absent, and snake_case
        // keys mapped to camelCase fields.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(String.valueOf(getAppConfig().optJSONObject("bot_flow")), BotFlowConfig.class);
    }

    public static boolean multiCountry(){
        // Constant true, so the country checks in getCountry, getServerDomain and
        // countryPickerEnabled always take their multi-country path.
        return true;
    }
}

/*
 * Decides whether to ask for a Play Store rating after a video meeting evaluation.
 */
package se.caldevio.android.utils;

import org.json.JSONObject;

import se.caldevio.android.config.Config;
import se.caldevio.android.kotlin.common.log.RemoteLog;

/**
 * Util class to help in the Evaluation of the video meeting
 */
public class EvaluationUtil {

    public static boolean shouldDisplayPlayStoreRating(JSONObject evaluation) {
        try {
            // Rating is offered only when app config enables "rate_app" and the score reaches
            // "min_grade_for_rate" (default 5); a missing or non-numeric score is logged and
            // yields false.
            int score = Integer.parseInt(evaluation.getString("meeting_score"));
            boolean rateApp = Config.getAppConfig().optBoolean("rate_app", false);
            int minScore = Config.getAppConfig().optInt("min_grade_for_rate", 5);
            return rateApp && score >= minScore;
        } catch (Exception e) {
            RemoteLog.INSTANCE.e("SHARE", e.getMessage(), e);
        }
        return false;
    }
}

/*
 * Checks and requests Android runtime permissions for video meetings (camera and microphone),
 * taking photos (camera) and reading the photo library (external storage). The missing methods
 * return only the permissions not yet granted, the request methods ask the system for them under
 * one of two request codes, and requestSuccess checks a permission result against those same
 * codes.
 */
package se.caldevio.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import se.caldevio.android.helpers.LogHelper;

public class PermissionsUtil {

    /**
     * Request codes tag each request so requestSuccess can tell these results from others the
     * activity receives.
     */
    private static final int PERMISSION_REQUEST_CODE = 4711;
    public static final int VIDEO_MEETING_PERMISSION_REQUEST_CODE = 4712;

    private static final String[] videoMeetingPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String[] takePhotoPermissions = new String[]{Manifest.permission.CAMERA};
    private static final String[] readPhotoLibraryPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    public static String[] missingVideoMeetingPermissions(Activity activity) {
        return getUngrantedPermissions(activity, videoMeetingPermissions);
    }

    public static String[] missingTakePhotoPermissions(Activity activity) {
        return getUngrantedPermissions(activity, takePhotoPermissions);
    }

    public static String[] missingPhotoLibraryPermissions(Activity activity) {
        return getUngrantedPermissions(activity, readPhotoLibraryPermissions);
    }

    /**
     * context is Object so both an Activity and a Fragment can be passed; an Activity request is
     * filtered to ungranted permissions, a Fragment request sends the list as given, and anything
     * else is only logged.
     */
    public static void requestMissingPermissions(Object context, String[] permissions) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ActivityCompat.requestPermissions(activity, getUngrantedPermissions(activity, permissions), PermissionsUtil.PERMISSION_REQUEST_CODE);
        } else if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;
            fragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        } else {
            LogHelper.d("PermissionUtil", "Can request permission only from an Activity or a Fragment");
        }
    }

    public static void requestMissingVideoMeetingPermissions(Activity activity, String[] missingVideoMeetingPermissions) {
        ActivityCompat.requestPermissions(activity, getUngrantedPermissions(activity, missingVideoMeetingPermissions), VIDEO_MEETING_PERMISSION_REQUEST_CODE);
    }

    /**
     * Keeps the input order and returns an empty array when every permission is already granted;
     * e.g. with camera granted, [CAMERA, RECORD_AUDIO] gives [RECORD_AUDIO].
     */
    private static String[] getUngrantedPermissions(Activity activity, String[] permissionsToCheck) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissionsToCheck) {
            int grantResult = ContextCompat.checkSelfPermission(activity, permission);
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                permissionsToRequest.add(permission);
        }
        String[] permissions = new String[permissionsToRequest.size()];
        permissionsToRequest.toArray(permissions);
        return permissions;
    }

    public static boolean requestSuccess(int requestCode, int[] results) {
        boolean success = false;
        // True only for one of the two codes with a non-empty result list in which every entry is
        // granted; results [GRANTED, DENIED] give false, and so does an empty list.
        if ((requestCode == PERMISSION_REQUEST_CODE || requestCode == VIDEO_MEETING_PERMISSION_REQUEST_CODE) && results.length > 0) {
            boolean permissionDenied = false;
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    permissionDenied = true;
            }
            if (!permissionDenied) success = true;
        }
        return success;
    }
}

/*
 * Asks for a set of permissions at start-up and reports through a callback: code 0 once all are
 * held, 1 when the system dialog comes back refused. The list and the listener sit in static
 * fields between requestPermissions and the later result or onPermissionRestart. Only one request
 * is tracked at a time, and a new call replaces the old one. After success the listener is
 * cleared, so later results and restarts do nothing.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏启动时申请的权限：全部授予后 onComplete(0, ...)
 */
public class CKPermissionUtils {

    /**
     * The request code the system permission dialog is opened with.
     */
    public static final int REQUEST_CODE = 1001;

    public interface CKPermissionCallbackListener {
        void onComplete(int code, String msg);
    }

    private static String[] sPermissions;
    /** Kept until all permissions are granted; null afterwards. */
    private static CKPermissionCallbackListener sListener;

    public static void requestPermissions(Activity activity, String[] permissions, CKPermissionCallbackListener listener) {
        sPermissions = permissions;
        sListener = listener;
        List<String> missing = missing(activity);
        if (missing.isEmpty()) {
            complete();
        } else {
            // Only permissions not yet held are requested, so with two of three granted the dialog
            // asks for one.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Back from the background (e.g. the system settings): completes once the pending permissions
     * have been granted there.
     */
    public static void onPermissionRestart(Activity activity) {
        // A refusal leaves the listener set, so granting in settings and returning still completes
        // with 0.
        if (sListener != null && missing(activity).isEmpty()) {
            complete();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Nothing is pending after completion, so repeated results are ignored.
        if (sListener == null) {
            return;
        }
        // An interrupted request arrives with no results and counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            complete();
        } else {
            // Any denied entry makes the whole request a refusal.
            sListener.onComplete(1, "权限被拒绝");
        }
    }

    private static List<String> missing(Activity activity) {
        List<String> missing = new ArrayList<String>();
        // Reads the list stored by requestPermissions; the callers reach this only while a
        // listener is pending or right after storing it.
        for (String p : sPermissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    private static void complete() {
        // The field is cleared before the callback runs, so a new request started from onComplete
        // is not wiped out, and the same result is not delivered twice.
        CKPermissionCallbackListener listener = sListener;
        sListener = null;
        listener.onComplete(0, "权限已获取");
    }
}

/*
 * Builds a permission request for one activity: init wraps the activity, permissions sets the
 * list, and request splits it into granted and missing. When nothing is missing, the callback runs
 * synchronously. Otherwise one tagged InvisibleFragment per activity is found or added, and it
 * prompts for the rest.
 */
package com.zallario.apk.permissionx;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PermissionX.init(activity).permissions(...).request(callback): calls back at once when every
 * permission is already granted, else asks for the rest through an InvisibleFragment.
 */
public class PermissionX {
    private static final String TAG = "InvisibleFragment";
    private final FragmentActivity activity;
    private List<String> permissions = new ArrayList<>();

    private PermissionX(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionX init(FragmentActivity activity) {
        return new PermissionX(activity);
    }

    public PermissionX permissions(String... permissions) {
        // Replaces any earlier list rather than adding to it.
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public void request(InvisibleFragment.RequestCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> rest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                rest.add(permission);
            }
        }
        // Here denied is the empty rest list, and no fragment is created.
        if (rest.isEmpty()) {
            callback.callback(true, granted, rest);
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        InvisibleFragment fragment = (InvisibleFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new InvisibleFragment();
            // commitNow attaches the fragment before requestNow prompts; a deferred commit would
            // leave it detached at that point.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.requestNow(granted, rest, callback);
    }
}

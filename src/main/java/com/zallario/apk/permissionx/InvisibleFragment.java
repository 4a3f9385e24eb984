/*
 * Runs the system permission prompt for the permissions PermissionX passes in and merges the
 * answer with those already granted. requestNow stores both lists and the callback before
 * prompting; onRequestPermissionsResult then sorts each requested permission by name into granted
 * or denied.
 */
package com.zallario.apk.permissionx;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View-less fragment that asks for the permissions PermissionX found missing and calls back once
 * with the outcome.
 */
public class InvisibleFragment extends Fragment {

    public interface RequestCallback {
        void callback(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    private static final int REQUEST_CODE = 1;
    private RequestCallback mCallback;
    private List<String> mGranted;
    private List<String> mRequested;

    /**
     * The fragment must already be attached, since requestPermissions throws on a detached
     * fragment.
     */
    void requestNow(List<String> granted, List<String> permissions, RequestCallback callback) {
        mGranted = granted;
        mRequested = permissions;
        mCallback = callback;
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The activity may forward the same result again; only the first delivery with our code
        // counts.
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        // A copy, so the caller's granted list is never changed.
        List<String> granted = new ArrayList<>(mGranted);
        List<String> denied = new ArrayList<>();
        // A cancelled request comes back with empty arrays: whatever has no grant counts as denied.
        List<String> answered = Arrays.asList(permissions);
        for (String permission : mRequested) {
            // Matched by name, so the outcome does not depend on the result arrays lining up with
            // mRequested; the length check guards a grantResults shorter than permissions.
            int i = answered.indexOf(permission);
            if (i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        RequestCallback callback = mCallback;
        // Cleared before the call, so a callback that starts another request keeps its new
        // callback.
        mCallback = null;
        callback.callback(denied.isEmpty(), granted, denied);
    }
}

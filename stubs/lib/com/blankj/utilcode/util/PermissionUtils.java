package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the utilcode library's PermissionUtils. Permission groups are expanded to their
 * permissions. Granted permissions are reported at once; permissions the manifest does not
 * declare are denied for good; the rest are asked for through the foremost activity by a headless
 * fragment, and reported denied when no activity is live.
 */
public final class PermissionUtils {

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private static final String FRAGMENT_TAG = "PermissionUtils.request";
    private static final int REQUEST_CODE = 0x5045;

    private final Set<String> permissions = new LinkedHashSet<>();
    private FullCallback callback;
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();

    private PermissionUtils(String... permissionsOrGroups) {
        for (String name : permissionsOrGroups) {
            if (Manifest.permission_group.CAMERA.equals(name)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (Manifest.permission_group.STORAGE.equals(name)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // Other groups pass through unexpanded here, unlike utilcode, which also expands
                // groups such as location and contacts.
                permissions.add(name);
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Application app = CurrentApp.get();
        List<String> declared = declaredPermissions(app);
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                denied.add(permission);
                deniedForever.add(permission);
            } else if (app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            report();
            return;
        }
        Activity activity = CurrentApp.foremostActivity();
        if (activity != null) {
            try {
                RequestFragment fragment = new RequestFragment();
                fragment.owner = this;
                fragment.pending = toAsk;
                activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG)
                        .commitNowAllowingStateLoss();
                fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
                return;
            } catch (RuntimeException e) {
                // reported as denied below
            }
        }
        denied.addAll(toAsk);
        report();
    }

    public static void launchAppDetailsSettings() {
        Application app = CurrentApp.get();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app.getPackageName()));
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static List<String> declaredPermissions(Application app) {
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // none declared
        }
        return new ArrayList<>();
    }

    private void report() {
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /** Asks for the permissions and sorts the answers; a denial without rationale is for good. */
    public static class RequestFragment extends Fragment {
        PermissionUtils owner;
        List<String> pending;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // restored after the activity was recreated: its request is gone
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            PermissionUtils request = owner;
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            owner = null;
            List<String> answered = Arrays.asList(asked);
            for (String permission : pending) {
                int i = answered.indexOf(permission);
                if (i >= 0 && i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    request.granted.add(permission);
                } else {
                    request.denied.add(permission);
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        request.deniedForever.add(permission);
                    }
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.report();
        }
    }
}

// Stand-in for RxPermissions (RxJava 1): request(permissions...) emits true once all
// are granted, false if any is refused. Granted ones are read with ContextCompat.checkSelfPermission; the
// rest are asked for through a headless support Fragment (which requests via ActivityCompat).
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> ask(permissions));
    }

    private Observable<Boolean> ask(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        String[] asked = missing.toArray(new String[0]);
        // Unlike RxPermissions, which adds its headless fragment to any Activity and reports the
        // user's answer, this stub emits false at once when the Activity is not a
        // FragmentActivity, and the user's later choice never reaches the subscriber.
        if (!(activity instanceof FragmentActivity)) {
            // Without a FragmentActivity the answer cannot be heard: ask, and report what is granted now.
            ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
            return Observable.just(false);
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        fragment.pending = result;
        fragment.requestPermissions(asked, REQUEST_CODE);
        return result;
    }

    /** Headless fragment that receives the permission answer. */
    public static class PermissionFragment extends Fragment {
        PublishSubject<Boolean> pending;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            boolean granted = grantResults.length == permissions.length;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = pending;
            pending = null;
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}

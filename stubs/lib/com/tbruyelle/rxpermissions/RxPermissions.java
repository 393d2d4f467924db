package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Stand-in for the RxPermissions library (RxJava 1), written from this app's calls: runtime
 * permissions as observables. Permissions not yet granted are asked for through the system prompt,
 * whose answer a headless fragment collects.
 */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One value: whether all the permissions are granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted);
    }

    /** One Permission per permission asked for, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(subscriber -> {
            List<String> ask = new ArrayList<>();
            for (String permission : permissions)
                if (isGranted(permission))
                    subscriber.onNext(new Permission(permission, true));
                else
                    ask.add(permission);
            if (ask.isEmpty()) {
                subscriber.onCompleted();
                return;
            }
            PermissionFragment fragment = new PermissionFragment();
            fragment.subscriber = subscriber;
            fragment.asked = ask.toArray(new String[ask.size()]);
            activity.getFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitAllowingStateLoss();
            activity.getFragmentManager().executePendingTransactions();
            fragment.requestPermissions(fragment.asked, 42);
        });
    }

    /** Receives the answer of the system prompt and removes itself. */
    public static class PermissionFragment extends Fragment {

        Subscriber<? super Permission> subscriber;
        String[] asked;

        /** A prompt closed without an answer (empty results) counts as denied. */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < asked.length; i++)
                subscriber.onNext(new Permission(asked[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED));
            subscriber.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

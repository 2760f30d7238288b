/*
 * Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2, not served): the headless
 * Fragment that receives the permission answers and hands each to its waiting subject. A request
 * may come from another thread than the answer, so a subject keeps its answer for a subscriber
 * that comes after it.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {
    static final int REQUEST_CODE = 42;

    private final Map<String, AsyncSubject<Permission>> subjects = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    synchronized Observable<Permission> observe(String permission) {
        AsyncSubject<Permission> subject = subjects.get(permission);
        if (subject == null) {
            subject = AsyncSubject.create();
            subjects.put(permission, subject);
        }
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            AsyncSubject<Permission> subject;
            synchronized (this) {
                subject = subjects.remove(permissions[i]);
            }
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted,
                    shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }
}

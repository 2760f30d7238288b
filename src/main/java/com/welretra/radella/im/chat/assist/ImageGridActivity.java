/*
 * Hosts a single grid fragment that fills the whole screen, attached once under a fixed tag so the
 * fragment manager can find it again.
 */
package com.welretra.radella.im.chat.assist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 承载 ImageGridFragment 的页面
 */
public class ImageGridActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the tagged fragment itself, and this
        // check stops a second copy from being stacked on it.
        if (getSupportFragmentManager().findFragmentByTag("ImageGridActivity") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new ImageGridFragment(), "ImageGridActivity");
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the superclass, which passes them on to the fragments that started the
        // request.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

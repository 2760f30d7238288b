package com.welretra.radella.im.easeui;

import android.support.v7.app.AppCompatActivity;

/** Base of the kit's own pages. */
public class EaseBaseActivity extends AppCompatActivity {
}

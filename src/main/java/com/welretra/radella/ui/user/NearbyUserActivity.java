/*
 * Hosts PeopleNearbyUserFragment as the only content of the toolbar-and-placeholder layout, after
 * ARouter injects any routed extras; the fragment does all location and paging work.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

public class NearbyUserActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.title_nearby);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        // As the sole page, its user-visible hint stays at the default true, so the fragment
        // starts locating from its own onViewCreated.
        PeopleNearbyUserFragment fragment = new PeopleNearbyUserFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, fragment).commit();
    }
}

/*
 * Hosts one user's fans list inside a toolbar screen. launch routes to "/friend/fans" with a user
 * id and a showPost flag. onCreate injects those extras, substitutes the signed-in uid when userId
 * is 0, and puts a UserFansListFragment carrying both values into the placeholder.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.welretra.radella.ui.base.ToolbarActivity;
import com.sytavik.welretra.cache.SessionManager;
import com.silkroadpk.meelan.R;

public class UserFansListActivity extends ToolbarActivity {

    public long userId;

    /**
     * Defaults to false here while the fragment's own default is true. onCreate always overwrites
     * the fragment's value, so the routed flag decides.
     */
    public boolean showPost = false;

    public static void launch(long userid) {
        launch(userid, false);
    }

    public static void launch(long userid, boolean showPost) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/friend/fans")
            .withLong("userid", userid)
            .withBoolean("showPost", showPost)
            .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the userId check below. Otherwise the field would still be 0
        // and the fallback to the signed-in user would always apply.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.fans);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        SessionManager manager = SessionManager.fromContext((Context) this);
        long selfId = manager.getCurrentUid();
        // 0 means no user was given. For example, launch(0) shows the current user's own fans.
        if (userId == 0) {
            userId = selfId;
        }
        UserFansListFragment userFansListFragment = new UserFansListFragment();
        userFansListFragment.userId = userId;
        userFansListFragment.showPost = showPost;

        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, userFansListFragment).commit();
    }
}

/*
 * Shows one user's posts on a page with its own toolbar. launch() routes to "/user/post/list" with
 * the id as the "uid" extra, and onCreate injects that extra into userId. The page then hosts a
 * UserMainPostFragment tagged with its class name.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

/***
 * show a user's posts in a separate page
 */
public class UserPostListActivity extends ToolbarActivity {

    // filled from the "uid" extra by the ARouter injector
    public long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before userId is read below, or the fragment would be built with the
        // default id of 0.
        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_user_post_list);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar), getString(R.string.post_list_title));

        UserMainPostFragment f = (UserMainPostFragment) getSupportFragmentManager()
                .findFragmentByTag(UserMainPostFragment.class.getSimpleName());

        // After recreation, the fragment manager has already restored the tagged fragment, so it
        // is reused and told to show its list instead of adding a duplicate.
        if (f == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserMainPostFragment.newDeleteInstance(userId), UserMainPostFragment.class.getSimpleName())
                    .commit();
        } else {
            f.showList();
        }
    }

    public static void launch(long userId) {
        ARouter.getInstance()
                .build("/user/post/list")
                .withLong("uid", userId)
                .navigation();
    }
}

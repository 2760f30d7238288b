package com.welretra.radella.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.recyclerview.MNRecyclerView;

/** What the user, topic and notice tests share: an account seeded on the servers before its login. */
public final class UserScreens {
    private UserScreens() {
    }

    /** A new mobile account of a number no other test uses; its uid, already known to the API server. */
    public static long account(AppFlow app, String mobile) {
        long uid = Long.parseLong(app.account.addMobileAccount("PK", mobile, "secret" + mobile));
        app.api.userRecord(uid);
        return uid;
    }

    /**
     * Logs the account in from the mine tab through the kit's pages (the main screen started
     * first), and passes by the nickname guide that the main screen opens for a user who may still
     * set his nickname.
     */
    public static void login(AppFlow app, String mobile, long uid) {
        if (app.main == null) {
            app.start();
        }
        boolean guide = app.api.userRecord(uid).optBoolean("iseditnickname");
        KitFlow flow = app.openLogin();
        flow.type(com.sytavik.accountkit.R.id.account_name, mobile);
        flow.type(com.sytavik.accountkit.R.id.password, "secret" + mobile);
        flow.click(com.sytavik.accountkit.R.id.login);
        app.loggedIn(flow, String.valueOf(uid));
        KitFlow.waitFor(() -> {
            for (Intent next; guide && (next = shadowOf(app.app).getNextStartedActivity()) != null; ) {
                if (next.getBooleanExtra("guide", false)) {
                    return true;
                }
            }
            return !guide;
        });
    }

    /** The list of the first MNRecyclerView under root (a BaseListFragment's), once it is there. */
    public static android.support.v7.widget.RecyclerView list(android.view.View root) {
        MNRecyclerView[] found = {null};
        KitFlow.waitFor(() -> (found[0] = find(root)) != null && found[0].getInternalRecyclerView().getAdapter() != null);
        return found[0].getInternalRecyclerView();
    }

    private static MNRecyclerView find(android.view.View view) {
        if (view instanceof MNRecyclerView) {
            return (MNRecyclerView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            MNRecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

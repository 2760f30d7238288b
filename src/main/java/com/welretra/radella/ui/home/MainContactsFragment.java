/*
 * Hosts one child fragment in R.id.container and swaps it by login state: a conversation list when
 * the session is logged in, a random-chat chooser otherwise. selectFragmentByLogin decides which
 * child to show, and setCurrentFragment commits the replacement. onVisibilityChanged re-checks
 * that choice on each visibility event and otherwise forwards the event to the current child. The
 * fields currentFragment and needsReload carry this state between events, and visibility events
 * are ignored while a call is active.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.im.chat.ConversationListFragment;
import com.welretra.radella.im.call.CallStateUtils;
import com.welretra.radella.im.randomchat.RandomChatChooseFragment;
import com.silkroadpk.meelan.R;

public class MainContactsFragment extends BaseEventFragment {

    /**
     * Child most recently handed to setCurrentFragment; it is null until the first selection. It
     * is assigned before the transaction commits, so the instanceof checks see the new child at
     * once.
     */
    private BaseEventFragment currentFragment;
    /**
     * Set by needsNewChild when a logged-in session still shows the random-chat chooser, so the
     * swap to the conversation list happens on the following visibility event rather than the
     * current one.
     */
    private boolean needsReload;

    public static MainContactsFragment newInstance(int position, String path) {
        MainContactsFragment fragment = new MainContactsFragment();
        fragment.lazyEnabled = false;
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_main_contacts, container, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // Auto select page
        selectFragmentByLogin();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Ignore visibility changes during call
        if (CallStateUtils.isInCall()) {
            return;
        }

        // Replace the child fragment when needed
        if (needsReload || needsNewChild()) {
            // Example: logged in with the chooser shown, the first event sets needsReload and
            // forwards the event to the chooser; the next event clears the flag here and replaces
            // the chooser with the conversation list.
            needsReload = false;
            selectFragmentByLogin();
            return;
        }

        // Normal case
        currentFragment.onVisibilityChanged(visible);
    }

    /**
     * Returns true only when there is no child or the child fits none of the listed cases; the
     * logged-in chooser case returns false but defers the swap through needsReload.
     */
    private boolean needsNewChild() {
        if (currentFragment == null) {
            return true;
        }

        if (SessionManager.fromContext(getContext()).isLoggedIn() && currentFragment instanceof ConversationListFragment) {
            return false;
        }

        if (!SessionManager.fromContext(getContext()).isLoggedIn() && currentFragment instanceof RandomChatChooseFragment) {
            return false;
        }

        if (SessionManager.fromContext(getContext()).isLoggedIn() && currentFragment instanceof RandomChatChooseFragment) {
            needsReload = true;
            return false;
        }
        return true;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (currentFragment != null) {
            currentFragment.onInvisible();
        }
    }

    private void selectFragmentByLogin() {
        Context context = getContext();
        // getContext returns null while the fragment is detached, so the child's context is tried
        // instead.
        if (context == null) {
            // fall back to the child fragment's context
            if (currentFragment != null) {
                context = currentFragment.getContext();
            }
        }

        if (SessionManager.fromContext(context).isLoggedIn()) {
            showChatFragment();
        } else {
            showRandomChatFragment();
        }
    }

    private void showChatFragment() {
        // An existing conversation list is kept and only sent a visibility change of false,
        // instead of being recreated.
        if (currentFragment != null && currentFragment instanceof ConversationListFragment) {
            currentFragment.onVisibilityChanged(false);
            return;
        }

        ConversationListFragment conversationListFragment = new ConversationListFragment();
        setCurrentFragment(conversationListFragment);
    }

    private void showRandomChatFragment() {

        if (currentFragment != null && currentFragment instanceof RandomChatChooseFragment) {
            currentFragment.onVisibilityChanged(false);
            return;
        }

        RandomChatChooseFragment chooseFragment = RandomChatChooseFragment.newInstance(false);
        // The chooser asks this precondition before matching; the answer comes from
        // LoginHelper.requireLogin with this fragment's root view.
        chooseFragment.setMatchPrecondition(new RandomChatChooseFragment.MatchPrecondition() {
            @Override
            public boolean isReadyToMatch() {
                return LoginHelper.requireLogin(MainContactsFragment.this.getView(), true, null);
            }
        });
        setCurrentFragment(chooseFragment);
    }

    private void setCurrentFragment(BaseEventFragment fragment) {
        currentFragment = fragment;
        // Uses the child fragment manager so the child lives inside this fragment's container;
        // commit schedules the transaction to run later, not immediately.
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(R.id.container, fragment);
        tx.commit();
    }
}

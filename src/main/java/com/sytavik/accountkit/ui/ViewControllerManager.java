/*
 * Stack of view controllers shown one at a time in a container view of the host activity. Each
 * entry pairs a controller with the view it created, and only the top entry's view is attached.
 * replaceWith and pushOver hide the current top without destroying it, while replaceTop destroys
 * it. popView and popToRoot destroy entries and re-attach the one beneath, and finishAll tears
 * everything down and finishes the activity. Each navigation call hides the soft keyboard first.
 */
package com.sytavik.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytavik.accountkit.internal.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public final class ViewControllerManager {
    private Activity activity;
    private ViewGroup container;
    private List<StackEntry> entries;
    private ViewGroup.LayoutParams childParams;

    public static ViewControllerManager create(Activity activity, ViewGroup container) {
        return new ViewControllerManager(activity, container);
    }

    private ViewControllerManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.entries = new ArrayList<StackEntry>();
        // One params object is shared by every child added, and MATCH_PARENT makes each view fill
        // the container.
        this.childParams = new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void pushOver(ViewController controller, Bundle extra) {
        hideKeyboard();
        // Marking the pushed controller retained makes it the stopping point for a later
        // popToRoot.
        controller.retained = true;
        replaceWith(controller, extra);
    }

    public void replaceWith(ViewController controller, Bundle extra) {
        hideKeyboard();
        // The old top is paused and detached but stays in entries, so popView can re-attach its
        // view later.
        hideTop();
        pushView(controller, extra);
    }

    public void replaceTop(ViewController controller, Bundle extra) {
        hideKeyboard();
        // Unlike replaceWith, the old top is destroyed and dropped, so back then returns to the
        // entry beneath it.
        removeTop();
        pushView(controller, extra);
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }

        KeyboardUtil.hideKeyboard(getActivity());
    }

    public Activity getActivity() {
        return activity;
    }

    boolean popView(Bundle extra) {
        hideKeyboard();
        removeTop();
        // False means the stack is now empty and nothing is shown.
        boolean result = restoreTop(extra);
        if (!result) {
            return false;
        }
        return true;
    }

    public boolean popToRoot(Bundle extra) {
        hideKeyboard();
        removeToBase();
        boolean result = restoreTop(extra);
        if (!result) {
            return false;
        }
        return true;
    }

    private void hideTop() {
        int numEntries = entries.size();
        if (numEntries <= 0) {
            return;
        }

        StackEntry previousTop = entries.get(numEntries-1);
        previousTop.controller.onPause();
        container.removeView(previousTop.view);
    }

    private void pushView(ViewController controller, Bundle extra) {
        StackEntry newEntry = new StackEntry();
        // The same extra bundle goes both to saveState and to the first show.
        controller.saveState(extra);
        newEntry.controller = controller;

        // create view and resources
        View view = controller.createView(activity);
        newEntry.view = view;
        // The entry is added and the view attached before onViewCreated, so the controller sees
        // its view already in place.
        entries.add(newEntry);
        container.addView(view, childParams);

        // fully ready to start
        controller.onViewCreated(activity, view);
        controller.dispatchShow(newEntry, true, extra);
    }

    private boolean restoreTop(Bundle extra) {
        int numEntries = entries.size();
        if (numEntries <= 0) {
            return false;
        }

        StackEntry top = entries.get(numEntries - 1);
        // The view is re-attached from the entry, not recreated, so the state held in its widgets
        // survives.
        container.addView(top.view, childParams);
        top.controller.dispatchShow(top, false, extra);
        return true;
    }

    private void removeTop() {
        int numEntries = this.entries.size();
        if (numEntries <= 0) {
            return;
        }

        StackEntry top = this.entries.get(numEntries - 1);
        top.controller.onPause();

        container.removeView(top.view);
        top.controller.onDestroy();
        this.entries.remove(numEntries -1);
    }

    private void removeToBase() {
        boolean first = true;
        boolean baseFound = false;
        // Removes entries from the top until it has removed one marked retained, that one
        // included. With a stack A, B (retained), C, D, the loop removes D, C and B, and
        // restoreTop then shows A. If no entry is retained, all are removed.
        while (!baseFound) {
            int numEntries = this.entries.size();
            if (numEntries <= 0) {
                return;
            }

            StackEntry top = entries.get(numEntries - 1);
            baseFound = top.controller.isRetained();

            // only call pause for the top view
            if (first) {
                top.controller.onPause();
            }

            container.removeView(top.view);
            top.controller.onDestroy();
            this.entries.remove(numEntries -1);
            first = false;
        }
    }

    private boolean topHandlesBack() {
        int numEntries = this.entries.size();
        if (numEntries <= 0) {
            return false;
        }

        StackEntry top = entries.get(numEntries - 1);
        return top.controller.handlesBack();
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Searches from the top down, and the first controller that claims the result stops the
        // loop, so a result reaches at most one claimer.
        for (int i = entries.size() - 1; i >= 0; i--) {
            StackEntry entry = entries.get(i);
            if (entry.controller.dispatchActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    public boolean handleBack() {
        if (topHandlesBack()) {
            return true;
        }

        // If the top does not handle back, it is popped. False means the stack emptied and the
        // activity should handle back itself.
        return popView(null);
    }

    public void finishAll(){
        for (int i=entries.size()-1;i>=0;i--){
            StackEntry entry=entries.get(i);
            // Only the top view is attached, so only it is paused and removed; lower entries just
            // get onDestroy.
            if (i==entries.size()-1){
                entry.controller.onPause();
                container.removeView(entry.view);
                entry.controller.onDestroy();
            }else{
                entry.controller.onDestroy();
            }
        }
        entries.clear();
        getActivity().finish();
    }

    public void resumeTop(Bundle extra) {
        int numEntries = entries.size();
        if (numEntries <= 0) {
            return;
        }

        StackEntry top = entries.get(numEntries - 1);
        // Treated as a return rather than a first show, so onShow gets false and a changed
        // orientation triggers onRelayout.
        top.controller.dispatchShow(top, false, extra);
    }

    public void pauseTop() {
        int numEntries = entries.size();
        if (numEntries <= 0) {
            return;
        }

        StackEntry top = entries.get(numEntries - 1);
        top.controller.onPause();
    }

    static class StackEntry {
        public ViewController controller;
        public View view;
    }
}

/*
 * Fragment that delays content loading until it has a view and is visible by setUserVisibleHint.
 * onActivityCreated, setUserVisibleHint, onResume and onPause funnel into loadOrNotify and
 * dispatchHide. These call onLazyLoad once per view, onVisibilityChanged(true) on the first show,
 * onVisibilityChanged(false) on later shows, and onInvisible on hides. onDestroyView resets loaded
 * through onLazyReset, so a recreated view loads again, and drops the visibility listeners.
 */
package com.sytavik.welretra.lib.ui;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.util.ToastUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;

public class LazyFragment extends Fragment {
    /**
     * viewCreated and loaded gate every callback: nothing is dispatched without a view, and
     * onLazyLoad runs only while loaded is false.
     */
    private boolean viewCreated = false;
    private boolean loaded = false;
    private boolean firstResume = true;

    /**
     * When true, onResume never dispatches, so visibility follows only onActivityCreated,
     * setUserVisibleHint and onPause.
     */
    public boolean lazyEnabled = true;
    private ArrayList<VisibilityListener> visibilityListeners;
    /**
     * Kept separate from Fragment's own tag; only setTagName and getTagName touch it.
     */
    private String tag;

    public interface VisibilityListener {
        void onVisibilityChanged(boolean foreground);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return createContentView(inflater, container, savedInstanceState);
    }

    protected final <T> AutoDisposeConverter<T> bindUntilDestroy() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Default content is a TextView showing the simple class name.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        TextView textView = new TextView(getContext());
        textView.setText(getClass().getSimpleName());
        return textView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing true marks the first show after the view exists, so an already loaded fragment
        // gets no onVisibilityChanged(false) here.
        if (getUserVisibleHint()) {
            loadOrNotify(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    protected void onViewReady(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        if (loaded) {
            onLazyReset();
            loaded = false;
        }
        clearVisibilityListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // getUserVisibleHint() is read before and after super.setUserVisibleHint, so listeners hear only real changes. Show or hide
        // is dispatched on every call.
        boolean old = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        boolean changed = old != getUserVisibleHint();
        // Example: the hint set true while resumed, with a view and nothing loaded yet, runs
        // onLazyLoad and then onVisibilityChanged(true). Set true while not resumed, it goes to
        // dispatchHide instead and loading waits for another show path.
        if (getUserVisibleHint() && isResumed()) {
            dispatchShow();
        } else {
            dispatchHide();
        }

        if (changed)
            notifyVisibilityChanged(getUserVisibleHint());

    }

    private void notifyVisibilityChanged(boolean visible){
        if (visibilityListeners != null)
            for (VisibilityListener listener : visibilityListeners)
                listener.onVisibilityChanged(visible);
    }

    public void addVisibilityListener(VisibilityListener listener){
        if (visibilityListeners == null)
            visibilityListeners = new ArrayList<>(1);

        // Duplicates are found by equals, so adding the same listener twice still notifies it
        // once.
        if (!visibilityListeners.contains(listener))
            visibilityListeners.add(listener);
    }

    private void clearVisibilityListeners(){
        if (visibilityListeners != null)
            visibilityListeners.clear();
    }

    private void dispatchHide() {
        // onInvisible fires only after a load, so a page that was never shown gets no hide
        // callback.
        if (viewCreated) {
            if (loaded) {
                onInvisible();
            }
        }
    }

    public void onInvisible() {
    }

    private void dispatchShow() {
        loadOrNotify(false);
    }

    /**
     * onVisibilityChanged receives true only on the call that performs the load, and false on
     * later shows.
     */
    private void loadOrNotify(boolean isCreatingView) {
        if (viewCreated) {
            if (!loaded) {
                onLazyLoad();
                loaded = true;
                onVisibilityChanged(true);
            } else if (!isCreatingView) {
                onVisibilityChanged(false);
            }
        }
    }

    protected void onLazyLoad() {

    }

    protected void onLazyReset() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // With lazyEnabled, a resume never dispatches a show. Otherwise the first resume is
        // skipped, and later ones show only when getUserVisibleHint() is true.
        if (lazyEnabled)
            return;

        if (firstResume) {
            firstResume = false;
            return;
        }
        if (getUserVisibleHint())
            dispatchShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing counts as a hide, so a loaded page gets onInvisible when its host pauses.
        dispatchHide();
    }

    public void onVisibilityChanged(boolean firstLoad) {

    }

    public String getTagName() {
        return tag;
    }

    public void setTagName(String tag) {
        this.tag = tag;
    }

    public void showMessage(String msg) {
        FragmentActivity activity = getActivity();
        // The message is dropped when getActivity() returns null.
        if (activity == null)
            return;
        ToastUtil.showToast(activity, msg);
    }
}

/*
 * View controller whose view is a fixed title-bar container with a scrollable body. createView
 * inflates the container, asks the subclass for its body through createContent, and adds that body
 * with margins from dimension resources and the window's layout direction. After the manager calls
 * onViewCreated, the title, close and back views are bound and onBodyCreated receives the body.
 * Subclasses should therefore use those fields only from that point on. setLoading maps onto the
 * base class's loading dialog.
 */
package com.sytavik.accountkit.ui;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.accountkit.R;

public class TitleBarController extends ViewController {

    protected TextView titleView;
    protected ImageButton closeButton;
    protected ImageButton backButton;
    protected View titleBar;
    private NestedScrollView scrollView;
    private View contentView;

    public TitleBarController(ViewControllerManager manager) {
        super(manager);
    }

    /**
     * Final so every subclass gets the title bar; subclasses supply only the body through
     * createContent.
     */
    @Override
    protected final View createView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout titleBarContainerLayout = (LinearLayout) inflater.inflate(
                R.layout.mena_accountkit_titlebar_container,
                null);
        titleBar = titleBarContainerLayout.findViewById(R.id.title_bar);

        scrollView= (NestedScrollView) titleBarContainerLayout.findViewById(R.id.container_scroll);

        LinearLayout titleBarContainer = (LinearLayout) titleBarContainerLayout.findViewById(R.id.title_bar_content_container);
        contentView = createContent(activity);
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // The side margins are passed to setMargins and also set through setMarginStart and
        // setMarginEnd, so under right-to-left layout the relative start and end values apply
        // instead of plain left and right.
        int sideMarginStart=getStartMargin(getActivity());
        int sideMarginEnd=getEndMargin(getActivity());
        params.setMargins(sideMarginStart,
                getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_top_margin),
                sideMarginEnd,
                getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_bottom_margin));

        params.setMarginStart(sideMarginStart);
        params.setMarginEnd(sideMarginEnd);
        // The body takes the decor view's direction, which BaseResultActivity set from RtlHelper
        // before creation.
        ViewCompat.setLayoutDirection(contentView, getActivity().getWindow().getDecorView().getLayoutDirection());
        titleBarContainer.addView(contentView, params);
        return titleBarContainerLayout;
    }

    /**
     * Overridable per subclass; the activity argument is not read, and the margin is looked up
     * through getActivity.
     */
    protected int getStartMargin(Activity activity){
        return  getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_start_margin);
    }

    protected int getEndMargin(Activity activity){
        return  getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_end_margin);
    }

    public ViewGroup getScrollView(){
        return scrollView;
    }

    public View getContentView(){
        return contentView;
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            // An empty message still makes the dialog appear, because setMessage shows it when
            // hidden.
            showLoading("");
        } else {
            dismissLoading();
        }
    }

    // subclasses should override createContent
    protected View createContent(Activity activity) {
        return null;
    }

    @Override
    protected void onViewCreated(Activity activity, View rootView) {
        super.onViewCreated(activity, rootView);
        bindTitleBar(rootView);
        // Passes the body view rather than the root, so subclasses receive their own content.
        onBodyCreated(contentView);
    }

    private void bindTitleBar(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        closeButton = (ImageButton) rootView.findViewById(R.id.close);
        backButton = (ImageButton) rootView.findViewById(R.id.back);
    }

    protected void onBodyCreated(View bodyView) {
        // implemented by subclasses
    }
}

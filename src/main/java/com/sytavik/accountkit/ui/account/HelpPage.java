/*
 * Shows a help page in a WebView under a title bar whose text comes from titleResId. Callers set
 * url, and titleResId if they want a different title, before the view is created and shown; the
 * URL is loaded only when onShow reports fromStack. The close button pops to the root and reports
 * code -2000 through the listener, while the back button only pops this page.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class HelpPage extends TitleBarController {
    /**
     * Read once in bindTitleBar during onViewCreated, so a later change does not update the title.
     */
    public int titleResId = R.string.mena_accountkit_account_help;
    public String url;
    private WebView webView;
    protected SupplementListener listener;

    public HelpPage(ViewControllerManager manager) {
        super(manager);
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener directly, so setListener must run before the close button can be tapped.
     */
    protected void notifyError(int errorCode, String errMsg) {
        listener.onError(this, errorCode, errMsg);
    }

    @Override
    protected View createContent(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.mena_accountkit_help, null);
        return view;
    }

    @Override
    protected void onBodyCreated(View view) {
        super.onBodyCreated(view);

        webView = (WebView) view.findViewById(R.id.webview);
    }

    @Override
    protected void onShow(boolean fromStack, Bundle inputParams) {
        super.onShow(fromStack, inputParams);

        if (fromStack) {
            loadPage();
        }
    }

    private void loadPage() {
        // JavaScript is enabled so that scripted help pages work inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app; returning the default from shouldOverrideUrlLoading keeps that behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() releases the WebView, and the WebView is not
        // used again afterwards.
        webView.removeAllViews();
        webView.destroy();
    }

    private void bindTitleBar(View view) {
        titleView.setText(getActivity().getString(titleResId));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stack is popped to the root first, then the listener hears -2000 with an
                // empty message.
                popToRoot(null);
                notifyError(-2000, "");
            }
        });

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView(null);
            }
        });
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);

        bindTitleBar(view);
    }
}

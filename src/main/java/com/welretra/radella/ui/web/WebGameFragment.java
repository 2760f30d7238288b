/*
 * Hosts a WebView that loads the URL passed in its arguments. When the session has a token, the
 * token is added as an "accesstoken" query parameter. onViewReady captures the host and WebView,
 * onActivityCreated configures the WebView and loads the page, and onDestroyView detaches and
 * destroys it. Play store links and any non-http(s) scheme are handed to an external activity
 * instead of loading in place. Page script can reach a "Passport" object to ask for login, and the
 * token is pushed back into the page through a javascript: call to onUser when onLocalOnly fires
 * or onSyncState reports state 1 or 3.
 */
package com.welretra.radella.ui.web;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.ui.base.WebOpViewModel;
import com.silkroadpk.meelan.R;

import java.util.Locale;

/**
 * 提供 Passport 登录集成
 */
public class WebGameFragment extends BaseEventFragment {

    /**
     * Set in onViewReady; goBackIfPossible answers false while this is still null.
     */
    private WebView webView;
    private ViewGroup container;
    /**
     * Bound to the main looper so PassportBridge can move JavaScript callbacks, which the WebView
     * delivers on a background thread, onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the page URL plus "gp" = true, which enables the Play store hand-off in
     * shouldOverrideUrlLoading for every fragment built here.
     */
    public static WebGameFragment newInstance(String url) {
        WebGameFragment fragment = new WebGameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("gp", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_game, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        container = view.findViewById(R.id.host);
        webView = view.findViewById(R.id.webView);
    }

    /**
     * Returns true only when it consumed a back press by stepping back in WebView history; the
     * hosting activity falls back to its default back handling on false.
     */
    public boolean goBackIfPossible() {
        if (webView == null) return false;

        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its host container before destroy is called on it.
        container.removeView(webView);
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Configuring first lets the settings, clients and JavaScript bridge apply to the very
        // first page load.
        configureWebView();
        webView.loadUrl(buildUrl());
    }

    private String buildUrl() {
        String token = SessionManager.fromContext(getContext()).getCurrentToken();
        if (TextUtils.isEmpty(token)) {
            return getArguments().getString("url");
        } else {
            return Uri.parse(getArguments().getString("url"))
                    .buildUpon()
                    .appendQueryParameter("accesstoken", token)
                    .build()
                    .toString();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configureWebView() {
        WebSettings settings = webView.getSettings();

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        // getActivity() is used unchecked; this runs from onActivityCreated, where the fragment is
        // attached.
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // Posts each page title to the activity-scoped WebOpViewModel so the hosting activity
            // can show it in its toolbar. postValue may be called from any thread, and nothing is
            // posted once the fragment has no activity.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    WebOpViewModel viewModel = ViewModelProviders.of(activity).get(WebOpViewModel.class);
                    viewModel.getLiveData().postValue(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String errMessage = error != null ? error.toString() : "ssl-error";
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(errMessage);
                builder.setPositiveButton("Continue", (dialog, which) -> {
                    handler.proceed();
                });
                builder.setNegativeButton("Cancel", (dialog, which) -> {
                    handler.cancel();
                });
                builder.create().show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // google play
                if (WebGameFragment.this.getArguments().getBoolean("gp", false)) {
                    if (url.startsWith("https://play.google.com/store")) {
                        openExternal(url);
                        return true;
                    }
                }

                final Uri uri = Uri.parse(url);
                if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                    openInBrowser(uri);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            WebGameFragment.this.downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
        });
        // Exposes an instance as window.Passport, so page script can call Passport.login().
        webView.addJavascriptInterface(new PassportBridge(), "Passport");
    }

    @Override
    public void onLocalOnly() {
        injectUser();
    }

    /**
     * No token means nothing is sent. Otherwise the page must define a global onUser function,
     * which receives the token as a single-quoted string argument.
     */
    private void injectUser() {
        // 1. 拼接到 query 中
        // 2. 通过 js 方式注入到页面 with a Callback
        String token = SessionManager.fromContext(getContext()).getCurrentToken();
        if (TextUtils.isEmpty(token)) return;

        webView.loadUrl(String.format(Locale.US, "javascript:onUser('%s');", token));
    }

    /**
     * States 1 and 3 both re-send the token; every other state value is ignored.
     */
    @Override
    public void onSyncState(int state) {
        if (state == 1) {
            injectUser();
        } else if (state == 3) {
            injectUser();
        }
    }

    /**
     * Inner class so it can reach the fragment's handler and webView.
     */
    class PassportBridge {

        /**
         * Posts the work to the main-looper handler instead of running it on the JavaScript binder
         * thread.
         */
        @JavascriptInterface
        public void login() {
            // we must invoke form the UI thread - webview muse be created from UI Thread
            handler.post(this::loginWithPassport);
        }

        /**
         * Runs on the UI thread after being posted from login, passing the WebView to
         * LoginHelper.requireLogin.
         */
        private void loginWithPassport() {
            // it is necessary to login in case the user is not logged in.
            LoginHelper.requireLogin(webView, false, false, null);
        }

    }

    private void openExternal(String url) {
        openInBrowser(Uri.parse(url));
    }

    /**
     * Fires an ACTION_VIEW intent in a new task. It tags the intent with this app's package as the
     * browser application id. Any failure, such as no app handling the scheme, is swallowed, and
     * the caller still reports the URL as handled, so the link simply does nothing.
     */
    private void openInBrowser(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.browser.application_id", getContext().getPackageName());

            startActivity(intent);
        } catch (Exception unused) {
            // no-op
        }
    }

    private static void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

}

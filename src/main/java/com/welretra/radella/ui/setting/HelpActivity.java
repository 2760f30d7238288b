/*
 * Shows the help page in a WebView with JavaScript enabled. The page's address is fetched first
 * from the app's user config, and onNext loads it. Load errors and config errors both hide the
 * progress and show a toast. onDestroy cancels a pending config request and then tears down the
 * WebView.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavik.welretra.protocol.model.AppConfig;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class HelpActivity extends ToolbarActivity {

    private WebView webView;
    /**
     * Kept so onDestroy can cancel a config request that is still running.
     */
    private Disposable configDisposable;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.setting_help);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        webView = (WebView) findViewById(R.id.webView);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            // Page load failures hide the progress and show the error description as a toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideProgress();
                showToast(description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself instead of handing it
                // to another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // The help page address comes from the app config.
        getAppComponent().getUserConfig().getConfig()
            .compose(RxTransformers.unwrapResponse(true))
            .subscribe(new Observer<AppConfig.Config>() {
                @Override public void onNext(AppConfig.Config config) {
                    hideProgress();
                    // The progress is hidden once the config arrives, before the page itself
                    // loads.
                    webView.loadUrl(config.helpurl);
                }

                @Override public void onError(Throwable e) {
                    hideProgress();
                    showToast(e.getLocalizedMessage());
                }

                @Override public void onSubscribe(Disposable disposable) {
                    configDisposable = disposable;
                    showProgress();
                }

                @Override public void onComplete() {

                }
            });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // It stays null if the config call never subscribed, hence the check.
        if (configDisposable != null) {
            configDisposable.dispose();
        }
        // The WebView is stopped and removed from its parent before destroy() is called, so it is
        // never destroyed while still attached to the view tree.
        webView.stopLoading();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}

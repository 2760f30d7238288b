/*
 * Hosts a WebView that loads the "url" argument once the activity is created, with JavaScript, DOM
 * storage and zoom gestures enabled. Page titles are posted to an activity-scoped WebOpViewModel.
 * http and https links stay in the view, Play Store links are sent out when the "gp" flag is set,
 * and other schemes are handed to external apps. The host can forward the back key through
 * goBackIfPossible, and onDestroyView tears the WebView down.
 */
package com.welretra.radella.ui.base;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavik.welretra.lib.ui.LazyFragment;
import com.silkroadpk.meelan.R;

public class WebFragment extends LazyFragment {
	private ViewGroup container;
	private WebView webView;
	
	public static WebFragment createInstance(String url) {
		return createInstanceWithPlayFlag(url, false);
	}
	
	/**
	 * Both values live in the arguments bundle under "url" and "gp", so they survive when the
	 * fragment is recreated.
	 */
	public static WebFragment createInstanceWithPlayFlag(String url, boolean isGooglePlayEnabled) {
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("gp", isGooglePlayEnabled);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_game, container, false);
	}
	
	@Override
	protected void onViewReady(View contentView, Bundle savedInstanceState) {
		// Only looks up the views; the WebView is configured later, in onActivityCreated.
		container = (ViewGroup) contentView.findViewById(R.id.host);
		webView = (WebView) contentView.findViewById(R.id.webView);
	}
	
	/**
	 * Returns true when the WebView used a step of its history. It returns false when there is
	 * none or the view is gone, leaving back handling to the host.
	 */
	public boolean goBackIfPossible() {
		if (webView == null) {
			return false;
		}
		
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onDestroyView() {
		if (webView != null) {
			// The WebView is detached from its parent before destroy, and the field is cleared so
			// later calls see null.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Relies on onViewReady having already set webView.
		setupWebView();
		webView.loadUrl(getArguments().getString("url"));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Zoom gestures work without the on-screen zoom buttons.
		settings.setDisplayZoomControls(false);
		
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		
		settings.setAppCacheEnabled(true);
		// App cache files go into the activity's cache directory.
		settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(false);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The title is posted to a WebOpViewModel taken from ViewModelProviders.of on getActivity(),
				// so other users of the same owner see it. Nothing happens when getActivity() is null.
				FragmentActivity activity = getActivity();
				if (activity != null) {
					ViewModelProviders.of(activity)
							.get(WebOpViewModel.class)
							.getLiveData()
							.postValue(title);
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
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The Play Store check runs first and only when the "gp" argument is true;
				// otherwise such links fall through to the scheme test.
				if (getArguments().getBoolean("gp", false)) {
					if (url.startsWith("https://play.google.com/store")) {
						openPlayStore(url);
						return true;
					}
				}
				Uri uri = Uri.parse(url);
				if ("http".equals(uri.getScheme())
						|| "https".equals(uri.getScheme())) {
					// Returning the default result lets the WebView load http and https itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				// Any other scheme, for example mailto, is opened by another app instead of loaded
				// here.
				openExternalUri(uri);
				return true;
			}
		});

		webView.setDownloadListener(WebFragment::onDownloadStart);
	}
	
	private static void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	}
	
	private void openPlayStore(String storeUrl) {
		Uri uri = Uri.parse(storeUrl);
		openExternalUri(uri);
	}
	
	private void openExternalUri(Uri uri) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			// NEW_TASK starts the target in its own task, and EXTRA_APPLICATION_ID passes this
			// app's package name with the request.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
			// If no activity matches or the start fails, the exception is caught and nothing else
			// happens.
			startActivity(intent);
		} catch (Exception e) {
		
		}
	}
}

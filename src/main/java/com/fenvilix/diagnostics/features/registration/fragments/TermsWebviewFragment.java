/*
 * Shows a terms page from a URL argument in a web view with JavaScript on and caching off, and
 * keeps Continue disabled until the user scrolls near the bottom or the loaded page fits without
 * scrolling. Continue records acceptance and, after a two-second delay, hands off to either the
 * BMP or the diagnostics controller depending on a stored setting. The web view follows the
 * fragment lifecycle: paused and resumed with it, reported as unavailable once the view is
 * destroyed, and destroyed with the fragment.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.blancco.core.R;
import com.fenvilix.core.multidevice.features.registration.services.BmpController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.terms.ObservableWebView;
import com.fenvilix.framework.player.PlayerBaseFragment;

public class TermsWebviewFragment extends PlayerBaseFragment {
	
	public static final String URL = "URL";
	public final String TAG = "TermsWebviewFragment";

	public String mURL;
	public ObservableWebView mWebView;
	public AppCompatButton continueButton;
	public boolean mIsWebViewAvailable;

	/**
	 * The URL travels in the arguments bundle so it survives fragment recreation; onCreate reads
	 * it back into mURL.
	 */
	public static TermsWebviewFragment getInstance(String url) {
		TermsWebviewFragment fragment = new TermsWebviewFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mURL = getArguments().getString(URL);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflator.inflate(R.layout.fragment_termswebview, container, false);
		
		// When the fragment's view is recreated, the web view from the previous view is still in
		// the field and is destroyed before being replaced.
		if (mWebView != null) {
			mWebView.destroy();
		}

		// Init The WebView
		mWebView = view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true); // Enable Javascript
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // do not load any pages from cache

		mIsWebViewAvailable = true;

		continueButton = view.findViewById(R.id.continue_button);

		continueButton.setOnClickListener(v -> {
			// Disabling on tap blocks repeat taps during the delay; only the diagnostics branch
			// re-enables the button after handing off.
			v.setEnabled(false);
			RegSettings settings = new RegSettings(context);
			settings.setTermsAccepted(true);
			if (settings.isBMPEnabled()) {
				new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
			} else {
				new Handler(Looper.getMainLooper()).postDelayed(() -> { DiagnosticsController.go(context, ""); v.setEnabled(true); }, 2000);
			}
		});

		// Continue starts disabled. The scroll callback enables it, or the page load when the page
		// fits on the screen.
		continueButton.setEnabled(false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mWebView = getWebView();
		mWebView.loadUrl(mURL);
		mWebView.setVerticalScrollBarEnabled(true);

		// Enable the continue button once the user has scrolled to (near) the bottom
		mWebView.setOnScrollChangedCallback((scrollX, scrollY, oldX, oldY) -> {
			// Content height is scaled to on-screen pixels and compared with the scroll offset,
			// with 10 pixels of slack. For example, height 2000 at scale 1.5 gives 3000; with an
			// 800-pixel view, Continue turns on once scrollY reaches 3000 - 800 - 10 = 2190.
			if (scrollY >= (int) Math.floor(mWebView.getContentHeight() * mWebView.getScale()) - mWebView.getHeight() - 10){
				continueButton.setEnabled(true);
			}
		});
		// A page that fits on the screen never scrolls, so Continue is enabled once it has loaded
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				// Checks for a fully loaded page with non-zero content that cannot scroll down any
				// further.
				if (newProgress == 100 && webView.getContentHeight() > 0 && !webView.canScrollVertically(1)) {
					continueButton.setEnabled(true);
				}
			}
		});
	}

	@Nullable
	public ObservableWebView getWebView() {
		// Returns null from onDestroyView until the next onCreateView sets the flag again.
		return mIsWebViewAvailable ? mWebView : null;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		mIsWebViewAvailable = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Clearing the field after destroy keeps onCreateView's cleanup from destroying the same
		// view a second time.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
}

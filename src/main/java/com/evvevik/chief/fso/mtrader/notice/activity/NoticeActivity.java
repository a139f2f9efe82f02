/*
 * Shows a notice page in a WebView inside the shared title-bar layout, with the back button, user
 * ID and last-update label hidden. The WebView client shows the progress dialog when a page starts
 * and dismisses it when the page finishes or fails. Both changes are posted through uiHandler. A
 * failed load and every onPause replace the page with about:blank. The service and listener hooks
 * required by BaseActivity do nothing here.
 */
package com.evvevik.chief.fso.mtrader.notice.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton = null;
	private AutoResizeTextView userIdView = null;
	private AutoResizeTextView titleView = null;
	private TextView lastUpdateView = null;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_notice);

		// Menu
		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);

		// Back Button
		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE);

		// User ID
		userIdView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		// INVISIBLE, unlike the GONE used for the back button, keeps the view's space so the title
		// bar layout does not shift.
		userIdView.setVisibility(View.INVISIBLE);

		// Title
		titleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);

		// Last Update
		lastUpdateView = (TextView) findViewById(R.id.tv_label_last_update);
		lastUpdateView.setVisibility(View.INVISIBLE);

		// WebView
		webView = (WebView) findViewById(R.id.wv_notice);
		// AlertChromeClient returns false from onJsAlert, which leaves JavaScript alerts to the
		// WebView's default handling.
		webView.setWebChromeClient(new AlertChromeClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A scale of 1 percent is below any page minimum, so the page starts at its smallest
		// allowed zoom; with the wide viewport set below, this fits the page width on screen.
		webView.setInitialScale(1);
		webView.setBackgroundColor(Color.WHITE);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog calls are queued on uiHandler rather than run inside the
				// WebViewClient callback.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);
					}
				});
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failed page is replaced with a blank one. The dismiss is still posted so
				// that the dialog shown at page start does not stay up after the failure.
				view.loadUrl("about:blank");
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}
		});

		WebSettings webSettings = webView.getSettings();
		// LOAD_NO_CACHE fetches the page from the network on every load.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setLightTouchEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Blank the page when leaving
		webView.loadUrl("about:blank");
	}

	@Override
	public void loadSessionState() {
		titleView.setTextAndResize(getString(R.string.menu_notice));
	}

	private class AlertChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public void resume() {
		super.resume();
		// Closes any server connection dialog still showing each time this screen resumes.
		dismissServerConnectionDialog();
	}

	@Override
	protected void onResumeSession() {
		super.onResumeSession();
	}

	/**
	 * This screen has no services or listeners of its own, so these four hooks are empty.
	 */
	@Override
	public void pauseServices() {

	}

	@Override
	public void stopServices() {

	}

	@Override
	public void registerListeners() {

	}

	@Override
	public void unregisterListeners() {

	}

}

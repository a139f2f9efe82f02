/*
 * BaseActivity's lifecycle hooks build the views once, refresh the texts, and turn the quote
 * subscription for the watchlist's symbols on and off: resume and session resume subscribe, while
 * pause, edit mode and touch scrolling cancel. Position summaries from EventDispatcher are posted
 * to the UI thread for the fragment, and row taps arrive through onAlertChanged.
 */
package com.evvevik.chief.fso.mtrader.marketprice.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.cache.EventDispatcher;
import app.cache.RequestSender;
import app.feed.update.SummaryHandler;
import app.listener.PositionListener;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.fragment.WatchlistFragment;
import com.evvevik.chief.fso.mtrader.language.WatchlistManager;
import com.evvevik.chief.fso.mtrader.listeners.NotificationListener;
import com.evvevik.chief.fso.mtrader.quote.activity.QuoteActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

/**
 * The market price (watchlist) screen, the first entry of the app menu: the watchlist with live
 * last price, change and volume. Tapping a row opens QuoteActivity for that product, whose back
 * button returns here; the search context extras QuoteActivity hands back are passed on again.
 */
public class MarketPriceActivity extends BaseActivity implements NotificationListener, AbsListView.OnScrollListener, PositionListener {

	private AutoResizeTextView titleView = null;
	private WatchlistFragment watchlistFragment = null;
	private Button editButton = null;
	/**
	 * True while rows can be dragged. It stops scroll-end resubscription and picks the edit
	 * button's label.
	 */
	private boolean editing = false;

	@Override
	public void initViews() {
		setContentView(R.layout.activity_market_price);

		((AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id)).setVisibility(View.INVISIBLE);
		titleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
		// The back button is hidden; the back key is handled in onKeyDown instead.
		findViewById(R.id.btn_action_bar_back).setVisibility(View.GONE);
		// menuButton is a BaseActivity field; its clicks reach onClick, which passes them to super
		// first.
		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.btn_action_bar_edit);
		editButton.setOnClickListener(this);

		// The fragment is given this activity, which implements the notification and scroll
		// listener methods below.
		watchlistFragment = new WatchlistFragment(true, this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// commit only schedules the transaction, so the fragment's views may not exist until it
		// runs.
		transaction.add(R.id.layout_market_price_watchlist_frame, watchlistFragment, "FragmentConstant.TAG_WATCHLIST");
		transaction.commit();
	}

	@Override
	public void loadSessionState() {
		titleView.setTextAndResize(getString(R.string.watchlist_title));
		// The label is chosen by editing, so a refresh while in edit mode keeps showing Done.
		editButton.setText(getString(editing ? R.string.watchlist_edit_done : R.string.watchlist_edit));
	}

	/**
	 * Edit shows each row's reorder handle, by which a row is dragged to its new place; Done ends it.
	 * The feed stops while the rows are moved (a redraw cancels a drag), as it does while scrolling.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.equals(editButton)) {
			// First tap: editing becomes true, dragging is on, Done is shown and the quote list is
			// cancelled. A second tap undoes all of that and subscribes again.
			editing = !editing;
			watchlistFragment.setDragEnabled(editing);
			editButton.setText(getString(editing ? R.string.watchlist_edit_done : R.string.watchlist_edit));
			if (editing) {
				pauseServices();
			} else {
				subscribeWatchlist();
			}
		}
	}

	@Override
	protected void onResumeSession() {
		super.onResumeSession();
		// The list is rebuilt from WatchlistManager before subscribing, so symbols added elsewhere
		// are shown and subscribed together.
		watchlistFragment.updateWatchlist(WatchlistManager.getInstance().getSymbols());
		subscribeWatchlist();
	}

	@Override
	public void resume() {
		super.resume();
		subscribeWatchlist();
		// Any reconnect dialog is closed after the subscription request is made.
		dismissServerConnectionDialog();
	}

	private void subscribeWatchlist() {
		ArrayList<String> symbols = WatchlistManager.getInstance().getSymbols();
		// A null or empty watchlist sends nothing; pauseServices has the same guard.
		if (symbols != null && symbols.size() > 0) {
			RequestSender.getInstance().subscribeQuoteList(symbols);
		}
	}

	@Override
	public void registerListeners() {
		EventDispatcher.getInstance().addPositionListener(this);
	}

	@Override
	public void unregisterListeners() {
		// Paired with the addition in registerListeners.
		EventDispatcher.getInstance().removePositionListener(this);
	}

	@Override
	public void pauseServices() {
		ArrayList<String> symbols = WatchlistManager.getInstance().getSymbols();
		if (symbols != null && symbols.size() > 0) {
			// Cancels the whole current watchlist, not only the visible rows.
			RequestSender.getInstance().cancelQuoteList(symbols);
		}
	}

	@Override
	public void stopServices() {
	}

	@Override
	public void onPositionUpdate(final SummaryHandler summary) {
		// The fragment is updated on uiHandler's thread, not the caller's; summary is final so the
		// Runnable can capture it.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				watchlistFragment.setProducts(summary);
			}
		});
	}

	/**
	 * A row tap: only a product the cache knows (productExists) opens its quote screen.
	 */
	@Override
	public void onAlertChanged(String productKey, boolean productExists) {
		if (!productExists) {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
			return;
		}
		// This class is appended to the inherited history list, which travels to QuoteActivity as
		// PREV_ACTIVITY_CLASS_PATH.
		registeredActivities.add(MarketPriceActivity.class);
		Intent intent = new Intent();
		intent.setClass(this, QuoteActivity.class);
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productKey);
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
		// The search extras come from this activity's own intent, with defaults of false, null and
		// 0 when they are absent.
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", false));
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL", getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL"));
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST", getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST"));
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", getIntent().getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", 0));
		startActivity(intent);
		// finish follows startActivity so this screen leaves the back stack;
		// overridePendingTransition right after these calls applies the flip animation.
		finish();
		overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
	}

	/**
	 * A product deleted from the watchlist: the list is shown again without it.
	 */
	@Override
	public void onMessage(String productKey) {
		// The list is read from WatchlistManager, so the deletion must already be stored there
		// when this is called.
		watchlistFragment.updateWatchlist(WatchlistManager.getInstance().getSymbols());
	}

	/** Touch scrolling stops the feed; back at rest, outside edit mode, the visible list is subscribed again. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: a fling goes TOUCH_SCROLL, then FLING, then IDLE. The feed stops on touch,
		// FLING changes nothing, and IDLE subscribes again unless editing.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!editing) {
				subscribeWatchlist();
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			pauseServices();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and shows the logout dialog, as on the other feature screens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showInfoDialog();
			return true;
		}
		// Every other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
}

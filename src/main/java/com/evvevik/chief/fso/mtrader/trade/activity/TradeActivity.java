/*
 * An order-entry screen for a single product. It reads the product key, the side, a prefilled
 * quantity and a back-navigation stack from the launching intent, then lays out four fragments:
 * quote detail, bid/ask queue, buy/sell side and the order form. While it is in the foreground it
 * subscribes to trade, quote and depth feeds for that one symbol. Push callbacks post their work
 * to the UI thread, and the position estimate is refreshed only after depth data has arrived
 * together with price or action-quote data. Keypad callbacks step the quantity, price or trigger
 * price. refresh validates the form and asks for placement, onClientMargin shows the confirmation
 * dialog, and setVisibleAnimated(true, ...) sends the final new or trigger order.
 */
package com.evvevik.chief.fso.mtrader.trade.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.c_2;
import androidx.fragment.app.FragmentTransaction;

import app.time.ServerClock;
import app.listener.AccountListener;
import app.listener.OrderListener;
import app.listener.PositionListener;
import app.feed.update.ActionQuoteHandler;
import app.feed.update.BidAskHandler;
import app.feed.update.SummaryHandler;
import app.cache.ConnectionManager;
import app.cache.EventDispatcher;
import app.cache.MarketDataCache;
import app.cache.RequestSender;
import app.market.cache.DataCache;
import app.market.cache.MarketState;
import app.trade.protocol.code.ContractType;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.ProductAccountType;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.market.feed.xml.ClientMarginHandler;
import app.market.feed.xml.ContractSizeHandler;
import app.market.feed.xml.OrderReturnStatusParser;
import app.market.feed.xml.PositionHandler;
import app.market.feed.xml.ResultCheckHandler;
import app.listener2.ExchangeStateListener;
import app.listener2.MarketListener;
import app.margin.OrderParams;
import app.margin.TradeRecord;
import app.api.response.ExchangeCache2;
import app.trade.keyboard.ui.listener.KeyboardActionListener;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.dialog.OrderConfirmationDialog2;
import com.evvevik.chief.fso.mtrader.dialog.OrderResponseDialog;
import com.evvevik.chief.fso.mtrader.dialog.QuoteInputDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.listeners.StatusListener;
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.util.ExchangeProductIndex;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderResponseDialogManager;
import com.evvevik.chief.fso.mtrader.order.form.OrderSubmitFormDetailFragment;
import com.evvevik.chief.fso.mtrader.widget.listener.ViewStateListener;
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductSearchEntity;
import com.evvevik.chief.fso.mtrader.order.ui.BidAskQueueFragment;
import com.evvevik.chief.fso.mtrader.order.ui.BuySellFragment;
import com.evvevik.chief.fso.mtrader.order.ui.QuoteDetailFragment;
import com.evvevik.chief.fso.mtrader.net.listener.ConnectionListener;
import com.evvevik.chief.fso.mtrader.todayorder.activity.TodayOrderActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements many listener interfaces so the caches and dispatchers can call back into this
 * activity. Most registrations happen in registerListeners. The app.cache EventDispatcher
 * position, order and account listeners are added only in subscribeProductQuote, and only while
 * connected. unregisterListeners removes all of them.
 */
public class TradeActivity extends BaseActivity implements ConnectionListener, ViewStateListener, StatusListener, DialogInterface.OnDismissListener,
		KeyboardActionListener, PositionListener, OrderListener, AccountListener, MarketDataCache.CacheObserver, ExchangeCache2.UpdateListener, MarketListener,
		ExchangeStateListener, QuoteInputDialog.QuoteInputListener, app.listener2.AccountListener,
		app.listener2.PositionListener, app.listener2.OrderEventListener {
	
	/**
	 * The account types scanned in this order by redirectToLogin. Their indexes are merged with
	 * putAll into one map, so a later type's entry under an equal outer key replaces the earlier
	 * one.
	 */
	private static final ProductAccountType[] tradableProductTypes = new ProductAccountType[] {
			ProductAccountType.HKF_FUTURES, ProductAccountType.STOCK_OPTIONS, ProductAccountType.GLOBAL_FUTURES };

	private AutoResizeTextView userIdView = null;
	private AutoResizeTextView titleView = null;
	private TextView lastUpdateLabelView = null;
	private TextView lastUpdateView = null;

	private FragmentTransaction fragmentTransaction = null;
	
	private QuoteDetailFragment quoteDetailFragment = null;
	private BidAskQueueFragment bidAskQueueFragment = null;
	private BuySellFragment buySellFragment = null;
	private OrderSubmitFormDetailFragment orderSubmitFragment = null;
	
	private Button menuButton2 = null;
	private Button backButton = null;
	
	/**
	 * Tick size as a BigDecimal, set in onResumeSession. When it is null the four price-stepping
	 * methods (reset, resetLayout, show2, hide) change nothing.
	 */
	private BigDecimal priceStep = null;
	/**
	 * Holds the last available-quantity string from onPosition, which is also passed to the form's
	 * validatePrice and to the open confirmation dialog.
	 */
	private String latestOrderPrice = "0";
	/**
	 * Set through setDefaultPrice and reset to "0" when the confirmation dialog closes. It is the
	 * last argument of the placement and new-order requests, with null sent as "0".
	 */
	private String defaultPriceText = "0";
	
	private OrderConfirmationDialog2 pricePopup = null;
	private OrderResponseDialog secondaryDialog = null;

	/**
	 * Current side, taken from the IS_BUY_ORDER extra (default true) and switched by onConnected2
	 * and onDisconnected. It selects the proposed price and the form colours.
	 */
	private boolean isBuyOrder = true;
	
	/**
	 * Product record looked up in DataCache by the search key in onCreate. When it is null,
	 * onResumeSession skips all form setup. The submit, stepping and keypad paths assume it is
	 * non-null.
	 */
	private TradeRecord productInfo = null;
	
	private String productSearchKey = null;
	/**
	 * Starts equal to productSearchKey. Used as the subscription symbol and as the match key when
	 * positions and action quotes are searched.
	 */
	private String productSymbol = null;
	/**
	 * Quantity carried over from the launching screen. When absent, the form starts at "1".
	 */
	private String copyQty = null;
	private String optionMasterKey = null;
	private String productSearchMarketSymbol = null;
	private String prevPositionAccountType = null;
	
	private String lastPriceTime;
	private ArrayList<ProductSearchEntity> productSearchList = null;
	/**
	 * Set only by onPositionUpdate and hasDepthInfo only by onOrderUpdate, and neither is cleared
	 * afterwards. Together they keep refreshPositionQuote from running before both feeds have
	 * delivered data.
	 */
	private boolean hasPriceInfo = false;
	private boolean hasDepthInfo = false;
	/**
	 * onRefresh claims this flag with compareAndSet before resending. setVisibleAnimated clears it
	 * on entry, so the claim lasts only until the resend call starts.
	 */
	private AtomicBoolean resendGuard = null;
	/**
	 * The OrderParams entry whose symbol equals productSymbol, found by redirectToLogin. It is
	 * null when no position exists, and refreshPositionQuote then clears the P&L display.
	 */
	private OrderParams currentPositionSummary = null;
	/**
	 * Calculator holding the reference price, change ratio and estimated value shown by
	 * buySellFragment. It is created once in onCreate and reset whenever no usable position is
	 * found.
	 */
	private QuotePriceCalculator positionSummaryHolder = null;
	/**
	 * Latest ActionQuoteHandler for this product. Its bid and ask premiums feed the calculator
	 * before each estimate.
	 */
	private ActionQuoteHandler symbolQuote = null;
	/**
	 * Two-level map merged from ExchangeProductIndex.buildIndex for each tradable type. It is
	 * cleared and rebuilt on every call to redirectToLogin.
	 */
	private TreeMap<String, TreeMap<String, OrderParams>> positionsByAccount = null;
	
	/**
	 * Reads each intent extra in its own try block, so a failure on one leaves only that field at
	 * its default. Fragments are not created here but in initViews, and onResumeSession relies on
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Absent extra means a buy order.
			isBuyOrder = getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", true);
		} catch (Exception e) {
		}
		
		try {
			copyQty = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.COPY_QTY");
		} catch (Exception e) {
		}

		try {
			// Fills the inherited back stack of activity classes. collapseAll pops its last
			// element and needs it to be non-null.
			registeredActivities = (ArrayList<Class<?>>) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE")) {
				prevPositionAccountType = getIntent().getExtras().getString("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			productSearchKey = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY");
			productSymbol = productSearchKey;
			// Null if the key is missing or not cached. Later code then treats the screen as
			// having no product.
			productInfo = DataCache.getInstance().getTickById(productSearchKey);
		} catch (Exception e) {
		}

		try {
			optionMasterKey = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY");
		} catch (Exception e) {
		}

		try {
			productSearchList = (ArrayList<ProductSearchEntity>) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST");
		} catch (Exception e) {
			productSearchList = null;
		}

		try {
			productSearchMarketSymbol = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL");
		} catch (Exception e) {
		}

		// These helpers must exist before any push or position callback arrives, because
		// redirectToLogin and refreshPositionQuote use them without null checks.
		positionSummaryHolder = new QuotePriceCalculator(this);
		resendGuard = new AtomicBoolean(false);
		positionsByAccount = new TreeMap<String, TreeMap<String, OrderParams>>();
	}

	/**
	 * Runs after initViews has built the fragments. It wires the quote button, sets the quantity
	 * and side, and, only when a product is known, configures the form, derives the tick step,
	 * subscribes to the symbol and rebuilds position data.
	 */
	@Override
	protected void onResumeSession() {
		super.onResumeSession();
		
		menuButton2 = quoteDetailFragment.getQuoteButton();
		menuButton2.setOnClickListener(this);
		
		DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
				"[onResume] copyQty = " + copyQty, 6);
		
		// Prefill from the copied order when present, otherwise a quantity of one.
		if (copyQty != null) {
			orderSubmitFragment.setQty(copyQty);
		} else {
			orderSubmitFragment.setQty("1");
		}

		buySellFragment.setBuySelected(isBuyOrder);
		
		if (productInfo != null) {
			orderSubmitFragment.setExchange(productInfo.getExchangeType());
			orderSubmitFragment.onTradeStatus(productInfo.getInstrumentType());
			orderSubmitFragment.resetForm();
			orderSubmitFragment.applyBuySellColors(isBuyOrder);
			// Needs productInfo.getFlags() to be non-null unless the product trades on the global
			// exchange.
			updateOrderTypeEnabled();
			
			try {
				// The tick size is formatted for the product and parsed back. For example, a
				// formatted tick of "0.05" gives a step of 0.05. Any failure leaves the step null,
				// which turns off price stepping.
				priceStep = new BigDecimal(NumberFormatter.formatValue(this, productInfo, productInfo.getTickSize(), false));
			} catch (Exception e) {
				priceStep = null;
			}
			
			quoteDetailFragment.updateContract(productSearchKey, productSymbol);
			subscribeProductQuote();
			// Rebuilds position data for this symbol now that the form and subscriptions are in
			// place.
			redirectToLogin();
		}
	}
	
	/**
	 * The quote button opens the QuoteInputDialog, whose input returns through onInput. The title
	 * back button goes to the previous screen through collapseAll. Anything else, such as the app
	 * menu button, goes to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(menuButton2)) {
			try {
				new QuoteInputDialog(this, this).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.equals(backButton)) {
			collapseAll();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPressed();
			// Returning true consumes the key, so the default handling does not finish the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back key opens the logout confirmation, as on the other feature screens. The form's
	 * Cancel button and the title bar's back button are the way to the previous screen.
	 */
	private void handleBackPressed() {
		showInfoDialog();
	}

	/**
	 * Decreases the form quantity by one, truncating any fraction first, and never goes below one.
	 * Example: "3" becomes "2", "2.7" truncates to 2 and becomes "1", and "1" stays unchanged
	 * because 0 fails the check.
	 */
	@Override
	public void expandAll() {
		String text = orderSubmitFragment.getQtyText();
		if (text != null) {
			BigDecimal price = NumberFormatter.parseDecimal(text);
			if (price != null) {
				int value = price.intValue();
				value--;
				if (value >= 1) {
					orderSubmitFragment.setQty(String.valueOf(value));
				}
			}
		}
	}
	
	/**
	 * Returns to the screen on top of the back stack and hands the rest of the stack to it, with
	 * the product and search context. With an empty stack nothing happens.
	 */
	@Override
	public void collapseAll() {
		int size = registeredActivities.size();
		if (size > 0) {
			getIntent().removeExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH");

			Intent intent = new Intent();
			// Example: a stack of [A, B] starts B and passes [A] along, so B can later go back to
			// A.
			Class<?> nextActivityClass = registeredActivities.remove(size - 1);
			intent.setClass(this, nextActivityClass);
			
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productSearchKey);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", optionMasterKey);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL", productSearchMarketSymbol);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST", productSearchList);
			// Search-list visibility and focused row are copied from this screen's own intent,
			// with defaults false and 0.
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", false));
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", getIntent().getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", 0));
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE", prevPositionAccountType);
			
			startActivity(intent);
			overridePendingTransition(R.anim.anim_filp_left_in, R.anim.anim_filp_right_out);
			// Finishing here keeps this screen from staying under the one it just started.
			TradeActivity.this.finish();
		}
	}

	/**
	 * Inflates the layout, wires the two title buttons and hides the user id. It then adds all
	 * four fragments in one transaction. commit() schedules the transaction rather than running it
	 * at once.
	 */
	@Override
	public void initViews() {
		setContentView(R.layout.activity_trade);
		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		backButton.setOnClickListener(this);
		userIdView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		userIdView.setVisibility(View.INVISIBLE);
		titleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
		lastUpdateLabelView = (TextView) findViewById(R.id.tv_label_last_update);
		lastUpdateView = (TextView) findViewById(R.id.tv_last_update);
		
		quoteDetailFragment = new QuoteDetailFragment(true, true);
		bidAskQueueFragment = new BidAskQueueFragment(5);
		buySellFragment = new BuySellFragment();
		orderSubmitFragment = new OrderSubmitFormDetailFragment();
		
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.layout_trade_quote_detail_frame, quoteDetailFragment, "FragmentConstant.TAG_QUOTE_DETAIL");
		fragmentTransaction.add(R.id.layout_trade_bid_ask_queue_frame, bidAskQueueFragment, "FragmentConstant.TAG_BID_ASK_QUEUE");
		fragmentTransaction.add(R.id.layout_trade_buy_sell_frame, buySellFragment, "FragmentConstant.TAG_BUY_SELL");
		fragmentTransaction.add(R.id.layout_trade_order_submit_form_frame, orderSubmitFragment, "FragmentConstant.TAG_ORDER_SUBMIT_FORM");
		fragmentTransaction.commit();
	}
	
	/**
	 * Returns true only when characters 0, 2 and 3 of the product flags are all '1'. Any
	 * exception, such as a null product, null flags or flags shorter than four characters, counts
	 * that check as false. Example: "1011" gives '1', '1', '1' at those positions and returns
	 * true, while "1001" fails at position 2.
	 */
	private boolean isTradingAllowed() {
		boolean isInvestorAllow = false;
		try {
			isInvestorAllow = productInfo.getFlags().charAt(0) == '1';
		} catch (Exception e) {
		}
		
		boolean isExceedLimitAllow = false;
		try {
			isExceedLimitAllow = productInfo.getFlags().charAt(3) == '1';
		} catch (Exception e) {
		}

		boolean isAhftAllow = false;
		try {
			isAhftAllow = productInfo.getFlags().charAt(2) == '1';
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return (isInvestorAllow&& isExceedLimitAllow && isAhftAllow);
	}
	
	/**
	 * The casts choose which role this object is registered under, because it implements two
	 * AccountListener and two PositionListener interfaces.
	 */
	@Override
	public void registerListeners() {
		ExchangeCache2.getInstance().addListener(this);
		MarketDataCache.getInstance().addObserver(this);
		app.api.response.EventDispatcher.getInstance().addErrorListener((MarketListener) this);
		app.api.response.EventDispatcher.getInstance().addIndexListener((ExchangeStateListener) this);
		app.api.response.EventDispatcher.getInstance().addUserListener((app.listener2.AccountListener) this);
		app.api.response.EventDispatcher.getInstance().addTradeStatusListener((app.listener2.PositionListener) this);
		app.api.response.EventDispatcher.getInstance().addVolumeListener((app.listener2.OrderEventListener) this);
	}
	
	/**
	 * Also removes the app.cache EventDispatcher listeners, which are added separately in
	 * subscribeProductQuote.
	 */
	@Override
	public void unregisterListeners() {
		ExchangeCache2.getInstance().removeListener(this);
		EventDispatcher.getInstance().removePositionListener(this);
		EventDispatcher.getInstance().removeOrderListener(this);
		EventDispatcher.getInstance().removeAccountListener(this);
		MarketDataCache.getInstance().removeObserver(this);
		app.api.response.EventDispatcher.getInstance().removeErrorListener((MarketListener) this);
		app.api.response.EventDispatcher.getInstance().removeIndexListener((ExchangeStateListener) this);
		app.api.response.EventDispatcher.getInstance().removeUserListener((app.listener2.AccountListener) this);
		app.api.response.EventDispatcher.getInstance().removeTradeStatusListener((app.listener2.PositionListener) this);
		app.api.response.EventDispatcher.getInstance().removeVolumeListener((app.listener2.OrderEventListener) this);
	}
	
	@Override
	public void pauseServices() {
		// Drops the reference to the already committed transaction.
		fragmentTransaction = null;
	}

	@Override
	public void stopServices() {
	}

	/**
	 * Closing the confirmation dialog clears pricePopup, so the next margin reply builds a new
	 * dialog. It also resets the default price to "0" on the form and in the field.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if(dialog.equals(pricePopup)) {
			pricePopup = null;
			setDefaultPrice("0");
		} else if(dialog.equals(secondaryDialog)) {
			secondaryDialog = null;
		}
	}

	@Override
	public void loadSessionState() {
		titleView.setTextAndResize(getString(R.string.trade_page_title));
		lastUpdateLabelView.setText(getString(R.string.last_updat_label));
	}
	
	/**
	 * Resubscribes to the symbol and rebuilds position data each time the session resumes.
	 */
	@Override
	public void resume() {
		super.resume();

		subscribeProductQuote();
		redirectToLogin();
		dismissServerConnectionDialog();
	}

	/**
	 * Cancels the same three subscriptions that subscribeProductQuote opens. When productSymbol is
	 * null, an empty list is sent.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		ArrayList<String> symbols = new ArrayList<String>();
		
		if(productSymbol != null) {
			symbols.add(productSymbol);
		}
		
		RequestSender.getInstance().cancelTradeList(symbols);
		RequestSender.getInstance().cancelSubscribe(symbols);
		RequestSender.getInstance().cancelQuoteList(symbols);
	}

	/**
	 * Raises the form price by one tick. The current text, unless it is the auction-order label,
	 * is turned into a base value by c_2.a together with the bid, ask and last prices. priceStep
	 * is added, and the result goes back to the form, normalised for fractional products. Example:
	 * a base of 100.50 with a step of 0.05 gives 100.55.
	 */
	@Override
	public void reset() {
		String price = orderSubmitFragment.getPriceText();
		if (price != null && !price.equals(getString(R.string.auction_order))) {
			BigDecimal value = c_2.a(this, productInfo, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), price, isBuyOrder);
			if (value != null && priceStep != null) {
				value = value.add(priceStep);
				
				if (NumberFormatter.isFractional(productInfo)) {
					String fraction = value.toPlainString();
					fraction = NumberFormatter.normalizeValue(fraction, productInfo);
					orderSubmitFragment.setPrice(productInfo, fraction, false);
				} else {
					String integer = value.toPlainString();
					orderSubmitFragment.setPrice(productInfo, integer, true);
				}
			}
		}
	}
	
	/**
	 * Lowers the form price by one tick, with the same base value, guards and formatting as reset
	 * but subtracting priceStep. Example: 100.50 minus 0.05 gives 100.45.
	 */
	@Override
	public void resetLayout() {
		String price = orderSubmitFragment.getPriceText();
		if (price != null && !price.equals(getString(R.string.auction_order))) {
			BigDecimal value = c_2.a(this, productInfo, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), price, isBuyOrder);
			
			if (value != null && priceStep != null) {
				value = value.subtract(priceStep);
				
				if (NumberFormatter.isFractional(productInfo)) {
					String fraction = value.toPlainString();
					fraction = NumberFormatter.normalizeValue(fraction, productInfo);
					orderSubmitFragment.setPrice(productInfo, fraction, false);
				} else {
					String integer = value.toPlainString();
					orderSubmitFragment.setPrice(productInfo, integer, true);
				}
			}
		}
	}

	/**
	 * Raises the trigger price by one tick, following the same steps as reset but reading and
	 * writing the trigger-price field.
	 */
	@Override
	public void show2() {
		String price = orderSubmitFragment.getTriggerPriceText();
		if (price != null && !price.equals(getString(R.string.auction_order))) {
			BigDecimal value = c_2.a(this, productInfo, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), price, isBuyOrder);
			
			if (value != null && priceStep != null) {
				value = value.add(priceStep);
				
				if (NumberFormatter.isFractional(productInfo)) {
					String fraction = value.toPlainString();
					fraction = NumberFormatter.normalizeValue(fraction, productInfo);
					orderSubmitFragment.setTriggerPrice(productInfo, fraction, false);
				} else {
					String integer = value.toPlainString();
					orderSubmitFragment.setTriggerPrice(productInfo, integer, true);
				}
			}
		}
	}

	/**
	 * Lowers the trigger price by one tick, following the same steps as resetLayout on the
	 * trigger-price field.
	 */
	@Override
	public void hide() {
		String price = orderSubmitFragment.getTriggerPriceText();
		if (price != null && !price.equals(getString(R.string.auction_order))) {
			BigDecimal value = c_2.a(this, productInfo, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), price, isBuyOrder);
			
			if (value != null && priceStep != null) {
				value = value.subtract(priceStep);
				
				if (NumberFormatter.isFractional(productInfo)) {
					String fraction = value.toPlainString();
					fraction = NumberFormatter.normalizeValue(fraction, productInfo);
					orderSubmitFragment.setTriggerPrice(productInfo, fraction, false);
				} else {
					String integer = value.toPlainString();
					orderSubmitFragment.setTriggerPrice(productInfo, integer, true);
				}
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
	}

	/**
	 * Sends a request for the current product id. productInfo must be non-null.
	 */
	public void requestNewSession() {
		app.api.response.RequestSender.getInstance().sendRequest(productInfo.getId());
	}

	@Override
	public void setHighlighted(boolean setHighlighted) {
	}

	/**
	 * Validates the side, price and quantity, then either sends a placement request or shows one
	 * error dialog. Each failed check clears the buffer first, so a single failure reports only
	 * its own message.
	 */
	@Override
	public void refresh() {
		StringBuffer messageBuffer = new StringBuffer();
		boolean isSideSelected = buySellFragment.isSideSelected();
		boolean isQtyOk = true;
		boolean valid;
		if (!isSideSelected) {
			messageBuffer.setLength(0);
			messageBuffer.append(getString(R.string.order_input_err_unclear_buy_sell));
			valid = false;
		} else {
			valid = true;
		}

		boolean isPriceOk;
		if (!orderSubmitFragment.isInputComplete()) {
			messageBuffer.setLength(0);
			messageBuffer.append(getString(R.string.order_input_err_invalid_price));
			isPriceOk = false;
			valid = false;
		} else {
			isPriceOk = true;
		}

		if (!orderSubmitFragment.isQtyValid()) {
			messageBuffer.setLength(0);
			messageBuffer.append(getString(R.string.order_input_err_invalid_qty));
			isQtyOk = false;
			valid = false;
		}

		// When both price and quantity fail, the buffer is rebuilt with three messages on separate
		// lines.
		if (!isPriceOk && !isQtyOk) {
			messageBuffer.setLength(0);
			messageBuffer.append(getString(R.string.order_input_err_unclear_buy_sell));
			messageBuffer.append("\n");
			messageBuffer.append(getString(R.string.order_input_err_invalid_price));
			messageBuffer.append("\n");
			messageBuffer.append(getString(R.string.order_input_err_invalid_qty));
		}

		if (valid) {
			this.showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);
			String inputPrice = orderSubmitFragment.formatPrice(this, productInfo);
			
			String expiryDate = null;
			try {				
				// Only DATE validity carries an expiry: the first eight characters of the product
				// expiry. A shorter expiry string throws, and the expiry stays null.
				expiryDate = productInfo.getExpiry() != null && TimeInForce.DATE.equals(orderSubmitFragment.getValidity()) ? productInfo.getExpiry().substring(0, 8) : null;
			} catch (Exception e) {
			}
			
			ContractType contractType = ContractType.fromCode(productInfo.getContractCode());
			ProductType clientInfo = c_2.a(productInfo.getBrokerCode(), productInfo.getUnderlyingCode(), productInfo.getId(), productInfo.getId(), contractType);
			
			// When isTradingAllowed passes, the default price (null sent as "0") goes as the last
			// argument. Otherwise null is sent.
			if(productInfo != null && isTradingAllowed()) {
				// With the auction-order box checked, the price is null and the kind is
				// AUCTION_ORDER. Otherwise the formatted input price is sent as PRICE_LIMIT.
				app.api.response.RequestSender.getInstance().requestOrderPlacement(isBuyOrder, orderSubmitFragment.isInactiveChecked(), productSymbol,
						orderSubmitFragment.getQtyText(), orderSubmitFragment.isAoChecked() ? null : inputPrice, "",
						productInfo.getExchangeType(), orderSubmitFragment.isAoChecked() ? OrderKind.AUCTION_ORDER : OrderKind.PRICE_LIMIT,
						orderSubmitFragment.getValidity(), expiryDate, clientInfo,
						SpeedType.MOBILE_SPEED, false, orderSubmitFragment.isAhftChecked(), defaultPriceText == null ? "0" : defaultPriceText);
						
			} else {
				app.api.response.RequestSender.getInstance().requestOrderPlacement(isBuyOrder, orderSubmitFragment.isInactiveChecked(), productSymbol,
						orderSubmitFragment.getQtyText(), orderSubmitFragment.isAoChecked() ? null : inputPrice, "",
						productInfo.getExchangeType(), orderSubmitFragment.isAoChecked() ? OrderKind.AUCTION_ORDER : OrderKind.PRICE_LIMIT,
						orderSubmitFragment.getValidity(), expiryDate, clientInfo,
						SpeedType.MOBILE_SPEED, false, orderSubmitFragment.isAhftChecked(), null);
			}
			
			
		} else {
			showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, messageBuffer.toString(), "");
		}
	}
	
	/**
	 * Validates the price on the form when the form exists, and stores the text in either case.
	 */
	public void setDefaultPrice(String price) {
		if(orderSubmitFragment != null) {
			orderSubmitFragment.validatePrice(price);
		}
		defaultPriceText = price;
	}

	/**
	 * Sends the final order when visibleAnimated is true. Otherwise it only clears the resend
	 * flag. A null client info from c_2.a closes the progress dialog and sends nothing.
	 */
	@Override
	public void setVisibleAnimated(boolean visibleAnimated, boolean changePriceAndResend) {
		resendGuard.set(false);
		
		if (visibleAnimated) {
			this.showProgressDialog(TimerManager.TimerDuration.ORDER_RESPONSE);
			String inputPrice = orderSubmitFragment.formatPrice(this, productInfo);
			DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(), "[confirmSubmitOrder] inputPrice = " + inputPrice, 6);
			
			ContractType contractType = ContractType.fromCode(productInfo.getContractCode());
			ProductType clientInfo = c_2.a(productInfo.getBrokerCode(), productInfo.getUnderlyingCode(), productInfo.getId(), productInfo.getId(), contractType);
			
			DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(), "[confirmSubmitOrder] clientInfo = " + clientInfo, 6);
			if(clientInfo == null) {
				dismissProgressDialog();
				return;
			}
			
			String expiryDate = null;
			try {
				if (productInfo.getExpiry() != null && TimeInForce.DATE.equals(orderSubmitFragment.getValidity())) {
					expiryDate = productInfo.getExpiry().substring(0, 8);
				} else {
					expiryDate = null;
				}
				DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[confirmSubmitOrder] expiryDate = " + expiryDate, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean changePriceOrderState = changePriceAndResend;
			
			// A plain order goes through requestNewOrder, which also carries the API host and
			// currency. A stop or trigger order goes through requestTriggerOrder, always as
			// PRICE_LIMIT, with the formatted trigger price and the form's stop/trigger type.
			if(!orderSubmitFragment.isStopOrTriggerChecked()) {
				app.api.response.RequestSender.getInstance().requestNewOrder(isBuyOrder, orderSubmitFragment.isInactiveChecked(), productSymbol,
						orderSubmitFragment.getQtyText(), orderSubmitFragment.isAoChecked() ? null : inputPrice, "",
						productInfo.getExchangeType(), orderSubmitFragment.isAoChecked() ? OrderKind.AUCTION_ORDER : OrderKind.PRICE_LIMIT,
						orderSubmitFragment.getValidity(), expiryDate, clientInfo,
						SpeedType.MOBILE_SPEED, changePriceOrderState, MarketState.getInstance().getApiHost(), productInfo.getCurrencyCode(), orderSubmitFragment.isAhftChecked(), defaultPriceText == null ? "0" : defaultPriceText);
				
			} else {
				String inputTriggerPrice = orderSubmitFragment.formatTriggerPrice(this, productInfo);
				DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(), "[confirmSubmitOrder] inputTriggerPrice = " + inputTriggerPrice, 6);
				app.api.response.RequestSender.getInstance().requestTriggerOrder(isBuyOrder, orderSubmitFragment.isInactiveChecked(), productSymbol,
						orderSubmitFragment.getQtyText(), inputPrice, "",
						productInfo.getExchangeType(), OrderKind.PRICE_LIMIT,
						orderSubmitFragment.getValidity(), expiryDate, clientInfo,
						SpeedType.MOBILE_SPEED, changePriceOrderState, productInfo.getCurrencyCode(), orderSubmitFragment.isAhftChecked(), null, orderSubmitFragment.getStopOrTriggerType(), null, inputTriggerPrice, null, null, null);
			}
		}
	}

	/**
	 * When selectable is false, the form price is filled with c_2.a's proposal from the bid, ask
	 * and last prices for the current side.
	 */
	@Override
	public void setSelectable(boolean selectable) {
		if (!selectable) {
			orderSubmitFragment.setPrice(productInfo, c_2.a(this, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), isBuyOrder), true);
		}
	}

	/**
	 * When expanded is true, the trigger price is filled with the same proposal that setSelectable
	 * uses for the price.
	 */
	@Override
	public void setExpanded(boolean expanded) {
		if(expanded) {
			orderSubmitFragment.setTriggerPrice(productInfo, c_2.a(this, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), isBuyOrder), true);
		}
	}

	/**
	 * Switches the form to the buy side, resets it and proposes a price. onOrderUpdate calls this
	 * on every depth push while buying, so nothing changes when the side is already buy and a
	 * price is entered, but an empty price is refilled.
	 */
	@Override
	public void onConnected2() {
		if (!isBuyOrder || orderSubmitFragment.getPriceText().isEmpty()) {
			isBuyOrder = true;
			orderSubmitFragment.resetForm();
			orderSubmitFragment.applyBuySellColors(isBuyOrder);
			DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(), "[onBuyClicked] bidPrice = " + bidAskQueueFragment.getBidPrice() + " | askPrice = " + bidAskQueueFragment.getAskPrice() + " | lastPrice = " + quoteDetailFragment.getLastPrice(), 6);
			orderSubmitFragment.setPrice(productInfo, c_2.a(this, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), isBuyOrder), true);
			updateOrderTypeEnabled();
		}
	}

	/**
	 * Mirror of onConnected2 for the sell side. It acts when the side is buy or when the price
	 * text is empty.
	 */
	@Override
	public void onDisconnected() {
		if (isBuyOrder || orderSubmitFragment.getPriceText().isEmpty()) {
			isBuyOrder = false;
			orderSubmitFragment.resetForm();
			orderSubmitFragment.applyBuySellColors(isBuyOrder);
			orderSubmitFragment.setPrice(productInfo, c_2.a(this, bidAskQueueFragment.getBidPrice(),
					bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), isBuyOrder), true);
			updateOrderTypeEnabled();
		}
	}

	/**
	 * When true, the screen is replaced by TodayOrderActivity.
	 */
	@Override
	public void onStatusChanged(boolean isOrderActive) {
		if (isOrderActive) {
			Intent intent = new Intent();
			intent.setClass(this, TodayOrderActivity.class);
			startActivity(intent);
			TradeActivity.this.finish();
			overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
		}
	}
	
	/**
	 * Needs both the search key and the symbol. When connected, it adds the app.cache listeners
	 * and subscribes to trade, quote and quote-list updates for the symbol. For any product not on
	 * the global exchange it also calls requestAmendOrder with the broker and contract codes.
	 */
	private void subscribeProductQuote() {
		if (productSearchKey != null && productSymbol != null) {
			if (quoteDetailFragment != null) {
				quoteDetailFragment.updateContract(productSearchKey, productSymbol);
			}

			if (ConnectionManager.getInstance().isConnected()) {
				String symbol = productSymbol;
				
				DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(), "[sendSingleProductQuoteReq] productSymbol = " + symbol, 3);
				
				EventDispatcher.getInstance().addPositionListener(this);
				EventDispatcher.getInstance().addOrderListener(this);
				EventDispatcher.getInstance().addAccountListener(this);
				
				ArrayList<String> symbols = new ArrayList<String>();
				if (symbol != null) { 
					symbols.add(symbol);
				}
				if (symbols.size() > 0) {
					RequestSender.getInstance().subscribeTradeList(symbols);
					RequestSender.getInstance().subscribe(symbols);
					RequestSender.getInstance().subscribeQuoteList(symbols);
				}
			}
			
			if(productInfo != null && productInfo.getExchangeType() != ExchangeType.GLOBAL_EXCHANGE) {
				app.api.response.RequestSender.getInstance().requestAmendOrder(productInfo.getExchangeType(),
						productInfo.getBrokerCode(), productInfo.getContractCode(), false);
			}
		}
	}
	
	/**
	 * The AHFT option is always off for the global exchange. Flags longer than 16 characters
	 * enable it unless index 15 is '1', and shorter flags enable it. Example: a 17-character flag
	 * string with '1' at index 15 disables it, while a 16-character string enables it whatever it
	 * holds.
	 */
	private void updateOrderTypeEnabled() {
		String flags = productInfo.getFlags();
		if (productInfo.getExchangeType() == ExchangeType.GLOBAL_EXCHANGE) {
			orderSubmitFragment.setAhftEnabled(false);
		} else if (flags.length() > 16) {
			orderSubmitFragment.setAhftEnabled(flags.charAt(15) != '1');
		} else {
			orderSubmitFragment.setAhftEnabled(true);
		}
	}

	@Override
	public void onDataChanged() {
		DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
				"[onRecvExchangeStateUpdate]", 3);
		
		// Posted because the cache calls back off the UI thread. The exchange state is looked up
		// by the product's ATS code.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (productInfo != null) {
					quoteDetailFragment.updateExchangeState(MarketDataCache.getInstance().getEntry(productInfo.getAtsCode()));
				}
			}
		});
	}

	/**
	 * Depth push. A message-bearing push shows its server messages. A push for this product
	 * updates the queues, re-applies the current side to the form, records that depth has arrived
	 * and refreshes the estimate once price data has also arrived.
	 */
	@Override
	public void onOrderUpdate(final BidAskHandler quote) {
		DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
				"[onRecvSymbolPriceDepthPush] Product Symbol = " + quote.getSymbol(),
				3);
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(!quote.isInMessage()) {
					if(quote != null && productInfo != null &&
							productInfo.getId().equals(quote.getSymbol())) {

						bidAskQueueFragment.updateQueues(quote.getBidQuotes(), quote.getAskQuotes(), productInfo);
						if (isBuyOrder) {
							onConnected2();
						} else {
							onDisconnected();
						}
						hasDepthInfo = true;
						if(hasPriceInfo) {
							refreshPositionQuote();
						}
						
						lastUpdateView.setText(ServerClock.getInstance().currentTime());
					}
				} else {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, quote.getErrorNumbers());
				}
			}
		});
	}
	
	/**
	 * Price push. A message-bearing push shows its server messages. A push for this product stores
	 * getLastPrice in lastPriceTime, updates the quote panel and refreshes the estimate once depth
	 * has also arrived.
	 */
	@Override
	public void onPositionUpdate(final SummaryHandler summary) {
		DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
				"[onRecvSymbolPriceInfoPricePush] Product Symbol = " + summary.getSymbol(),
				3);
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(!summary.isInMessage()) {
					if(productInfo != null && productInfo.getId().equals(summary.getSymbol())) {
						lastPriceTime = summary.getLastPrice();
						
						quoteDetailFragment.updateProduct(summary, productInfo);
						hasPriceInfo = true;
						if(hasDepthInfo) {
							refreshPositionQuote();
						}
						
						lastUpdateView.setText(ServerClock.getInstance().currentTime());
					}
				} else {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, summary.getErrorNumbers());
				}
			}
		});
	}

	/**
	 * Resends the order with changePriceAndResend set to true. If the flag is already claimed, the
	 * call is dropped.
	 */
	@Override
	public void onRefresh() {
		if (resendGuard.compareAndSet(false, true)) {
			DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
					"[resendOrderWithWarning]",
					6);
			
			setVisibleAnimated(true, true);
		}
	}

	/**
	 * A position update signal rebuilds position data on the UI thread.
	 */
	@Override
	public void onUpdate() {
		DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
				"[onRecvPositionUpdateSignal]",
				3);
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				redirectToLogin();
			}
		});
	}

	/**
	 * With no position, or a reference price that is null or truncates to zero (for example 0.4),
	 * the calculator is reset and the P&L is cleared. Otherwise the estimate is recomputed only
	 * when the stored action quote is for this symbol. Any exception leaves the display as it was.
	 */
	private void refreshPositionQuote() {
		DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
				"[refreshPositionQuoteInfo] " + "currPositionSummary = " + currentPositionSummary, 3);
		
		try {
			if (currentPositionSummary == null || positionSummaryHolder.getReferencePrice() == null || positionSummaryHolder.getReferencePrice().intValue() == 0) {
				positionSummaryHolder.reset();
				buySellFragment.clearPnl();
			} else {
				if (symbolQuote != null && symbolQuote.getSymbol().equals(productSymbol)) {
					if (symbolQuote.getBidPremium() != null) {
						positionSummaryHolder.setCurrencyCode(symbolQuote.getBidPremium());
					} 
					if (symbolQuote.getAskPremium() != null) {
						positionSummaryHolder.setExchangeCode(symbolQuote.getAskPremium());
					}

					positionSummaryHolder.calculateEstimatedValue(currentPositionSummary);
					buySellFragment.updatePositionQuoteInfo(positionSummaryHolder.getEstimatedValue());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keypad results are routed by view id. Price and trigger price are accepted when the form's
	 * setter returns true. Quantity must parse as a positive int, so "", "0", "2.5", "abc" and
	 * values beyond int range are all rejected with an alert.
	 */
	@Override
	public void onInputChanged(int vid, String input) {
		if (vid == R.id.et_price) {
			if (orderSubmitFragment.setPrice(productInfo, input, false)) {
				orderSubmitFragment.dismissKeyboard();
			} else {
				showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
			}
		} else if (vid == R.id.et_qty) {
			boolean isValidQty;
			try {
				isValidQty = !input.isEmpty() && Integer.parseInt(input) > 0;
			} catch (NumberFormatException e) {
				isValidQty = false;
			}
			if (isValidQty) {
				orderSubmitFragment.setQty(input);
				orderSubmitFragment.dismissKeyboard();
			} else {
				showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
			}
		} else if (vid == R.id.et_touch_price) {
			if (orderSubmitFragment.setTriggerPrice(productInfo, input, false)) {
				orderSubmitFragment.dismissKeyboard();
			} else {
				showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
			}
		}
	}

	/**
	 * Increases the form quantity by one after truncating any fraction, with no upper bound.
	 * Example: "2.9" truncates to 2 and becomes "3".
	 */
	@Override
	public void dismiss2() {
		String text = orderSubmitFragment.getQtyText();
		if (text != null) {
			BigDecimal price = NumberFormatter.parseDecimal(text);
			if (price != null) {
				int value = price.intValue();
				value++;
				orderSubmitFragment.setQty(String.valueOf(value));
			}
		}
	}
	
	/**
	 * Rebuilds position data from the index for every tradable type. After each merge the whole
	 * accumulated map is scanned again, and each entry matching productSymbol becomes the current
	 * position, so the last match wins. A reference price that truncates to zero resets the
	 * calculator and clears the static position display. productSymbol must be non-null whenever
	 * any index has entries.
	 */
	public void redirectToLogin() {
		positionsByAccount.clear();
		currentPositionSummary = null;
		for (int i = 0; i < tradableProductTypes.length; i++) {
			TreeMap<String, TreeMap<String, OrderParams>> treeMap = ExchangeProductIndex.buildIndex(tradableProductTypes[i]);
			if (treeMap != null) {
				positionsByAccount.putAll(treeMap);
				
				Iterator<TreeMap<String, OrderParams>> accountSetIterator = positionsByAccount.values().iterator();
				while (accountSetIterator.hasNext()) {
					TreeMap<String, OrderParams> accountMap = accountSetIterator.next();
					Iterator<OrderParams> orderSetIterator = accountMap.values().iterator();
					while (orderSetIterator.hasNext()) {
						OrderParams orderSummary = orderSetIterator.next();
						if (productSymbol.equals(orderSummary.getSymbol())) {
							DebugLog.getInstance().logWarning(TradeActivity.class.getSimpleName(),
									"[retrievePositionInfo] Target Position is Found!",
									3);
							currentPositionSummary = orderSummary;
							
							positionSummaryHolder.setProduct(productInfo);
							positionSummaryHolder.calculateReferencePrice(currentPositionSummary.getAccount(), currentPositionSummary.getPrice(), currentPositionSummary.getStatus());
							if (positionSummaryHolder.getReferencePrice().intValue() != 0) {
								positionSummaryHolder.calculateChangeRatio(currentPositionSummary.getTimeInForce(), currentPositionSummary.getNote());
								positionSummaryHolder.calculateRatioPairA(currentPositionSummary.getAccount(), currentPositionSummary.getExpiry());
								buySellFragment.updatePositionStaticInfo(productInfo, positionSummaryHolder.getReferencePrice(), positionSummaryHolder.getChangeRatio());
							} else {
								positionSummaryHolder.reset();
								buySellFragment.clearPosition();
							}
						}
					}
				}
			}
		}
		
		// No matching entry clears both the position and the P&L display.
		if (currentPositionSummary == null) {
			positionSummaryHolder.reset();
			buySellFragment.clearPosition();
			buySellFragment.clearPnl();
		}
		
		lastUpdateView.setText(ServerClock.getInstance().currentTime());
	}

	/**
	 * The margin reply closes the progress dialog. With no dialog yet, a confirmation dialog is
	 * built and shown. A dialog that is still showing is updated, and one that exists but is
	 * hidden is left alone. Cover call is offered only for sell orders without stop/trigger and
	 * when isTradingAllowed passes.
	 */
	@Override
	public void onClientMargin(final ClientMarginHandler handler) {
		final TradeActivity activity = this;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					dismissProgressDialog();

					if (pricePopup == null) {
						pricePopup = new OrderConfirmationDialog2((BaseActivity) activity, (ViewStateListener) activity,
								productInfo);
						pricePopup.setOrder(productSymbol, quoteDetailFragment.getContractName(), orderSubmitFragment, isBuyOrder,
								handler.getClientMargin());
						pricePopup.setOnDismissListener(TradeActivity.this);
						pricePopup.setCoverCallEnabled(isTradingAllowed() && isBuyOrder == false && !orderSubmitFragment.isStopOrTriggerChecked());
						pricePopup.show();
					} else {
						if (pricePopup.isShowing()) {
							pricePopup.setCoverCallEnabled(isTradingAllowed() && isBuyOrder == false && !orderSubmitFragment.isStopOrTriggerChecked());
							pricePopup.setOrder(productSymbol, quoteDetailFragment.getContractName(), orderSubmitFragment, isBuyOrder,
									handler.getClientMargin());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Errors are shown as server messages. Otherwise a non-null available quantity is stored,
	 * validated on the form and passed to an open confirmation dialog.
	 */
	@Override
	public void onPosition(final PositionHandler handler) {
		if (handler.hasErrors()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
				}
			});
		} else {
			if (handler.getAvailableQty() != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						latestOrderPrice = handler.getAvailableQty();
						orderSubmitFragment.validatePrice(latestOrderPrice);
						
						if (pricePopup != null) {
							pricePopup.setAvailableQty(latestOrderPrice);
						}
					}
				});
			}
		}
	}

	/**
	 * Skipped for fixed contract sizes. A numeric size is shown as a whole number, so "100.0"
	 * becomes "100". A non-numeric size is passed through unchanged.
	 */
	@Override
	public void onContractSize(final ContractSizeHandler handler) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.hasErrors()) {
					if (productInfo != null && productInfo.getContractCode() != null && !productInfo.isContractSizeFixed()) {
						String contractSize = null;
						try {
							contractSize = String.valueOf(Double.valueOf(handler.getContractSize()).intValue());
						} catch (Exception e) {
							e.printStackTrace();
							contractSize = handler.getContractSize();
						}
						
						orderSubmitFragment.updateContractSize(contractSize);
						quoteDetailFragment.setContractSize(contractSize);
					}
				} else {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
				}
			}
		});
	}

	/**
	 * Stores the action quote for this product and refreshes the estimate once depth has arrived.
	 * A message-bearing handler shows its server messages instead.
	 */
	@Override
	public void onAccountUpdate(final ActionQuoteHandler handler) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					if (!handler.isInMessage()) {
						if (productInfo != null && productInfo.getId().equals(handler.getSymbol())) {
							symbolQuote = handler;
							
							if(hasDepthInfo) {
								refreshPositionQuote();
							}
						}
					} else {
						showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorNumbers());
					}
				}
			}
		});
	}

	/**
	 * Called with the text entered in the QuoteInputDialog, which is sent with the product's
	 * exchange and id. The progress dialog opened here is closed by the result callbacks.
	 */
	@Override
	public void onInput(String command) {
		showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);
		
		app.api.response.RequestSender.getInstance().sendQuoteRequest(productInfo.getExchangeType(), 
				productInfo.getId(), command, SpeedType.MOBILE_SPEED, MarketState.getInstance().getClientVersion());
	}

	/**
	 * Closes the progress dialog and shows any error codes from the result.
	 */
	@Override
	public void onResultCheck(final ResultCheckHandler handler) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				if (handler.hasErrors()) {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
				}
			}
		});
	}

	/**
	 * Closes the progress dialog and hands the order number, status, errors and results to
	 * OrderResponseDialogManager, with this activity as both view-state and status listener.
	 */
	@Override
	public void onOrderReturnStatus(final OrderReturnStatusParser handler, final boolean isOrderSummaryEnabled) {
		final ViewStateListener vsl = this;
		final StatusListener sl = this;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				OrderResponseDialogManager.getInstance().handleOrderResponse(handler.getOrderNo(), handler.getStatus(), handler.getErrorCodes(),
						handler.getResults(), handler.hasErrors(), (BaseActivity) vsl, (StatusListener) sl, true);
			}
		});
	}
}

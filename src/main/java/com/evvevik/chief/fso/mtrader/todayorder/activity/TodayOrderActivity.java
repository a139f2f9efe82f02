/*
 * Shows the current session's orders in a list fragment, filtered into all, outstanding or
 * partial-or-fill views and sorted by time or by status. Orders come from the DataManager map. A
 * full reload clears and rebuilds two lists of order numbers, while each single-order update
 * re-files just that order; updateDisplayedOrders then turns the chosen number list back into
 * records, sorts them and hands them to the fragment. Tapping a row requests the amendment and
 * execution lists, and the detail dialog opens only when both have arrived. Cancel, amend,
 * activate and status-change actions send requests through RequestSender, and the server's reply
 * is shown through OrderResponseDialogManager.
 */
package com.evvevik.chief.fso.mtrader.todayorder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import app.util.ClassInfoFormatter;
import app.time.ServerClock;
import app.api.response.DataManager;
import app.api.response.EventDispatcher;
import app.api.response.RequestSender;
import app.market.cache.MarketState;
import app.trade.protocol.code.AmendType;
import app.trade.protocol.code.OrderChangeType;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TriggerType;
import app.market.feed.xml.AmendOrderStatusParser;
import app.market.feed.xml.FillListHandler;
import app.market.feed.xml.OrderListHandler2;
import app.market.feed.xml.OrderStatusParser;
import app.listener2.OrderSummaryListener;
import app.listener2.FillListListener;
import app.listener2.AmendOrderStatusListener;
import app.listener2.OrderStatusListener;
import app.margin.AccountInfo2;
import app.margin.EmptyBean;
import app.margin.OrderRecord;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.comparators.QuoteTimeComparator;
import com.evvevik.chief.fso.mtrader.comparators.RankQuoteComparator;
import com.evvevik.chief.fso.mtrader.dialog.ActivateOrderDialog;
import com.evvevik.chief.fso.mtrader.dialog.CancelOrderDialog;
import com.evvevik.chief.fso.mtrader.dialog.OrderDetailDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog.ServerResponseAction;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager.TimerDuration;
import com.evvevik.chief.fso.mtrader.listeners.OrderListener;
import com.evvevik.chief.fso.mtrader.listeners.StatusListener;
import com.evvevik.chief.fso.mtrader.util.OrderResponseDialogManager;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.orderamend.activity.OrderAmendActivity;
import com.evvevik.chief.fso.mtrader.todayorder.fragment.RecordListFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TodayOrderActivity extends BaseActivity
implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, StatusListener,
		   OrderListener, DataManager.AccountListener, OrderSummaryListener, FillListListener,
		   AmendOrderStatusListener, OrderStatusListener, DataManager.Refreshable {

	private Button btnBack            = null;

	private AutoResizeTextView tvUserId        = null;
	private AutoResizeTextView tvPageTitle     = null;
	private TextView tvLastUpdateLabel = null;
	private TextView tvLastUpdate      = null;

	/**
	 * Created and committed once in initViews to add the list fragment, then set to null in
	 * pauseServices.
	 */
	private FragmentTransaction fragmentTransaction         = null;
	private RecordListFragment orderStatusListFragment      = null;

	private ToggleButton tgbtnFilterOutstanding    = null;
	private ToggleButton tgbtnFilterPartialOrFill  = null;
	private ToggleButton tgbtnFilterAll            = null;
	private ToggleButton tgbtnSortByTime           = null;
	private ToggleButton tgbtnSortByOrderStatus    = null;
	private ToggleButton btnRefresh                = null;

	private TriangleView exchangeArrow   = null;
	private TriangleView productCodeArrow   = null;

	/**
	 * Keyed by order number, so the number lists can be turned back into records. The reference is
	 * replaced from DataManager on every full reload and on every single-order update.
	 */
	private HashMap<String, OrderRecord> orderMap = null;

	/**
	 * Order numbers only, each held at most once because of the contains checks in
	 * sortIntoOrderLists.
	 */
	private ArrayList<String> outstandingOrderNums   = null;
	private ArrayList<String> partialOrFillOrderNums = null;
	/**
	 * One list that is reused: each rebuild clears it, refills it and passes it to the fragment.
	 */
	private ArrayList<OrderRecord> displayedOrders   = null;

	/**
	 * Which filter is showing: 2001 is all, 2002 outstanding and 2003 partial-or-fill. A filter
	 * tap rebuilds the list only when the stored value differs. It starts at 0 and is set to -1
	 * before a reconnection, so the next tap on any filter always rebuilds.
	 */
	private int filterType;

	private OrderDetailDialog orderDetailDialog = null;

	// For order amendment
	private CancelOrderDialog amendDialog = null;
	/**
	 * The dialog fields are non-null only while that dialog is showing; onDismiss sets them back
	 * to null. The creating callbacks check for null first, so a second tap does not open a second
	 * copy.
	 */
	private ActivateOrderDialog cancelDialog = null;

	// For order sorting
	private QuoteTimeComparator exchangeComparator = null;
	/**
	 * Built in onCreate with mode 0. Their mode is set from the matching arrow's direction just
	 * before each sort.
	 */
	private RankQuoteComparator productCodeComparator  = null;

	// For order details
	private OrderRecord selectedOrder 					   = null;
	/**
	 * Filled by the execution-list and amendment-list responses for selectedOrder.
	 */
	private ArrayList<AccountInfo2> orderExecutionList = null;
	private ArrayList<EmptyBean> orderAmendmentList    = null;
	/**
	 * Both are reset in onItemClick. Each response handler sets its own flag and checks the
	 * other's, so the detail dialog is built only after both lists have arrived, in either order.
	 */
	private boolean amendmentListReceived              = false;
	private boolean executionListReceived              = false;
	
	/**
	 * Rebuilds the displayed list from the filter button that is checked now, not from filterType.
	 * When no filter button is checked, all orders are shown.
	 */
	private void redirectToLogin() {
		if (tgbtnFilterOutstanding.isChecked()) {
			updateDisplayedOrders(outstandingOrderNums);
		} else if (tgbtnFilterPartialOrFill.isChecked()) {
			updateDisplayedOrders(partialOrFillOrderNums);
		} else {
			updateDisplayedOrders(null);
		}
	}
	/**
	 * Does a full reload after a 1200 ms delay, with the progress dialog showing until the reload
	 * ends. The delayed work runs on uiHandler, the same handler the other list updates are posted
	 * to.
	 */
	private void requestNewSession() {
		showProgressDialog(null);
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				orderMap = DataManager.getInstance().getOrders();
				HashMap<String, OrderRecord> orders = orderMap;

				// Both lists are cleared first because sortIntoOrderLists only files or removes
				// the order it is given. Without this, an order that has left the map would keep
				// its number in a list.
				outstandingOrderNums.clear();
				partialOrFillOrderNums.clear();

				if ((orders != null) && (orders.size() > 0)) {
					for (OrderRecord order: orderMap.values()) {
						sortIntoOrderLists(order);
					}
				}

				redirectToLogin();

				tvLastUpdate.setText(ServerClock.getInstance().formatTime(DataManager.getInstance().getLastSyncTime()));

				dismissProgressDialog();
			}
		}, 1200);
	}

	@Override
	public void resume() {
		super.resume();

		if (tgbtnFilterOutstanding.isChecked()) {
			tgbtnFilterOutstanding.performClick();
		} else if (tgbtnFilterPartialOrFill.isChecked()) {
			tgbtnFilterPartialOrFill.performClick();
		}
		else {
			tgbtnFilterAll.performClick();
		}

		dismissServerConnectionDialog();
	}


	@Override
	protected void onResumeSession() {
		super.onResumeSession();

		tgbtnFilterAll.setChecked(true);
		tgbtnFilterOutstanding.setChecked(false);
		tgbtnFilterPartialOrFill.setChecked(false);

		requestNewSession();
	}

	@Override
	public void refresh() {
		requestNewSession();
	}

	

	@Override
	public void initViews() {
		setContentView(R.layout.activity_today_order);

		// init collection
		outstandingOrderNums   = new ArrayList<String>();
		partialOrFillOrderNums = new ArrayList<String>();
		displayedOrders        = new ArrayList<OrderRecord>();

		// action bar
		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_action_bar_back);
		btnBack.setVisibility(View.GONE);

		tvUserId = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		tvUserId.setVisibility(View.INVISIBLE);

		tvPageTitle = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
		tvLastUpdateLabel = (TextView) findViewById(R.id.tv_label_last_update);
		tvLastUpdate      = (TextView) findViewById(R.id.tv_last_update);

		// order status list fragment
		orderStatusListFragment = new RecordListFragment(this);

		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.layout_order_status_list_frame, orderStatusListFragment, "FragmentConstant.TAG_ORDER_STATUS_LIST");
		fragmentTransaction.commit();

		tgbtnFilterOutstanding = (ToggleButton) findViewById(R.id.tgbtn_filter_outstanding);
		tgbtnFilterOutstanding.setOnClickListener(this);

		tgbtnFilterPartialOrFill = (ToggleButton) findViewById(R.id.tgbtn_filter_partial_or_fill);
		tgbtnFilterPartialOrFill.setOnClickListener(this);

		tgbtnFilterAll = (ToggleButton) findViewById(R.id.tgbtn_filter_all);
		tgbtnFilterAll.setOnClickListener(this);

		tgbtnSortByTime = (ToggleButton) findViewById(R.id.tgbtn_sort_by_time);
		// Sorting by time is the default, which is why the exchange arrow below starts white and
		// the product-code arrow starts black.
		tgbtnSortByTime.setChecked(true);
		tgbtnSortByTime.setOnClickListener(this);

		tgbtnSortByOrderStatus = (ToggleButton) findViewById(R.id.tgbtn_sort_by_order_status);
		tgbtnSortByOrderStatus.setChecked(false);
		tgbtnSortByOrderStatus.setOnClickListener(this);

		btnRefresh = (ToggleButton) findViewById(R.id.btn_action_bar_refresh);
		btnRefresh.setOnClickListener(this);

		// Arrows
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int width  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		exchangeArrow = (TriangleView) findViewById(R.id.layout_btn_sort_by_exchange).findViewById(R.id.v_down_arrow1);
		exchangeArrow.setSize(width, height);
		exchangeArrow.setColor(Color.WHITE);
		exchangeArrow.setDirection((byte) 1);

		productCodeArrow = (TriangleView) findViewById(R.id.layout_btn_sort_by_product_code).findViewById(R.id.v_down_arrow2);
		productCodeArrow.setSize(width, height);
		productCodeArrow.setColor(Color.BLACK);
		productCodeArrow.setDirection((byte) 1);
	}

	@Override
	protected void prepareServerReconnection() {
		super.prepareServerReconnection();

		filterType = -1;
	}

	@Override
	public void registerListeners() {
		DataManager.getInstance().addAccountListener(this);
		EventDispatcher.getInstance().addConnectionListener(this);
		EventDispatcher.getInstance().addHeartbeatListener(this);
	}

	@Override
	public void pauseServices() {
		fragmentTransaction = null;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view.equals(tgbtnFilterOutstanding)) {
			tgbtnFilterOutstanding.setChecked(true);
			tgbtnFilterPartialOrFill.setChecked(false);
			tgbtnFilterAll.setChecked(false);

			// Example: with filterType 2001 (all), a tap on Outstanding sets it to 2002 and shows
			// outstandingOrderNums. A second tap on Outstanding only re-checks the button and
			// leaves the list as it is.
			if (filterType != 2002) {
				filterType = 2002;

				updateDisplayedOrders(outstandingOrderNums);
			}
		} else if (view.equals(tgbtnFilterPartialOrFill)) {
			tgbtnFilterOutstanding.setChecked(false);
			tgbtnFilterPartialOrFill.setChecked(true);
			tgbtnFilterAll.setChecked(false);

			if (filterType != 2003) {
				filterType = 2003;

				updateDisplayedOrders(partialOrFillOrderNums);
			}
		} else if (view.equals(tgbtnFilterAll)) {
			tgbtnFilterOutstanding.setChecked(false);
			tgbtnFilterPartialOrFill.setChecked(false);
			tgbtnFilterAll.setChecked(true);

			if (filterType != 2001) {
				filterType = 2001;

				updateDisplayedOrders(null);
			}
		} else if (view.equals(tgbtnSortByTime)) {
			tgbtnSortByTime.setChecked(true);
			tgbtnSortByOrderStatus.setChecked(false);

			exchangeArrow.setColor(Color.WHITE);
			productCodeArrow.setColor(Color.BLACK);

			productCodeArrow.setDirection(productCodeArrow.getDirection());
			if (1 == exchangeArrow.getDirection()) {
				exchangeArrow.setDirection((byte) 0);
			} else {
				exchangeArrow.setDirection((byte) 1);
			}

			redirectToLogin();
		} else if (view.equals(tgbtnSortByOrderStatus)) {
			tgbtnSortByTime.setChecked(false);
			tgbtnSortByOrderStatus.setChecked(true);

			exchangeArrow.setColor(Color.BLACK);
			exchangeArrow.setDirection(exchangeArrow.getDirection());
			productCodeArrow.setColor(Color.WHITE);

			if (1 == productCodeArrow.getDirection()) {
				productCodeArrow.setDirection((byte) 0);
			} else {
				productCodeArrow.setDirection((byte) 1);
			}

			redirectToLogin();
		} else if (view.equals(btnRefresh)) {
			// Only asks DataManager to check for updates. Any new data comes back through the
			// refresh or order-update callbacks.
			DataManager.getInstance().requestUpdateCheck();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registeredActivities.add(TodayOrderActivity.class);

		exchangeComparator = new QuoteTimeComparator(0);
		productCodeComparator  = new RankQuoteComparator(0);
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (dialog.equals(orderDetailDialog)) {
			orderDetailDialog = null;
		} else if (dialog.equals(amendDialog)) {
			amendDialog = null;
		} else if (dialog.equals(cancelDialog)) {
			cancelDialog = null;
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), "[onItemClick] pos=" + position, Log.ERROR);

		selectedOrder = (OrderRecord) (parent.getAdapter()).getItem(position);
		// Clearing both flags here stops lists received for an earlier row from counting as ready
		// for this one.
		executionListReceived = false;
		amendmentListReceived = false;

		showProgressDialog(TimerDuration.DEFAULT_SHORT);

		// The session listener is added before the amendment request and the alert listener next
		// to the execution request. onOrderSummary and onFillList each remove their own listener
		// when the reply comes.
		EventDispatcher.getInstance().addSessionListener(this);
		RequestSender.getInstance().requestAmendmentList(selectedOrder.getOrderNum(), true);
		EventDispatcher.getInstance().addAlertListener(this);

		DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[onItemClick] selectedOrder.getOrderNum() =").append(selectedOrder.getOrderNum()).toString(), Log.ERROR);
		RequestSender.getInstance().requestExecutionList(selectedOrder.getOrderNum(), true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showInfoDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void stopServices() {
		outstandingOrderNums.clear();
		partialOrFillOrderNums.clear();
	}

	@Override
	public void unregisterListeners() {
		DataManager.getInstance().removeAccountListener(this);
		EventDispatcher.getInstance().removeAlertListener(this);
		EventDispatcher.getInstance().removeSessionListener(this);
		EventDispatcher.getInstance().removeConnectionListener(this);
		EventDispatcher.getInstance().removeHeartbeatListener(this);
	}

	@Override
	public void loadSessionState() {
		tvPageTitle.setTextAndResize(getString(R.string.menu_today_order));

		tvLastUpdateLabel.setText(getString(R.string.last_updat_label));
	}

	/**
	 * A null argument means show every order in the map. Otherwise each number is looked up in
	 * orderMap.
	 */
	private synchronized void updateDisplayedOrders(ArrayList<String> filterOutstanding) {
		displayedOrders.clear();

		if (filterOutstanding != null) {
			int filterSize = filterOutstanding.size();

			for (int i=0; i < filterSize; i++) {
				// A number whose order is no longer in the map is skipped, so the list can hold
				// fewer rows than there are numbers.
				OrderRecord order = orderMap.get(filterOutstanding.get(i));

				if (order != null) {
					displayedOrders.add(order);
				}
			}
		} else {
			displayedOrders.addAll(orderMap.values());
		}

		// The sort is done only for a non-empty list, and it uses the comparator of whichever sort
		// button is checked. If neither is checked, the rows stay in the order they were gathered
		// in.
		if (displayedOrders.size() > 0) {
			if (tgbtnSortByTime.isChecked()) {
				exchangeComparator.setMode(exchangeArrow.getDirection());
				Collections.sort(displayedOrders, exchangeComparator);
			} else if (tgbtnSortByOrderStatus.isChecked()) {
				productCodeComparator.setMode(productCodeArrow.getDirection());
				Collections.sort(displayedOrders, productCodeComparator);
			}
		}
		
		orderStatusListFragment.showRecords(displayedOrders);
	}

	@Override
	public void onOrderUpdated(OrderRecord orderRecord, TradeRecord tradeRecord) {
		showProgressDialog(TimerDuration.ORDER_RESPONSE);

		if (! StopTriggerUtil.isTriggerOrderStatus(orderRecord.getOrderStatus())) {
			RequestSender.getInstance().cancelOrder(orderRecord.getOrderNum(), orderRecord.getAccountId(), orderRecord.getExchange(), SpeedType.MOBILE_SPEED);
		} else {
			RequestSender.getInstance().cancelTriggerOrder(orderRecord.getOrderNum(), orderRecord.getAccountId(), orderRecord.getExchange(), SpeedType.MOBILE_SPEED);
		}
	}

	/**
	 * Sorts one order into the outstanding and partial-or-fill number lists. An order can be in
	 * both lists. When only one test holds, the order is also removed from the other list. When
	 * neither holds, the order is removed from both lists.
	 */
	private synchronized void sortIntoOrderLists(OrderRecord order) {
		String orderNum = order.getOrderNum();

		OrderStatus orderStatus = order.getOrderStatus();

		// An order is outstanding when its status is neither in CLOSED_STATUSES nor one of the
		// three executed or filled statuses listed here.
		boolean isOutstandingOrder =
			(! OrderStatusDisplay.CLOSED_STATUSES.contains(orderStatus)) &&
			(! (OrderStatus.FULLY_EXECUTED.equals(orderStatus))) &&
			(! (OrderStatus.MULTI_FILLED.equals(orderStatus))) &&
			(! (OrderStatus.MULTI_PRICE.equals(orderStatus)));

		BigDecimal qty = null;
		String qtyStr  = order.getPriceDifference();

		// The value from getPriceDifference is read as the filled amount. If it is null or not a
		// number, parsing fails and qty stays null, so the QUEUED_ORDER case below is false.
		try {
			qty = new BigDecimal(qtyStr);
		} catch (Exception e) {

		}

		// Example: QUEUED_ORDER with the value "5" gives 5 > 0, so the order counts as
		// partial-or-fill. With "0.5" the intValue is 0, so it does not count.
		boolean isPartialOrFillOrder =
			(OrderStatusDisplay.PARTIALLY_OR_FILLED_STATUSES.contains(orderStatus)) ||
			((OrderStatus.QUEUED_ORDER.equals(orderStatus)) &&
			 (qty != null) &&
			 (qty.intValue() > 0));

		if (isOutstandingOrder && isPartialOrFillOrder) {
			// outstanding including partial fill
			if (! outstandingOrderNums.contains(orderNum)) {
				outstandingOrderNums.add(orderNum);
			}

			if (! partialOrFillOrderNums.contains(orderNum)) {
				partialOrFillOrderNums.add(orderNum);
			}
		} else if (isOutstandingOrder) {
			if (! outstandingOrderNums.contains(orderNum)) {
				outstandingOrderNums.add(orderNum);
			}

			if (partialOrFillOrderNums.contains(orderNum)) {
				partialOrFillOrderNums.remove(orderNum);
			}
		} else if (isPartialOrFillOrder) {
			if (! partialOrFillOrderNums.contains(orderNum)) {
				partialOrFillOrderNums.add(orderNum);
			}

			if (outstandingOrderNums.contains(orderNum)) {
				outstandingOrderNums.remove(orderNum);
			}
		} else {
			// Neither test holds, so the number is removed from both lists. List.remove with a
			// value that is not in the list changes nothing.
			outstandingOrderNums.remove(orderNum);
			partialOrFillOrderNums.remove(orderNum);
		}
	}

	@Override
	public void onAmendOrderStatus(final AmendOrderStatusParser cancelResult, boolean isTriggerOrder) {
		DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), "[onRecvCancelOrderResponse]", Log.DEBUG);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();

				OrderResponseDialogManager.getInstance().handleOrderResponse(cancelResult.getOrderNo(),
																			 cancelResult.getStatus(),
																			 cancelResult.getErrorCodes(),
																			 cancelResult.getResults(),
																			 cancelResult.hasErrors(),
																			 TodayOrderActivity.this,
																			 TodayOrderActivity.this,
																			 false);
			}
		});
	}

	@Override
	public void onOrderStatus(final OrderStatusParser amendResult, boolean isTriggerOrder) {
		DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), "[onRecvAmendOrderResponse]", Log.DEBUG);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();

				OrderResponseDialogManager.getInstance().handleOrderResponse(amendResult.getOrderNo(),
																			 amendResult.getStatus(),
																			 amendResult.getErrorCodes(),
																			 amendResult.getResults(),
																			 amendResult.hasErrors(),
																			 TodayOrderActivity.this,
																			 TodayOrderActivity.this,
																			 false);
			}
		});
	}

	@Override
	public void onOrderAddedWithFlag(OrderRecord orderBookRecord, TradeRecord quoteRecord, boolean isTriggerOrder) {
		if (quoteRecord != null) {
			if (cancelDialog == null) {
				cancelDialog = new ActivateOrderDialog(this, this, this);
				cancelDialog.setOrder(orderBookRecord, quoteRecord);
				cancelDialog.setOnDismissListener(this);
				cancelDialog.show();
			}
		} else {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
		}
	}

	/**
	 * Opens OrderAmendActivity with the order's fields and closes this screen. This class is added
	 * to registeredActivities before the path is passed along.
	 */
	@Override
	public void onOrderAdded(OrderRecord orderBookRecord, TradeRecord quoteRecord) {

		if (quoteRecord != null) {
			// Only the symbol, as the search key, and the order's fields go to the amend screen,
			// through intent extras. The class is added to registeredActivities before the list is
			// put into the intent, so the list that is sent includes this screen.
			String productKey = orderBookRecord.getSymbol();
			registeredActivities.add(TodayOrderActivity.class);

			DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("alClassPath = ").append(registeredActivities.toString()).toString(), Log.ERROR);

			Intent intent = new Intent();
			intent.setClass(this, OrderAmendActivity.class);

			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productKey);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", orderBookRecord.isBuyOrder());
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_TRIGGER_ORDER", StopTriggerUtil.isTriggerOrderStatus(orderBookRecord.getOrderStatus()));
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_NO", orderBookRecord.getOrderNum());
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_TYPE", orderBookRecord.getOrderType());
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_VALIDITY", orderBookRecord.getValidity());
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_PRICE", orderBookRecord.getPrice());
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_QTY", orderBookRecord.getQty());
			
			TriggerType triggerType = orderBookRecord.getTriggerType();
			String accountNum = orderBookRecord.getConditionValue();
			boolean isBuyOrder = orderBookRecord.isBuyOrder();
			// The trigger type and the order's condition value are formatted into one condition
			// code. If the formatter returns "-", an empty string is sent instead.
			String conditionCode = StopTriggerUtil.formatCondition(triggerType, accountNum);
			
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_CONDITION_CODE", "-".equals(conditionCode) ? "" : conditionCode);
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_IS_AHFT", orderBookRecord.isAhft());
			intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_IS_INACTIVE", OrderStatusDisplay.isInactive(orderBookRecord.getOrderStatus()));
			
			// finish is called straight after starting the amend screen, so this screen is closed
			// rather than kept underneath. The flip animation replaces the default transition.
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
		} else {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
		}
	}

	@Override
	public void onOrderRemovedWithFlag(OrderRecord orderBookRecord, TradeRecord quoteRecord, boolean isInactive) {
		showProgressDialog(TimerDuration.ORDER_RESPONSE);

		if (! StopTriggerUtil.isTriggerOrderStatus(orderBookRecord.getOrderStatus())) {
			// A non-trigger order goes through requestOrderAmendment, with the new status
			// INACTIVE_ORDER or NEW_ORDER.
			RequestSender.getInstance().requestOrderAmendment(orderBookRecord.getOrderNum(),
                                          MarketState.getInstance().getAccountId(),
                                          orderBookRecord.getExchange(),
                                          "",
                                          SpeedType.MOBILE_SPEED,
                                          true,
                                          OrderChangeType.AMEND_STATUS,
                                          orderBookRecord.getOrderStatus(),
                                          isInactive ? OrderStatus.INACTIVE_ORDER : OrderStatus.NEW_ORDER,
                                          "",
                                          "",
                                          "",
                                          "");
		} else {
			// A trigger order goes through requestOrderTrade, which also takes the order's trigger
			// type, with the new status TRIGGER_ORDER_INACTIVE or TRIGGER_ORDER.
			RequestSender.getInstance().requestOrderTrade(orderBookRecord.getOrderNum(),
                                          MarketState.getInstance().getAccountId(),
										  orderBookRecord.getExchange(),
                                          "",
										  SpeedType.MOBILE_SPEED,
										  true,
										  AmendType.AMEND_STATUS,
										  orderBookRecord.getOrderStatus(),
										  isInactive ? OrderStatus.TRIGGER_ORDER_INACTIVE : OrderStatus.TRIGGER_ORDER,
										  "",
                                          "",
                                          "",
										  orderBookRecord.getTriggerType(),
										  "",
										  "");
		}
	}

	@Override
	public void onOrderRemoved(final OrderRecord orderBookRecord, final TradeRecord quoteRecord) {
		if (quoteRecord != null) {
			if (amendDialog == null) {
				amendDialog = new CancelOrderDialog(this, this, this);
				amendDialog.setOrder(orderBookRecord, quoteRecord);
				amendDialog.setOnDismissListener(this);
				amendDialog.show();
			}
		} else {
			showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
		}
	}

	@Override
	public void onOrderUpdate(final OrderRecord order) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				orderMap = DataManager.getInstance().getOrders();
				sortIntoOrderLists(order);

				redirectToLogin();

				tvLastUpdate.setText(ServerClock.getInstance().formatTime(DataManager.getInstance().getLastSyncTime()));
			}
		});
	}

	@Override
    public void onFillList(final FillListHandler executionList) {
		DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), "[onRecvClientOrderExecutionListResponse]", Log.ERROR);
		EventDispatcher.getInstance().removeAlertListener(this);

		uiHandler.post(new Runnable() {
			public void run() {
				// The list is kept and its flag set. If the amendment list has already arrived,
				// this handler builds and shows the detail dialog.
				if (!executionList.hasErrors()) {
					executionListReceived = true;
					orderExecutionList = executionList.getFills();
					
					// The detail dialog is shown once both the execution and the amendment lists have arrived
					if (amendmentListReceived) {
						dismissProgressDialog();
						
						// The dialog is built only when none is showing and a row has been
						// selected.
						if ((orderDetailDialog == null) && (selectedOrder != null)) {
							orderDetailDialog = new OrderDetailDialog(TodayOrderActivity.this, TodayOrderActivity.this, TodayOrderActivity.this, true, true);
							orderDetailDialog.setOnDismissListener(TodayOrderActivity.this);

							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] alOrderExecution = ").append(orderExecutionList).toString(), Log.DEBUG);
							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] alOrderAmendment = ").append(orderAmendmentList).toString(), Log.DEBUG);

							boolean isNotClosed = OrderStatusDisplay.isNotClosed(selectedOrder.getOrderStatus());
							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] selectedOrder.getOrderStatus() = ").append(selectedOrder.getOrderStatus()).toString(), Log.DEBUG);
							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] selectedOrder.getTriggerType() = ").append(selectedOrder.getTriggerType()).toString(), Log.DEBUG);

							// For an order that is not a trigger order, open means the status
							// counts as open. For a trigger order, its trigger type must also be
							// supported on the order's exchange. Example: an open-status trigger
							// order on an exchange where the type is not supported gets isOpen
							// false.
							boolean isOpen =
								TriggerType.NOT_TRIGGER_ORDER.equals(selectedOrder.getTriggerType()) ?
									OrderStatusDisplay.isOpen(selectedOrder.getOrderStatus()) :
									OrderStatusDisplay.isOpen(selectedOrder.getOrderStatus()) && StopTriggerUtil.isTriggerSupported(selectedOrder.getTriggerType(), selectedOrder.getExchange());

							orderDetailDialog.updateDetails(selectedOrder, orderExecutionList, orderAmendmentList, isNotClosed, isOpen);
							orderDetailDialog.show();
						}				
					}
				} else {
					// On a server error the flag is cleared, so this reply cannot help complete
					// the pair, and the error codes are shown as messages only.
					executionListReceived = false;

					showServerMessages(ServerResponseAction.MESSAGE_ONLY, executionList.getErrorCodes());
				}
			}
		});
    }

	@Override
	public void onOrderSummary(final OrderListHandler2 amendmentList) {
		DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), "[onRecvClientOrderAmendmentListResponse]", Log.ERROR);
		EventDispatcher.getInstance().removeSessionListener(this);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (! amendmentList.hasErrors()) {
					amendmentListReceived = true;
					orderAmendmentList = amendmentList.getOrders();

					// If the execution list has already arrived, this handler builds and shows the
					// detail dialog, using the same rules as onFillList.
					if (executionListReceived) {
						dismissProgressDialog();
						
						if ((orderDetailDialog == null) && (selectedOrder != null)) {
							orderDetailDialog = new OrderDetailDialog(TodayOrderActivity.this, TodayOrderActivity.this, TodayOrderActivity.this, true, true);
							orderDetailDialog.setOnDismissListener(TodayOrderActivity.this);

							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] alOrderExecution = ").append(orderExecutionList).toString(), Log.DEBUG);
							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] alOrderAmendment = ").append(orderAmendmentList).toString(), Log.DEBUG);

							boolean isNotClosed = OrderStatusDisplay.isNotClosed(selectedOrder.getOrderStatus());
							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] selectedOrder.getOrderStatus() = ").append(selectedOrder.getOrderStatus()).toString(), Log.DEBUG);
							DebugLog.getInstance().logWarning(TodayOrderActivity.class.getSimpleName(), ClassInfoFormatter.newBuilder("[displayOrderDetailDialog] selectedOrder.getTriggerType() = ").append(selectedOrder.getTriggerType()).toString(), Log.DEBUG);

							boolean isOpen =
								TriggerType.NOT_TRIGGER_ORDER.equals(selectedOrder.getTriggerType()) ?
									OrderStatusDisplay.isOpen(selectedOrder.getOrderStatus()) :
									OrderStatusDisplay.isOpen(selectedOrder.getOrderStatus()) && StopTriggerUtil.isTriggerSupported(selectedOrder.getTriggerType(), selectedOrder.getExchange());

							orderDetailDialog.updateDetails(selectedOrder, orderExecutionList, orderAmendmentList, isNotClosed, isOpen);
							orderDetailDialog.show();
						}
					}
				} else {
					amendmentListReceived = false;

					showServerMessages(ServerResponseAction.MESSAGE_ONLY, amendmentList.getErrorCodes());
				}
			}			
		});
	}

	@Override
	public void onStatusChanged(boolean status) {
	}

	@Override
	public void onDisconnect() { }


	@Override
	public void onRefresh() { }
}

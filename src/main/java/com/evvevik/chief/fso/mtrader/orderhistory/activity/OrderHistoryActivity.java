/*
 * Shows the orders of a chosen past period whose status is in OrderStatusDisplay.FILLED_STATUSES,
 * lets the user sort them by time or by status, and opens a detail dialog for a tapped order.
 * Picking a period only relabels the period button. The view button, and each resume, sends an
 * order list request for a window that ends now and starts 1, 3, 5 or 7 days earlier, and onOrder
 * filters the reply into the shared orders list that sortAndDisplayOrders hands to the record list
 * fragment. A tapped row sends two requests whose replies come through onFillList and
 * onOrderSummary. Each reply sets one flag, and whichever arrives second dismisses the progress
 * dialog and builds the detail dialog.
 */
package com.evvevik.chief.fso.mtrader.orderhistory.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import app.trade.protocol.code.OrderStatus;
import app.market.feed.xml.FillListHandler;
import app.market.feed.xml.OrderHandler;
import app.market.feed.xml.OrderListHandler2;
import app.listener2.FillListListener;
import app.listener2.OrderListener;
import app.listener2.OrderSummaryListener;
import app.margin.AccountInfo2;
import app.margin.EmptyBean;
import app.margin.OrderDetail;
import app.api.response.ConnectionManager;
import app.api.response.EventDispatcher;
import app.api.response.RequestSender;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.comparators.OrderTimeComparator;
import com.evvevik.chief.fso.mtrader.comparators.RankComparator;
import com.evvevik.chief.fso.mtrader.dialog.SimpleOrderDetailDialog;
import com.evvevik.chief.fso.mtrader.dialog.StringSpinnerDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.chief.fso.mtrader.record.fragment.RecordListFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Serves as the click, item-click, dismiss and checked-change listener for the widgets and dialogs
 * it creates, and receives order, order summary and fill list events. onCheckedChanged is empty
 * because the sort toggles are handled through onClick.
 */
public class OrderHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener, OrderListener, OrderSummaryListener, FillListListener {

	/** Back button on the action bar, hidden on this page */
	private Button backButton = null;

	/** Label for the current user ID, hidden on this page */
	private AutoResizeTextView userIdText = null;

	/** Label to display page title */
	private AutoResizeTextView titleText = null;

	/** Label to display last update timestamp */
	private TextView lastUpdateLabel = null, lastUpdateText = null;

	/** Button to open the period options**/
	private Button periodButton = null;

	/** Button to request the order history for the selected period **/
	private Button viewButton = null;

	/** ToggleButton to sort the orders by time */
	private ToggleButton sortByTimeToggle = null;

	/** ToggleButton to sort the orders by order status */
	private ToggleButton sortByStatusToggle = null;

	/** The triangle view which indicate the direction of the sort order */
	private TriangleView exchangeArrow = null, productCodeArrow = null;

	/** The array of strings that represent the period options */
	private ArrayList<String> periodOptions = null;

	/** The dialog to display the list of period options */
	private StringSpinnerDialog periodDialog = null;

	/** Fragment transaction to control the fragment display */
	private FragmentTransaction fragmentTransaction = null;

	/** The record list fragment to display the order records */
	private RecordListFragment orderHistoryFragment = null;

	/** The dialog which displays the order details */
	private SimpleOrderDetailDialog detailDialog = null;

	/** The selected period option from the spinner */
	private int selectedPeriod = -1;

	/** The comparator which is used to sort the orders by time */
	private OrderTimeComparator timeComparator = null;

	/** The comparator which is used to sort the orders by order status */
	private RankComparator statusComparator = null;

	/** The list of the orders displayed */
	private ArrayList<OrderDetail> orders = null;

	/** The selected order record from the order history list */
	private OrderDetail selectedOrder = null;

	/** The list of order fills */
	private ArrayList<AccountInfo2> orderFills = null;

	/** The list of order changes */
	private ArrayList<EmptyBean> orderChanges = null;

	/** The booleans to indicate if each part of the order details has been loaded or not */
	private boolean detailsLoaded = false, fillsLoaded = false;

	/**<br>
	 * Method to sort and display the orders based on the current sort method
	 * the ascending or descending order
	 */
	private void sortAndDisplayOrders() {
		// An empty list is not sorted but is still passed to the fragment, so a reply with no
		// matching orders clears the records on screen. If neither toggle is checked, the list is
		// shown in its current order.
		if (orders.size() > 0) {
			if (sortByTimeToggle.isChecked()) {
				// The comparator's mode is copied from the arrow's direction byte before every
				// sort, so flipping the arrow in onClick is what reverses the order. For example,
				// direction 1 sorts with mode 1, and one more tap on the time toggle sorts with
				// mode 0.
				timeComparator.setMode(exchangeArrow.getDirection());
				Collections.sort(orders, timeComparator);
			} else if (sortByStatusToggle.isChecked()) {
				statusComparator.setMode(productCodeArrow.getDirection());
				Collections.sort(orders, statusComparator);
			}
		}
		orderHistoryFragment.showRecords(orders);
	}

	@Override
	public void resume() {
		super.resume();
		// The click goes through onClick to requestHistory with selectedPeriod as it stands.
		// Before any period is set, that value is -1, which requestHistory sends with its
		// seven-day default.
		viewButton.performClick();
		dismissServerConnectionDialog();
		dismissServerConnectionDialog();
	}

	@Override
	public void onResumeSession() {
		super.onResumeSession();

		// periodOptions is created in initViews, which must run first. The list is emptied and
		// refilled from the string array each session, so repeated sessions do not add duplicates.
		if (periodOptions != null && periodOptions.size() > 0) {
			periodOptions.clear();
		}
		String[] periodOptionString = getResources().getStringArray(R.array.period_options_history);
		for (String option : periodOptionString) {
			periodOptions.add(option);
		}

		// With no period chosen yet (selectedPeriod -1), the button shows the first option and the
		// request below uses index 0, a one-day window. requestHistory then stores 0 as
		// selectedPeriod.
		periodButton.setText((String) (selectedPeriod >= 0 ? periodOptions.get(selectedPeriod) : periodOptions.get(0)));

		requestHistory(selectedPeriod < 0 ? 0 : selectedPeriod);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_order_history);

		menuButton = (Button) findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		// The back button and the user ID label are hidden here. GONE frees the button's space in
		// the layout, while INVISIBLE keeps the label's space.
		backButton.setVisibility(View.GONE);

		userIdText = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		userIdText.setVisibility(View.INVISIBLE);

		titleText = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);

		lastUpdateLabel = (TextView) findViewById(R.id.tv_label_last_update);
		lastUpdateText = (TextView) findViewById(R.id.tv_last_update);

		// Created empty here and filled in onResumeSession. The period dialog is given this same
		// list.
		periodOptions = new ArrayList<String>();

		periodButton = (Button) findViewById(R.id.btn_period_options);
		periodButton.setOnClickListener(this);

		viewButton = (Button) findViewById(R.id.btn_view);
		viewButton.setOnClickListener(this);

		sortByTimeToggle = (ToggleButton) findViewById(R.id.tgbtn_sort_by_time);
		sortByTimeToggle.setChecked(true); /* Orders are sorted by time by default */
		sortByTimeToggle.setOnClickListener(this);

		sortByStatusToggle = (ToggleButton) findViewById(R.id.tgbtn_sort_by_order_status);
		sortByStatusToggle.setChecked(false);
		sortByStatusToggle.setOnClickListener(this);

		// The arrows are drawn 10dp square, converted to pixels for the screen's density.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());

		TriangleView arrowView = (TriangleView) findViewById(R.id.layout_btn_period_option).findViewById(R.id.v_down_arrow3);
		arrowView.setSize(width, height);
		arrowView.setColor(Color.WHITE);
		// Every arrow starts with direction 1. For the two sort arrows, this direction becomes the
		// comparator mode in sortAndDisplayOrders.
		arrowView.setDirection((byte) 1);

		exchangeArrow = (TriangleView) findViewById(R.id.layout_btn_sort_by_exchange).findViewById(R.id.v_down_arrow1);
		exchangeArrow.setSize(width, height);
		exchangeArrow.setColor(Color.WHITE);
		exchangeArrow.setDirection((byte) 1);

		productCodeArrow = (TriangleView) findViewById(R.id.layout_btn_sort_by_product_code).findViewById(R.id.v_down_arrow2);
		productCodeArrow.setSize(width, height);
		// White marks the arrow of the active sort and black the inactive one. Time sort is active
		// at start, so only this arrow begins black.
		productCodeArrow.setColor(Color.BLACK);
		productCodeArrow.setDirection((byte) 1);

		// The fragment is added once here, and its transaction is committed right away.
		// pauseServices later only drops the reference to that transaction.
		orderHistoryFragment = new RecordListFragment(this);

		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.layout_order_history_list_frame, orderHistoryFragment, "FragmentConstant.TAG_ORDER_HISTORY");
		fragmentTransaction.commit();

	}

	@Override
	public void registerListeners() {
		// Only the position listener stays registered for the whole session. The listeners for the
		// order detail replies are added per row tap in onItemClick.
		EventDispatcher.getInstance().addPositionListener(this);
	}

	@Override
	public void pauseServices() {
		fragmentTransaction = null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.equals(periodButton)) {
			// A dialog is built only when none is open. onDismiss clears this field, so the next
			// tap builds a fresh dialog over the current periodOptions.
			if (periodDialog == null) {
				try {
					periodDialog = new StringSpinnerDialog(this, this, periodOptions, getString(R.string.period_dialog_title));
					periodDialog.setOnDismissListener(this);
					periodDialog.setListHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics()));
					periodDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (v.equals(viewButton)) {
			// The chosen period is applied only here, not when it is picked in the dialog.
			requestHistory(selectedPeriod);
		} else if (v.equals(sortByTimeToggle)) {
			// Setting both states keeps exactly one toggle checked, so tapping the toggle that is
			// already active does not leave it unchecked.
			sortByTimeToggle.setChecked(true);
			sortByStatusToggle.setChecked(false);

			exchangeArrow.setColor(Color.WHITE);

			productCodeArrow.setColor(Color.BLACK);
			productCodeArrow.setDirection(productCodeArrow.getDirection());

			// Every tap on the time toggle flips its arrow, including the tap that switches over
			// from status sort. For example, direction 1 becomes 0, and the list is then sorted
			// with mode 0.
			if (1 == exchangeArrow.getDirection()) {
				exchangeArrow.setDirection((byte) 0);
			} else {
				exchangeArrow.setDirection((byte) 1);
			}
			sortAndDisplayOrders();
		} else if (v.equals(sortByStatusToggle)) {

			sortByTimeToggle.setChecked(false);
			sortByStatusToggle.setChecked(true);

			exchangeArrow.setColor(Color.BLACK);
			exchangeArrow.setDirection(exchangeArrow.getDirection());

			productCodeArrow.setColor(Color.WHITE);

			// The status arrow flips the same way, and the time arrow keeps its direction while it
			// is inactive.
			if (1 == productCodeArrow.getDirection()) {
				productCodeArrow.setDirection((byte) 0);
			} else {
				productCodeArrow.setDirection((byte) 1);
			}
			sortAndDisplayOrders();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both comparators start in mode 0, but sortAndDisplayOrders sets the mode from an arrow
		// before each sort.
		timeComparator = new OrderTimeComparator(0);
		statusComparator = new RankComparator(0);

		// Created here so that sortAndDisplayOrders and onOrder never meet a null list.
		orders = new ArrayList<OrderDetail>();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clearing the matching field lets that dialog be created again. The period dialog and the
		// detail dialog are each built only while their field is null.
		if (dialog.equals(periodDialog)) {
			periodDialog = null;
		} else if (dialog.equals(detailDialog)) {
			detailDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicks from the period dialog's list arrive here too and are told apart by the list's
		// id. Any other list is treated as the order records.
		if (parent.getId() == R.id.lv_choices) {
			periodButton.setText(parent.getAdapter().getItem(position).toString());
			// Picking a period only updates the label and the index. Nothing is requested until
			// the view button is pressed.
			selectedPeriod = position;
		} else {
			selectedOrder = (OrderDetail) parent.getAdapter().getItem(position);

			// Both flags are reset on each tap, so a reply left over from an earlier order cannot,
			// by itself, complete the pair.
			fillsLoaded = false;
			detailsLoaded = false;

			showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);

			/* The detail dialog is shown once both responses have arrived */
			EventDispatcher.getInstance().addSessionListener(this);
			// Each listener is added just before its request and is removed again in onFillList or
			// onOrderSummary when its reply comes.
			RequestSender.getInstance().requestAmendmentList(selectedOrder.getAccountID(), false);
			EventDispatcher.getInstance().addAlertListener(this);
			RequestSender.getInstance().requestExecutionList(selectedOrder.getAccountID(), false);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed to show the info dialog, so it never reaches the default
			// handling that would finish the activity.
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
	public void unregisterListeners() {
		// The alert and session listeners are removed too, since a row tap may have added them
		// without their replies having arrived.
		EventDispatcher.getInstance().removePositionListener(this);
		EventDispatcher.getInstance().removeAlertListener(this);
		EventDispatcher.getInstance().removeSessionListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void stopServices() {
	}

	@Override
	public void loadSessionState() {
		titleText.setTextAndResize(getString(R.string.menu_order_history));
		lastUpdateLabel.setText(getString(R.string.last_updat_label));
	}

	/**<br>
	 * Method to construct and send a request for history
	 * @param selectedPeriod2 The selected period option
	 */
	private void requestHistory(int selectedPeriod2) {

		// The index is stored before the connection check, so it is kept even when nothing is
		// sent.
		selectedPeriod = selectedPeriod2;

		// When not connected, no request is sent and no progress dialog is shown.
		if (ConnectionManager.getInstance().isConnected()) {
			showProgressDialog(TimerManager.TimerDuration.DEFAULT_LONG);

			Calendar endDate = ServerClock.getInstance().getCalendar();
			Calendar startDate = ServerClock.getInstance().getCalendar();

			// Indexes 0, 1 and 2 move the start back 1, 3 and 5 days. Any other value, including
			// -1 and indexes above 2, falls to the 7-day default. For example, index 1 asks for
			// the three days up to the server's current time.
			switch (selectedPeriod2) {
			case 0:
				startDate.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case 1:
				startDate.add(Calendar.DAY_OF_YEAR, -3);
				break;
			case 2:
				startDate.add(Calendar.DAY_OF_YEAR, -5);
				break;
			default:
				startDate.add(Calendar.DAY_OF_YEAR, -7);
				break;
			}

			// Only the start is moved, so the window always ends at the server's current time.
			// Both ends use the same shared date format.
			String to = NumberFormatter.dateFormat.format(endDate.getTime());
			String fromDate = NumberFormatter.dateFormat.format(startDate.getTime());
			RequestSender.getInstance().requestOrderList(fromDate, to);

		}
	}

	@Override
	public void onOrder(final OrderHandler handler) {
		// The list the screen shows is cleared and refilled together on the UI thread, so a row
		// tapped meanwhile still finds its order. On an error response it stays as it was.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// The progress dialog from requestHistory is dismissed whether or not the reply
				// has errors.
				dismissProgressDialog();

				if (!handler.hasErrors()) {
					orders.clear();

					ArrayList<OrderDetail> list = handler.getOrders();

					int size = list.size();

					for (int i = 0; i < size; i++) {
						OrderDetail order = list.get(i);

						OrderStatus status = order.getStatus();

						// Only orders with a status in FILLED_STATUSES are kept. All others in the
						// reply are left off the screen.
						if (OrderStatusDisplay.FILLED_STATUSES.contains(status)) {
							orders.add(order);
						}
					}

					sortAndDisplayOrders();

					// The timestamp changes only after a reply without errors.
					lastUpdateText.setText(ServerClock.getInstance().currentTime());
				} else {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
				}
			}
		});
	}

	@Override
	public void onFillList(final FillListHandler handler) {
		// The alert listener is removed before the UI work is posted, so later fill list events
		// are not handled here until another row tap adds it again.
		EventDispatcher.getInstance().removeAlertListener(this);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {

				if (!handler.hasErrors()) {
					// This handler sets detailsLoaded and checks fillsLoaded, which onOrderSummary
					// sets. Whichever handler runs second finds the other's flag set and builds
					// the dialog.
					detailsLoaded = true;

					orderFills = handler.getFills();

					if (fillsLoaded) {
						dismissProgressDialog();
						try {
							// The null check stops a second dialog from opening over one already
							// shown. selectedOrder must have been set by a row tap.
							if (detailDialog == null && selectedOrder != null) {
								try {
									detailDialog = new SimpleOrderDetailDialog(OrderHistoryActivity.this, OrderHistoryActivity.this, null);
									detailDialog.setOnDismissListener(OrderHistoryActivity.this);
									detailDialog.updateDetails(selectedOrder, orderFills, orderChanges);
									detailDialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// On error the flag stays false, so the other reply alone cannot open the
					// dialog for this tap. The server messages are shown instead.
					detailsLoaded = false;
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
				}

			}
		});
	}

	@Override
	public void onOrderSummary(final OrderListHandler2 handler) {
		// Same pattern as onFillList, but this handler removes the session listener.
		EventDispatcher.getInstance().removeSessionListener(this);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!handler.hasErrors()) {
					fillsLoaded = true;

					orderChanges = handler.getOrders();

					if (detailsLoaded) {
						dismissProgressDialog();
						try {
							if (detailDialog == null && selectedOrder != null) {
								try {
									detailDialog = new SimpleOrderDetailDialog(OrderHistoryActivity.this, OrderHistoryActivity.this, null);
									detailDialog.setOnDismissListener(OrderHistoryActivity.this);
									detailDialog.updateDetails(selectedOrder, orderFills, orderChanges);
									detailDialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// An error here likewise keeps the detail dialog from opening until the row is
					// tapped again.
					fillsLoaded = false;
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
				}
			}
		});
	}
}

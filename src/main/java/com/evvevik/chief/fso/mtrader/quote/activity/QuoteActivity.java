/*
 * Runs the quote screen for one product, with panels for quote detail, bid/ask queue, buy/sell or
 * AHFT quick entry, a pager holding active orders and a tick chart, and a side drawer holding the
 * watchlist. Network pushes and responses arrive on listener callbacks that may run off the UI
 * thread, so most handlers post to uiHandler first, match the push to the current product and
 * drawer state, and then feed the fragments and recompute position P&L through
 * quotePriceCalculator. Subscriptions move with the drawer: opening it drops the single-product
 * streams and subscribes the watchlist symbols, and closing it does the reverse. Order actions go
 * through dialogs and RequestSender, and their replies come back to callbacks that dismiss the
 * progress dialog and hand off to OrderResponseDialogManager. Screen-to-screen navigation carries
 * registeredActivities, a list of activity classes, in each intent so the back button can return
 * along it.
 */
package com.evvevik.chief.fso.mtrader.quote.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.c_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.time.ServerClock;
import app.market.cache.DataCache;
import app.market.cache.MarketState;
import app.trade.protocol.code.AmendType;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.ContractType;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderChangeType;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.ProductAccountType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;
import app.listener2.AccountListener;
import app.listener2.OrderSummaryListener;
import app.listener2.ExchangeStateListener;
import app.listener2.FillListListener;
import app.listener2.MarketListener;
import app.listener2.AmendOrderStatusListener;
import app.listener2.OrderStatusListener;
import app.api.response.DataManager;
import app.cache.MarketDataCache;
import app.api.response.ExchangeCache2;
import app.api.response.RequestSender;
import app.market.feed.xml.OrderReturnStatusParser;
import app.market.feed.xml.OrderStatusParser;
import app.market.feed.xml.OrderListHandler2;
import app.market.feed.xml.AmendOrderStatusParser;
import app.market.feed.xml.ContractSizeHandler;
import app.market.feed.xml.FillListHandler;
import app.market.feed.xml.ResultCheckHandler;
import app.margin.EmptyBean;
import app.margin.AccountInfo2;
import app.margin.OrderRecord;
import app.margin.OrderParams;
import app.margin.TradeRecord;
import app.listener.PositionListener;
import app.cache.ConnectionManager;
import app.cache.EventDispatcher;
import app.feed.update.ActionQuoteHandler;
import app.feed.update.BidAskHandler;
import app.feed.update.SummaryHandler;
import app.trade.keyboard.ui.listener.KeyboardActionListener;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;
import com.evvevik.chief.fso.mtrader.comparators.TextComparator;
import com.evvevik.chief.fso.mtrader.dialog.ActivateOrderDialog;
import com.evvevik.chief.fso.mtrader.dialog.CancelOrderDialog;
import com.evvevik.chief.fso.mtrader.dialog.OrderConfirmationDialog3;
import com.evvevik.chief.fso.mtrader.dialog.OrderDetailDialog;
import com.evvevik.chief.fso.mtrader.dialog.OrderResponseDialog;
import com.evvevik.chief.fso.mtrader.dialog.QuoteInputDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.listeners.NotificationListener;
import com.evvevik.chief.fso.mtrader.listeners.OrderListener;
import com.evvevik.chief.fso.mtrader.listeners.StatusListener;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.language.WatchlistManager;
import com.evvevik.chief.fso.mtrader.util.ExchangeProductIndex;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderResponseDialogManager;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.chief.fso.mtrader.fragment.WatchlistFragment;
import com.evvevik.chief.fso.mtrader.refresh.Refreshable;
import com.evvevik.chief.fso.mtrader.marketprice.activity.MarketPriceActivity;
import com.evvevik.chief.fso.mtrader.orderamend.activity.OrderAmendActivity;
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductSearchEntity;
import com.evvevik.chief.fso.mtrader.order.adapter2.FragmentListPagerAdapter;
import com.evvevik.chief.fso.mtrader.order.ui.ActiveOrderDialogFragment;
import com.evvevik.chief.fso.mtrader.order.ui.BidAskQueueFragment;
import com.evvevik.chief.fso.mtrader.order.ui.BuySellFragment;
import com.evvevik.chief.fso.mtrader.order.ui.QuickEnterOrderFragment;
import com.evvevik.chief.fso.mtrader.order.ui.QuickEnterOrderFragment2;
import com.evvevik.chief.fso.mtrader.order.ui.QuoteDetailFragment;
import com.evvevik.chief.fso.mtrader.order.ui.TickChartFragment;
import com.evvevik.chief.fso.mtrader.net.listener.ConnectionListener;
import com.evvevik.chief.fso.mtrader.net.listener.SessionListener;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuoteActivity
  extends BaseActivity
  implements DrawerLayout.DrawerListener, View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ConnectionListener, SessionListener, OrderListener, StatusListener, NotificationListener, KeyboardActionListener, Refreshable, DataManager.AccountListener, OrderSummaryListener, FillListListener, PositionListener, app.listener.OrderListener, ExchangeCache2.UpdateListener, MarketDataCache.CacheObserver, AmendOrderStatusListener, OrderStatusListener, MarketListener, ExchangeStateListener, QuoteInputDialog.QuoteInputListener, AccountListener, app.listener.AccountListener
{
  /**
   * retrievePositionInfo builds a position index for each of these three account types in turn and
   * merges the results into positionMap before searching it for the current symbol.
   */
  private static final ProductAccountType[] SUPPORTED_PRODUCT_TYPES = { ProductAccountType.HKF_FUTURES, ProductAccountType.STOCK_OPTIONS, ProductAccountType.GLOBAL_FUTURES };
  /**
   * Amount the quantity plus and minus buttons add or remove. The field starts at 0, and
   * onResumeSession sets it to 1 only when a product is loaded; until then the buttons leave the
   * quantity unchanged.
   */
  private int qtyStep;
  /**
   * Last traded price taken from the most recent summary push for the current product.
   */
  private String lastPrice;
  private AutoResizeTextView tvUserId = null;
  private AutoResizeTextView tvPageTitle = null;
  private TextView tvLastUpdateLabel = null;
  private TextView tvLastUpdate = null;
  private DrawerLayout drawerLayout = null;
  /**
   * The drawer and main-panel transactions are begun fresh each time they are used; pauseServices
   * drops both references.
   */
  private FragmentTransaction watchlistTransaction = null;
  private FragmentTransaction quoteTransaction = null;
  private WatchlistFragment watchlistFragment = null;
  private QuoteDetailFragment quoteDetailFragment = null;
  private BidAskQueueFragment bidAskQueueFragment = null;
  private BuySellFragment buySellFragment = null;
  private QuickEnterOrderFragment2 quickEnterOrderFragment = null;
  private QuickEnterOrderFragment ahftOrderFragment = null;
  private ActiveOrderDialogFragment activeOrderFragment = null;
  private TickChartFragment tickChartFragment = null;
  private FragmentListPagerAdapter pagerAdapter = null;
  private ViewPager viewPager = null;
  private ArrayList<Fragment> fragments = null;
  private TextView tvWatchlistTitle = null;
  private Button btnSideMenu = null;
  private Button btnBack = null;
  private OrderDetailDialog orderDetailDialog = null;
  private CancelOrderDialog cancelOrderDialog = null;
  private ActivateOrderDialog activateOrderDialog = null;
  private OrderResponseDialog orderResponseDialog = null;
  private OrderConfirmationDialog3 orderConfirmationDialog = null;
  /**
   * Product record looked up in DataCache by the search key. It is null when the key is unknown,
   * and many handlers check for that before touching the fragments.
   */
  private TradeRecord productInfo = null;
  /**
   * onCreate and onAlertChanged set productSearchKey and productSymbol to the same value; the
   * search key is used for contract and chart lookups, the symbol for subscriptions and order
   * grouping.
   */
  private String productSearchKey = null;
  private String productSymbol = null;
  private String optionMasterKey = null;
  private String marketSymbol = null;
  private ArrayList<ProductSearchEntity> productSearchList = null;
  private BigDecimal tickSize = null;
  private int pageTitleResId = R.string.quote_page_title;
  /**
   * Chooses which fragment sits in the buy/sell frame and receives position and P&L updates:
   * ahftOrderFragment when true, buySellFragment when false.
   */
  private boolean isAhftMode = false;
  /**
   * Position whose symbol equals productSymbol, found by retrievePositionInfo. While it is null,
   * refreshPositionQuoteInfo resets the calculator and clears the P&L display.
   */
  private OrderParams currOrderParams = null;
  private QuotePriceCalculator quotePriceCalculator = null;
  /**
   * Latest ActionQuoteHandler push. Its premiums reach the calculator only when its symbol matches
   * productSymbol.
   */
  ActionQuoteHandler actionQuote = null;
  /**
   * Tick offset that updateQuickOrderPrices adds to the buy base and subtracts from the sell base.
   * It changes with the tick buttons, tick input and AHFT mode switch.
   */
  private BigDecimal newHitTick = null;
  /**
   * Every order DataManager returns for productSymbol, closed ones included. filteredActiveOrders
   * keeps only those not in a closed status and is what the active order page shows.
   */
  private ArrayList<OrderRecord> fullOrderBook = null;
  private ArrayList<OrderRecord> filteredActiveOrders = null;
  private TextComparator orderComparator = null;
  private OrderRecord selectedOrder = null;
  /**
   * The order detail dialog is shown only after both the amendment list and the execution list
   * replies arrive without errors; the two flags record which replies have come in, and
   * onItemClick resets them for each new order.
   */
  private ArrayList<EmptyBean> orderAmendments = null;
  private ArrayList<AccountInfo2> orderExecutions = null;
  private boolean isAmendmentListReceived = false;
  private boolean isExecutionListReceived = false;
  /**
   * Guard that lets onRefresh resend the last quick order at most once per new submission.
   * onPlaceQuickOrderConfirmed clears it, and onRefresh sets it atomically before resending.
   */
  private AtomicBoolean isOrderResentWithWarning = null;
  /**
   * Price and side of the last quick order submitted, kept so onRefresh can send the same order
   * again with the reconfirm flag.
   */
  private String lastHitPrice = null;
  private boolean lastIsHitBuy = false;
  private Button btnQuoteInput = null;
  /**
   * Merged position index rebuilt by retrievePositionInfo. It is cleared at the start of each
   * rebuild, so positions that are gone from the source indexes do not remain.
   */
  private TreeMap<String, TreeMap<String, OrderParams>> positionMap = null;

  /**
   * Only a product on the global exchange is forced to AHFT-unavailable. For other products the
   * flags string decides when it is longer than 16 characters; a shorter string makes AHFT
   * available. For example, a 20-character flags string with '0' at index 15 enables AHFT, and a
   * 10-character one enables it whatever it holds. Nothing happens while the fragment or the
   * product is still null.
   */
  private void updateAhftAvailability() {
    if (this.ahftOrderFragment != null)
    {
      TradeRecord product = this.productInfo;
      if (product != null) {
        String flags = product.getFlags();
        ExchangeType exchangeType = this.productInfo.getExchangeType();
        ExchangeType globalExchange = ExchangeType.GLOBAL_EXCHANGE;
        if (exchangeType == globalExchange) {
          this.ahftOrderFragment.setAhftAvailable(Boolean.valueOf(false));
        } else if (flags.length() > 16) {
          // the 16th flag character disables AHFT when it is '1'
          this.ahftOrderFragment.setAhftAvailable(Boolean.valueOf(flags.charAt(15) != '1'));
        } else {
          this.ahftOrderFragment.setAhftAvailable(Boolean.valueOf(true));
        }
      }
    }
  }

  /**
   * Shares the activity monitor with updateFilteredActiveOrderList, so a sort and a filter change
   * cannot interleave. A non-empty list is sorted in comparator mode 1 before it is handed to the
   * fragment; an empty list is still passed so the page clears.
   */
  private synchronized void refreshActiveOrderList() {
    if (this.filteredActiveOrders.size() > 0) {
      this.orderComparator.setMode(1);
      Collections.sort(this.filteredActiveOrders, this.orderComparator);
    }
    this.activeOrderFragment.setOrders(this.filteredActiveOrders, this.productInfo);
  }

  /**
   * Undoes sendSingleProductQuoteReq. It removes the position, order and account listeners from
   * both dispatchers and cancels the quote, subscribe and trade-list streams for productSymbol. It
   * runs on pause, on drawer open, when the order detail dialog opens and before a product switch,
   * so the screen stops taking product pushes in each of those states.
   */
  private void unsubscribeSingleProductQuote()
  {
    EventDispatcher.getInstance().removePositionListener(this);
    EventDispatcher.getInstance().removeOrderListener(this);
    EventDispatcher.getInstance().removeAccountListener(this);
    DataManager.getInstance().removeAccountListener(this);

    this.tickChartFragment.setChartEnabled(true);

    // The cancel calls still run when productSymbol is null, with an empty list.
    ArrayList<String> list = new ArrayList<>();
    String symbol = this.productSymbol;
    if (symbol != null) {
      list.add(symbol);
    }
    app.cache.RequestSender.getInstance().cancelQuoteList(list);
    app.cache.RequestSender.getInstance().cancelSubscribe(list);
    app.cache.RequestSender.getInstance().cancelTradeList(list);
  }

  /**
   * Unlike the single-product version, this leaves account listeners and trade lists alone and
   * cancels only the quote and subscribe streams for every watchlist symbol.
   */
  private void unsubscribeWatchlistQuote() {
    EventDispatcher.getInstance().removePositionListener(this);
    EventDispatcher.getInstance().removeOrderListener(this);
    app.cache.RequestSender.getInstance().cancelQuoteList(WatchlistManager.getInstance().getSymbols());
    app.cache.RequestSender.getInstance().cancelSubscribe(WatchlistManager.getInstance().getSymbols());
  }

  /**
   * Runs once both detail replies are in. The null check on orderDetailDialog stops a second
   * dialog opening while one is showing. Cancellable means the order is not closed. Amendable
   * means open, and for a trigger order it also needs StopTriggerUtil to support that trigger type
   * on the product's exchange.
   */
  private void showOrderDetailDialog()
  {
    dismissProgressDialog();
    if ((this.orderDetailDialog == null) && (this.selectedOrder != null)) {
      try
      {
        this.orderDetailDialog = new OrderDetailDialog(this, this, this, true, false);
        this.orderDetailDialog.setOnDismissListener(this);

        boolean isCancellable = OrderStatusDisplay.isNotClosed(this.selectedOrder.getOrderStatus());

        boolean isAmendable = TriggerType.NOT_TRIGGER_ORDER.equals(this.selectedOrder.getTriggerType())
                ? OrderStatusDisplay.isOpen(this.selectedOrder.getOrderStatus())
                : OrderStatusDisplay.isOpen(this.selectedOrder.getOrderStatus())
                && StopTriggerUtil.isTriggerSupported(this.selectedOrder.getTriggerType(), this.productInfo.getExchangeType());

        this.orderDetailDialog.updateDetails(this.selectedOrder, this.orderExecutions, this.orderAmendments, isCancellable, isAmendable);

        this.orderDetailDialog.show();

        // Product streams stay off while the dialog is up; onDismiss sends the product quote
        // request again when it closes.
        unsubscribeSingleProductQuote();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Clears the filtered list and runs each order of the book through
   * updateFilteredActiveOrderList. The fragment is updated directly only for an empty book, so
   * callers follow this with refreshActiveOrderList to show a non-empty result. A null book leaves
   * the list cleared but tells the fragment nothing.
   */
  private void rebuildFilteredActiveOrders()
  {
    this.filteredActiveOrders.clear();
    ArrayList<OrderRecord> list = this.fullOrderBook;
    if (list != null) {
      int size = list.size();
      if (size > 0) {
        for (int i = 0; i < size; i++) {
          updateFilteredActiveOrderList(this.fullOrderBook.get(i));
        }
      } else {
        this.activeOrderFragment.setOrders(this.filteredActiveOrders, this.productInfo);
      }
    }
  }

  /**
   * Registers for DataManager account updates, points the order page at productSymbol, reloads the
   * order list, then hands the search key and product to the tick chart and reloads it.
   */
  private void refreshOrdersAndTickChart()
  {
    DataManager.getInstance().addAccountListener(this);
    this.activeOrderFragment.setProductCode(this.productSymbol);
    retrieveActiveOrders();
    this.tickChartFragment.setProduct(this.productSearchKey, this.productInfo);
    this.tickChartFragment.reload();
  }

  /**
   * Runs after each price, depth or action-quote push. A position and a reference price whose
   * integer part is not zero are needed; for example a reference price of 0.4 truncates to 0 and
   * is handled as no position. The estimated value is recalculated only when actionQuote matches
   * the current symbol, otherwise the last estimate is shown again. Any exception is swallowed and
   * the panels keep their previous values.
   */
  final void refreshPositionQuoteInfo()
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[refreshPositionQuoteInfo] currOrderParams = " + this.currOrderParams, 3);
    try
    {
      if ((this.currOrderParams != null) && (this.quotePriceCalculator.getReferencePrice() != null) && (this.quotePriceCalculator.getReferencePrice().intValue() != 0)) {
        if ((this.actionQuote != null) && (this.actionQuote.getSymbol().equals(this.productSymbol))) {
          if (this.actionQuote.getBidPremium() != null) {
            this.quotePriceCalculator.setCurrencyCode(this.actionQuote.getBidPremium());
          }
          if (this.actionQuote.getAskPremium() != null) {
            this.quotePriceCalculator.setExchangeCode(this.actionQuote.getAskPremium());
          }
          this.quotePriceCalculator.calculateEstimatedValue(this.currOrderParams);
        }
        if (this.isAhftMode) {
          this.ahftOrderFragment.updatePositionQuoteInfo(this.quotePriceCalculator.getEstimatedValue());
        } else {
          this.buySellFragment.updatePositionQuoteInfo(this.quotePriceCalculator.getEstimatedValue());
        }
      } else {
        // No position or no usable reference price: reset the calculator and blank the P&L on
        // whichever panel is active.
        this.quotePriceCalculator.reset();

        if (this.isAhftMode) {
          this.ahftOrderFragment.clearPnl();
        } else {
          this.buySellFragment.clearPnl();
        }
      }
    }
    catch (Exception exception) {}
  }

  /**
   * Reloads the book for productSymbol, filters it, sorts it and shows it.
   */
  private void retrieveActiveOrders()
  {
    this.fullOrderBook = DataManager.getInstance().getOrdersByGroup(this.productSymbol);
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[retrieveActiveOrders] alFullOrderBook.size() = " + this.fullOrderBook.size(), 3);
    rebuildFilteredActiveOrders();
    refreshActiveOrderList();
  }

  /**
   * Needs both the search key and the symbol. The detail fragment is told the contract every time,
   * but listeners and the quote, subscribe and trade-list streams are requested only while
   * ConnectionManager reports a connection. The requestAmendOrder call for products not on the
   * global exchange runs whether or not that check passed.
   */
  private void sendSingleProductQuoteReq()
  {
    String searchKey = this.productSearchKey;
    if (searchKey != null) {
      String symbol = this.productSymbol;
      if (symbol != null) {
        this.quoteDetailFragment.updateContract(searchKey, symbol);

        if (ConnectionManager.getInstance().isConnected())
        {
          String requestSymbol = this.productSymbol;
          DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[sendSingleProductQuoteReq] productSymbol = " + requestSymbol, 3);
          EventDispatcher.getInstance().addPositionListener(this);
          EventDispatcher.getInstance().addOrderListener(this);
          EventDispatcher.getInstance().addAccountListener(this);

          ArrayList<String> list = new ArrayList<>();
          if (requestSymbol != null) {
            list.add(requestSymbol);
          }
          if (list.size() > 0) {
            app.cache.RequestSender.getInstance().subscribeQuoteList(list);
            app.cache.RequestSender.getInstance().subscribe(list);
            app.cache.RequestSender.getInstance().subscribeTradeList(list);
          }
        }
        TradeRecord product = this.productInfo;
        if ((product != null) && (product.getExchangeType() != ExchangeType.GLOBAL_EXCHANGE))
        {
          RequestSender.getInstance().requestAmendOrder(this.productInfo.getExchangeType(), this.productInfo.getBrokerCode(), this.productInfo.getContractCode(), false);
        }
      }
    }
  }

  /**
   * After the base class resumes, the product streams, positions and orders are requested again,
   * and any server-connection dialog is closed.
   */
  @Override
  public void resume()
  {
    super.resume();
    sendSingleProductQuoteReq();
    retrievePositionInfo();
    retrieveActiveOrders();
    dismissServerConnectionDialog();
  }

  /**
   * The signal can arrive off the UI thread, and retrievePositionInfo writes to tvLastUpdate, so
   * the reload is posted to uiHandler.
   */
  @Override
  public void onUpdate()
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvPositionUpdateSignal]", 3);
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.retrievePositionInfo();
      }
    });
  }

  /**
   * This class is added to the path before the key check, so it grows even when no navigation
   * follows. With a non-empty key it opens TradeActivity preset to buy, carrying the product and
   * the product-search context, and finishes this screen.
   */
  @Override
  public void onConnected2()
  {
    this.registeredActivities.add(QuoteActivity.class);
    String searchKey = this.productSearchKey;
    if ((searchKey != null) && (!"".equals(searchKey))) {
      Intent intent = new Intent();
      intent.setClass(this, TradeActivity.class);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", this.productSearchKey);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", true);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", this.registeredActivities);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL", this.marketSymbol);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST", this.productSearchList);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", false));
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", getIntent().getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", 0));
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", this.optionMasterKey);
      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
    }
  }

  /**
   * Lowers the hit tick by one tick size. For example, field text 0.05 read as 0.05 through c_2.a,
   * with tickSize 0.01, gives 0.04; that value is written back to the field and the quick buy and
   * sell prices are recomputed. A null tickSize, left by a formatting failure in onResumeSession
   * or onAlertChanged, makes the button do nothing.
   */
  @Override
  public void onHitTickDecrease()
  {
    String hitTick = this.quickEnterOrderFragment.getHitTick();
    if (hitTick != null) {
      BigDecimal currentHitTick = c_2.a(this, this.productInfo, hitTick);
      if (currentHitTick != null) {
        BigDecimal step = this.tickSize;
        if (step != null) {
          this.newHitTick = currentHitTick.subtract(step);
          // Fractional products normalise the text through NumberFormatter; other products use the
          // plain decimal string.
          String hitTickText = NumberFormatter.isFractional(this.productInfo) ? NumberFormatter.normalizeValue(this.newHitTick.toPlainString(), this.productInfo) : this.newHitTick.toPlainString();
          this.quickEnterOrderFragment.setHitTick(this.productInfo, hitTickText);
          updateQuickOrderPrices(this.newHitTick);
        }
      }
    }
  }

  /**
   * Reloads orders and the chart only, without touching subscriptions; onRefreshRequested also
   * sends the product quote request.
   */
  @Override
  public void refresh()
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onFragmentVisible] TickChartView = " + this.tickChartFragment.getTickChartView(), 3);
    if (this.productInfo != null) {
      refreshOrdersAndTickChart();
    }
  }

  public void onRefreshRequested()
  {
    if (this.productInfo != null) {
      refreshOrdersAndTickChart();
      sendSingleProductQuoteReq();
    }
  }

  /**
   * Empty text counts as zero, and intValue drops any fraction, so "2.7" with a step of 1 becomes
   * 3. Text that parseDecimal cannot read leaves the quantity unchanged.
   */
  @Override
  public void onHitQtyIncrease()
  {
    String qty = this.quickEnterOrderFragment.getQty();
    if (qty != null) {
      BigDecimal currentQty;
      if (!qty.isEmpty()) {
        currentQty = NumberFormatter.parseDecimal(qty);
      } else {
        currentQty = BigDecimal.ZERO;
      }
      if (currentQty != null) {
        int newQty = currentQty.intValue() + this.qtyStep;
        this.quickEnterOrderFragment.setQty(String.valueOf(newQty));
      }
    }
  }

  /**
   * A result below 1 is refused. With a step of 1, a quantity of 1 stays 1, and an empty field
   * gives -1 and is left empty.
   */
  @Override
  public void onHitQtyDecrease()
  {
    String qty = this.quickEnterOrderFragment.getQty();
    if (qty != null) {
      BigDecimal currentQty;
      if (!qty.isEmpty()) {
        currentQty = NumberFormatter.parseDecimal(qty);
      } else {
        currentQty = BigDecimal.ZERO;
      }
      if (currentQty != null) {
        int newQty = currentQty.intValue() - this.qtyStep;
        if (newQty >= 1) {
          this.quickEnterOrderFragment.setQty(String.valueOf(newQty));
        }
      }
    }
  }

  /**
   * Exchange state for the product is looked up by its ATS code and pushed to the detail panel,
   * but only while the start drawer is closed.
   */
  @Override
  public void onDataChanged()
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvExchangeStateUpdate]", 3);
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // 8388611 is Gravity.START
        if ((!QuoteActivity.this.drawerLayout.isDrawerOpen(8388611)) && (QuoteActivity.this.productInfo != null)) {
          QuoteActivity.this.quoteDetailFragment.updateExchangeState(MarketDataCache.getInstance().getEntry(QuoteActivity.this.productInfo.getAtsCode()));
        }
      }
    });
  }

  /**
   * Binds the detail fragment's quote button to this activity, sets the exchange on the
   * quick-entry panel and derives tickSize from the product's formatted tick size. If formatting
   * throws, tickSize becomes null, which turns the tick buttons into no-ops, and qtyStep is still
   * 1. Streams, orders and positions are then loaded for the product.
   */
  @Override
  public void onResumeSession()
  {
    super.onResumeSession();

    this.btnQuoteInput = this.quoteDetailFragment.getQuoteButton();
    this.btnQuoteInput.setOnClickListener(this);
    TradeRecord product = this.productInfo;
    if (product != null) {
      this.quickEnterOrderFragment.setExchange(product.getExchangeType());
      try {
        this.tickSize = new BigDecimal(NumberFormatter.formatValue(this, this.productInfo, this.productInfo.getTickSize(), false));
        this.qtyStep = Integer.parseInt("1");
      } catch (Exception exception) {
        this.tickSize = null;
        this.qtyStep = Integer.parseInt("1");
      }

      sendSingleProductQuoteReq();
      retrieveActiveOrders();
      retrievePositionInfo();
    }
  }

  /**
   * Creates every fragment and commits two transactions: the watchlist into the drawer frame, and
   * detail, queue, buy/sell and quick entry into the main frames. The AHFT fragment is created
   * here but joins the layout only when onAhftModeChanged swaps it into the buy/sell frame. The
   * pager holds the active order page first and the tick chart second.
   */
  @Override
  public void initViews()
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[initChildUI]", 3);

    int sdkInt = Build.VERSION.SDK_INT;

    // 16777216 is FLAG_HARDWARE_ACCELERATED
    getWindow().setFlags(16777216, 16777216);

    setContentView(R.layout.activity_quote);

    this.tvUserId = ((AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id));
    this.tvUserId.setVisibility(4);
    this.tvPageTitle = ((AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title));
    this.tvLastUpdateLabel = ((TextView) findViewById(R.id.tv_label_last_update));
    this.tvLastUpdate = ((TextView) findViewById(R.id.tv_last_update));
    this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
    this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_left, 8388611);
    this.drawerLayout.setDrawerListener(this);
    this.watchlistFragment = new WatchlistFragment(false, this);
    this.quoteDetailFragment = new QuoteDetailFragment(true, true);
    this.bidAskQueueFragment = new BidAskQueueFragment(5);
    this.tickChartFragment = new TickChartFragment(false);
    this.buySellFragment = new BuySellFragment();
    this.quickEnterOrderFragment = new QuickEnterOrderFragment2();
    this.ahftOrderFragment = new QuickEnterOrderFragment();
    this.activeOrderFragment = new ActiveOrderDialogFragment(this);
    this.watchlistTransaction = getSupportFragmentManager().beginTransaction();
    this.quoteTransaction = getSupportFragmentManager().beginTransaction();
    FragmentTransaction sideTransaction = this.watchlistTransaction;
    sideTransaction.add(R.id.layout_side_view_content_frame, this.watchlistFragment, "FragmentConstant.TAG_WATCHLIST");
    sideTransaction.commit();
    FragmentTransaction mainTransaction = this.quoteTransaction;
    mainTransaction.add(R.id.layout_quote_detail_frame, this.quoteDetailFragment, "FragmentConstant.TAG_QUOTE_DETAIL");
    mainTransaction.add(R.id.layout_bid_ask_queue_frame, this.bidAskQueueFragment, "FragmentConstant.TAG_BID_ASK_QUEUE");
    mainTransaction.add(R.id.layout_buy_sell_frame, this.buySellFragment, "FragmentConstant.TAG_BUY_SELL");
    mainTransaction.add(R.id.layout_quick_enter_order_frame, this.quickEnterOrderFragment, "FragmentConstant.TAG_QUICK_ENTER_ORDER");
    mainTransaction.commit();

    this.fragments = new ArrayList<>();
    this.fragments.add(this.activeOrderFragment);
    this.fragments.add(this.tickChartFragment);

    this.pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), this.fragments);
    this.viewPager = ((ViewPager) findViewById(R.id.vp_quote_subview));
    this.viewPager.setAdapter(this.pagerAdapter);
    // Five-unit padding, converted through the display metrics, goes on the left, right and bottom
    // of the pager.
    this.viewPager.setPadding((int) TypedValue.applyDimension(1, 5.0F, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(1, 5.0F, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(1, 5.0F, getResources().getDisplayMetrics()));
    this.tvWatchlistTitle = ((TextView) findViewById(R.id.tv_side_view_title_watchlist));
    this.btnSideMenu = ((Button) findViewById(R.id.btn_action_bar_left_sidemenu));
    this.btnSideMenu.setOnClickListener(this);
    this.btnBack = ((Button) findViewById(R.id.btn_action_bar_back));

    this.menuButton = ((Button) findViewById(R.id.btn_action_bar_app_menu));
    this.menuButton.setOnClickListener(this);
    // updateAhftAvailability does nothing while ahftOrderFragment is null, so this call, made
    // after the fragment exists, applies the product flags to it.
    if (this.productInfo != null) {
      updateAhftAvailability();
    }
  }

  /**
   * Registers the cache and exchange observers and the connection, heartbeat, error, index and
   * user listeners; unregisterListeners removes these together with the listeners added per order
   * click.
   */
  @Override
  public void registerListeners()
  {
    MarketDataCache.getInstance().addObserver(this);
    ExchangeCache2.getInstance().addListener(this);
    app.api.response.EventDispatcher.getInstance().addConnectionListener(this);
    app.api.response.EventDispatcher.getInstance().addHeartbeatListener(this);
    app.api.response.EventDispatcher.getInstance().addErrorListener(this);
    app.api.response.EventDispatcher.getInstance().addIndexListener(this);
    app.api.response.EventDispatcher.getInstance().addUserListener(this);
  }

  /**
   * Only the transaction references are dropped; each later use begins a new one.
   */
  @Override
  public void pauseServices() {
    this.watchlistTransaction = null;
    this.quoteTransaction = null;
  }

  @Override
  public void stopServices() {}

  /**
   * The side menu toggles the start drawer. Back removes the last class from the path and opens
   * it, with the product-search context when that class is MarketPriceActivity and the option
   * master key otherwise. The quote button opens the input dialog, whose value comes back through
   * onInput.
   */
  @Override
  public void onClick(View view)
  {
    super.onClick(view);
    if (view.equals(this.btnSideMenu)) {
      if (this.drawerLayout.isDrawerOpen(8388611)) {
        this.drawerLayout.closeDrawer(8388611);
      } else {
        this.drawerLayout.openDrawer(8388611);
      }
    } else if (view.equals(this.btnBack)) {
      int size = this.registeredActivities.size();
      if (size > 0) {
        Intent intent = new Intent();
        ArrayList list = this.registeredActivities;
        size--;
        // For a path of size 2 this removes the element at index 1, the screen entered most
        // recently.
        Class prevClass = (Class) list.remove(size);
        intent.setClass(this, prevClass);
        if (MarketPriceActivity.class.equals(prevClass)) {
          intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", false));
          intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL", this.marketSymbol);
          intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST", this.productSearchList);
          intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", getIntent().getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", 0));
        } else {
          intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", this.optionMasterKey);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_filp_left_in, R.anim.anim_filp_right_out);
        finish();
      }
    } else if (view.equals(this.btnQuoteInput)) {
      try {
        new QuoteInputDialog(this, this).show();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Each intent extra is read inside its own try, so one bad extra does not stop the rest from
   * loading. The product is looked up by the search key, which also becomes the symbol. btnBack
   * must already be bound when this runs; it is made visible and clickable only when the intent
   * brought a non-empty path.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.filteredActiveOrders = new ArrayList<>();
    this.orderComparator = new TextComparator(1);
    try
    {
      this.pageTitleResId = getIntent().getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.SET_PAGE_TITLE", R.string.quote_page_title);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    try {
      this.optionMasterKey = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    try {
      this.productSearchKey = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY");
      DebugLog.getInstance().logWarning(getClass().getSimpleName(), "currWatchlistItemKey = " + this.productSearchKey, 3);

      this.productSymbol = this.productSearchKey;
      this.productInfo = DataCache.getInstance().getTickById(this.productSearchKey);
      if (this.productInfo != null) {
        updateAhftAvailability();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    try {
      this.marketSymbol = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    try {
      this.productSearchList = ((ArrayList) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST"));
    } catch (Exception exception) {
      exception.printStackTrace();
      this.productSearchList = null;
    }

    this.quotePriceCalculator = new QuotePriceCalculator(this);
    this.isOrderResentWithWarning = new AtomicBoolean(false);

    this.positionMap = new TreeMap<>();
    try {
      this.registeredActivities = ((ArrayList) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH"));
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    ArrayList list = this.registeredActivities;
    if ((list != null) && (list.size() > 0)) {
      this.btnBack.setVisibility(0);
      this.btnBack.setOnClickListener(this);
    } else {
      this.btnBack.setVisibility(4);
    }
  }

  /**
   * Clearing each dialog reference lets the matching null check open a new dialog later. Closing
   * the detail dialog brings the product streams back, and closing the cancel or activate dialog
   * also reloads orders and the chart so the change shows.
   */
  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    if (dialogInterface.equals(this.orderDetailDialog)) {
      this.orderDetailDialog = null;
      if (this.productInfo != null) {
        sendSingleProductQuoteReq();
      }
    } else if (dialogInterface.equals(this.cancelOrderDialog)) {
      this.cancelOrderDialog = null;
      if (this.productInfo != null) {
        refreshOrdersAndTickChart();
        sendSingleProductQuoteReq();
      }
    } else if (dialogInterface.equals(this.activateOrderDialog)) {
      this.activateOrderDialog = null;
      if (this.productInfo != null) {
        refreshOrdersAndTickChart();
        sendSingleProductQuoteReq();
      }
    } else if (dialogInterface.equals(this.orderResponseDialog)) {
      this.orderResponseDialog = null;
    } else if (dialogInterface.equals(this.orderConfirmationDialog)) {
      this.orderConfirmationDialog = null;
    }
  }

  /**
   * Hides and refreshes the watchlist, drops the watchlist streams, and with a product loaded
   * restores the product's orders, chart, streams and positions.
   */
  @Override
  public void onDrawerClosed(View view)
  {
    this.watchlistTransaction = getSupportFragmentManager().beginTransaction();
    this.watchlistTransaction.hide(this.watchlistFragment);
    this.watchlistFragment.refreshWatchlist();
    unsubscribeWatchlistQuote();

    if (this.productInfo != null) {
      refreshOrdersAndTickChart();
      sendSingleProductQuoteReq();
      retrievePositionInfo();
    }
  }

  /**
   * The reverse of a drawer close: the watchlist gets the current symbols and is shown, product
   * streams stop and watchlist quotes are requested.
   */
  @Override
  public void onDrawerOpened(View view)
  {
    this.watchlistFragment.updateWatchlist(WatchlistManager.getInstance().getSymbols());
    this.watchlistTransaction = getSupportFragmentManager().beginTransaction();
    this.watchlistTransaction.show(this.watchlistFragment);

    unsubscribeSingleProductQuote();

    sendWatchlistQuoteReq(WatchlistManager.getInstance().getSymbols());
  }

  /**
   * Starts loading the detail of the tapped active order. A session listener waits for the
   * amendment list, which arrives in onOrderSummary, and an alert listener waits for the execution
   * list, which arrives in onFillList. Each handler removes its own listener, and whichever
   * succeeds second opens the detail dialog, so the replies may come in either order.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    if (adapterView.getId() == R.id.lv_active_order) {
      this.selectedOrder = ((OrderRecord) adapterView.getAdapter().getItem(position));

      this.isAmendmentListReceived = false;
      this.isExecutionListReceived = false;
      showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);

      app.api.response.EventDispatcher.getInstance().addSessionListener(this);
      RequestSender.getInstance().requestAmendmentList(this.selectedOrder.getOrderNum(), true);

      app.api.response.EventDispatcher.getInstance().addAlertListener(this);
      RequestSender.getInstance().requestExecutionList(this.selectedOrder.getOrderNum(), true);
    }
  }

  /**
   * Key code 4 is consumed and routed to handleBackKey; every other key goes to the base class.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == 4) {
      handleBackKey();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The back key opens the logout confirmation, as on the other feature screens. The on-screen back
   * button is the way to the previous screen.
   */
  private void handleBackKey() {
    showInfoDialog();
  }

  /**
   * Dismissing the detail dialog runs onDismiss, which clears orderDetailDialog and, with a
   * product loaded, sends the product quote request again.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    unsubscribeSingleProductQuote();
    Dialog dialog = this.orderDetailDialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Scroll state 1 drops the watchlist streams. State 0, with a product loaded, reloads orders and
   * the chart and requests watchlist quotes again. Any other state does nothing.
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if (scrollState != 0) {
      if (scrollState == 1) {
        unsubscribeWatchlistQuote();
      }
    } else if (this.productInfo != null) {
      refreshOrdersAndTickChart();
      sendWatchlistQuoteReq(WatchlistManager.getInstance().getSymbols());
    }
  }

  /**
   * Removes the DataManager account listener and the alert and session listeners that onItemClick
   * adds, along with everything registerListeners added.
   */
  @Override
  public void unregisterListeners()
  {
    DataManager.getInstance().removeAccountListener(this);
    MarketDataCache.getInstance().removeObserver(this);
    app.api.response.EventDispatcher.getInstance().removeAlertListener(this);
    app.api.response.EventDispatcher.getInstance().removeSessionListener(this);
    ExchangeCache2.getInstance().removeListener(this);
    app.api.response.EventDispatcher.getInstance().removeConnectionListener(this);
    app.api.response.EventDispatcher.getInstance().removeHeartbeatListener(this);
    app.api.response.EventDispatcher.getInstance().removeErrorListener(this);
    app.api.response.EventDispatcher.getInstance().removeIndexListener(this);
    app.api.response.EventDispatcher.getInstance().removeUserListener(this);
  }

  /**
   * Applies the current language strings to the title, labels and the fragments that take a
   * language refresh.
   */
  @Override
  public void loadSessionState()
  {
    this.tvPageTitle.setTextAndResize(getString(this.pageTitleResId));
    this.tvLastUpdateLabel.setText(getString(R.string.last_updat_label));
    this.tvWatchlistTitle.setText(getString(R.string.watchlist_title));
    this.watchlistFragment.refreshLanguage();
    this.quoteDetailFragment.refreshLanguage();
    this.bidAskQueueFragment.refreshLanguage();
    this.quickEnterOrderFragment.refreshLanguage();
    this.buySellFragment.refreshLanguage();
  }

  /**
   * Rebuilds positionMap one account type at a time, and after each merge scans the whole merged
   * map for entries whose symbol equals productSymbol, which must not be null. currOrderParams is
   * not cleared first, so the last matching entry scanned wins, and with no match the previous
   * position remains. A match with a nonzero reference price fills the static panel; a zero one
   * resets the calculator and clears it. The update time is stamped at the end.
   */
  public void retrievePositionInfo() {
    this.positionMap.clear();

    int length = SUPPORTED_PRODUCT_TYPES.length;
    for (int i = 0; i < length; i++)
    {
      TreeMap<String, TreeMap<String, OrderParams>> map = ExchangeProductIndex.buildIndex(SUPPORTED_PRODUCT_TYPES[i]);
      if (map != null) {
        this.positionMap.putAll(map);
        Iterator<TreeMap<String, OrderParams>> iterator = this.positionMap.values().iterator();
        while (iterator.hasNext()) {
          for (OrderParams position : iterator.next().values()) {
            if (this.productSymbol.equals(position.getSymbol())) {
              DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[retrievePositionInfo] Target Position is Found!", 3);
              this.currOrderParams = position;
              this.quotePriceCalculator.setProduct(this.productInfo);
              this.quotePriceCalculator.calculateReferencePrice(this.currOrderParams.getAccount(), this.currOrderParams.getPrice(), this.currOrderParams.getStatus());
              if (this.quotePriceCalculator.getReferencePrice().intValue() != 0) {
                this.quotePriceCalculator.calculateChangeRatio(this.currOrderParams.getTimeInForce(), this.currOrderParams.getNote());
                this.quotePriceCalculator.calculateRatioPairA(this.currOrderParams.getAccount(), this.currOrderParams.getExpiry());
                if (this.isAhftMode) {
                  this.ahftOrderFragment.updatePositionStaticInfo(this.productInfo, this.quotePriceCalculator.getReferencePrice(), this.quotePriceCalculator.getChangeRatio());
                } else {
                  this.buySellFragment.updatePositionStaticInfo(this.productInfo, this.quotePriceCalculator.getReferencePrice(), this.quotePriceCalculator.getChangeRatio());
                }
              } else {
                this.quotePriceCalculator.reset();
                if (this.isAhftMode) {
                  this.ahftOrderFragment.clearPosition();
                } else {
                  this.buySellFragment.clearPosition();
                }
              }
            }
          }
        }
      }
    }
    this.tvLastUpdate.setText(ServerClock.getInstance().currentTime());
  }

  /**
   * Raises the hit tick by one tick size. For example, 0.05 plus a tick of 0.01 gives 0.06; then
   * the field and the quick prices are updated. A failing setHitTick is logged and the price
   * update still runs.
   */
  @Override
  public void onHitTickIncrease()
  {
    String hitTick = this.quickEnterOrderFragment.getHitTick();

    if (hitTick != null)
    {
      BigDecimal currentHitTick = c_2.a(this, this.productInfo, hitTick);

      if (currentHitTick != null) {
        BigDecimal step = this.tickSize;
        if (step != null) {
          this.newHitTick = currentHitTick.add(step);
          DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onHitTickIncrease] bdNewHitTick = " + this.newHitTick, 3);

          String hitTickText = NumberFormatter.isFractional(this.productInfo) ? NumberFormatter.normalizeValue(this.newHitTick.toPlainString(), this.productInfo) : this.newHitTick.toPlainString();
          try {
            this.quickEnterOrderFragment.setHitTick(this.productInfo, hitTickText);
          } catch (Exception exception) {
            exception.printStackTrace();
          }
          updateQuickOrderPrices(this.newHitTick);
        }
      }
    }
  }

  /**
   * compareAndSet lets only the first call after a fresh submission resend. The resend carries the
   * reconfirm flag, which does not clear the guard, so a second warning on the same order does not
   * send it again.
   */
  @Override
  public void onRefresh()
  {
    if (this.isOrderResentWithWarning.compareAndSet(false, true)) {
      DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[resendOrderWithWarning]", 6);
      onPlaceQuickOrderConfirmed(this.lastHitPrice, this.lastIsHitBuy, true);
    }
  }

  /**
   * Only the quote list is subscribed for watchlist symbols; a null or empty list still registers
   * the two listeners.
   */
  private void sendWatchlistQuoteReq(ArrayList<String> symbols)
  {
    EventDispatcher.getInstance().addPositionListener(this);
    EventDispatcher.getInstance().addOrderListener(this);
    if ((symbols != null) && (symbols.size() > 0)) {
      app.cache.RequestSender.getInstance().subscribeQuoteList(symbols);
    }
  }

  /**
   * Orders classed as trigger orders by their status are cancelled through cancelTriggerOrder. The
   * result arrives in onAmendOrderStatus.
   */
  @Override
  public void onOrderUpdated(OrderRecord order, TradeRecord product)
  {
    showProgressDialog(TimerManager.TimerDuration.ORDER_RESPONSE);
    if (!StopTriggerUtil.isTriggerOrderStatus(order.getOrderStatus())) {
      RequestSender.getInstance().cancelOrder(order.getOrderNum(), order.getAccountId(), order.getExchange(), SpeedType.MOBILE_SPEED);
    } else {
      RequestSender.getInstance().cancelTriggerOrder(order.getOrderNum(), order.getAccountId(), order.getExchange(), SpeedType.MOBILE_SPEED);
    }
  }

  /**
   * Swaps the AHFT or buy/sell fragment into the buy/sell frame and fills it at once from the
   * calculator's current reference price, change ratio and estimated value. Quick-entry controls
   * are enabled only in AHFT mode.
   */
  @Override
  public void onAhftModeChanged(boolean enabled)
  {
    this.isAhftMode = enabled;
    this.quoteTransaction = getSupportFragmentManager().beginTransaction();
    if (enabled) {
      FragmentTransaction transaction = this.quoteTransaction;
      transaction.setTransition(4099);
      transaction.replace(R.id.layout_buy_sell_frame, this.ahftOrderFragment, "FragmentConstant.TAG_QUICK_ENTER_ORDER_AHFT");
      transaction.commit();
      this.ahftOrderFragment.updatePositionStaticInfo(this.productInfo, this.quotePriceCalculator.getReferencePrice(), this.quotePriceCalculator.getChangeRatio());
      this.ahftOrderFragment.updatePositionQuoteInfo(this.quotePriceCalculator.getEstimatedValue());

      // Base prices come from the bid/ask queue through c_2.a; a missing value, "-" or empty text
      // is shown as "0".
      String buyPrice = c_2.a(this, this.bidAskQueueFragment.getBidPrice(), this.bidAskQueueFragment.getAskPrice(), null, true);
      String sellPrice = c_2.a(this, this.bidAskQueueFragment.getBidPrice(), this.bidAskQueueFragment.getAskPrice(), null, false);
      if ((buyPrice != null) && (!buyPrice.equals("-")) && (!buyPrice.isEmpty())) {
        this.quickEnterOrderFragment.setBuyPrice(this.productInfo, buyPrice, true);
      } else {
        this.quickEnterOrderFragment.setBuyPrice(this.productInfo, "0", true);
      }
      if ((sellPrice != null) && (!sellPrice.equals("-")) && (!sellPrice.isEmpty())) {
        this.quickEnterOrderFragment.setSellPrice(this.productInfo, sellPrice, true);
      } else {
        this.quickEnterOrderFragment.setSellPrice(this.productInfo, "0", true);
      }
      // newHitTick restarts at zero, so the next pushes apply no offset until the tick buttons or
      // input change it; the tick field is set to one tick size, and a null tickSize is caught and
      // leaves the field as it was.
      this.newHitTick = BigDecimal.ZERO;
      try {
        this.quickEnterOrderFragment.setHitTick(this.productInfo, this.tickSize.toPlainString());
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    } else {
      FragmentTransaction transaction = this.quoteTransaction;
      transaction.setTransition(4099);
      transaction.replace(R.id.layout_buy_sell_frame, this.buySellFragment, "FragmentConstant.TAG_BUY_SELL");
      transaction.commit();
      this.buySellFragment.updatePositionStaticInfo(this.productInfo, this.quotePriceCalculator.getReferencePrice(), this.quotePriceCalculator.getChangeRatio());
      this.buySellFragment.updatePositionQuoteInfo(this.quotePriceCalculator.getEstimatedValue());
    }
    this.quickEnterOrderFragment.setControlsEnabled(enabled);
  }

  /**
   * Needs a valid quantity and hit tick; otherwise an invalid-input alert is shown. Only one
   * confirmation dialog opens at a time, and it receives the product, contract name, price, both
   * quick-entry fragments and the sell side.
   */
  @Override
  public void onHitSell(String hitSellPrice)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onHitSell] hitSellPrice = " + hitSellPrice, 3);

    if ((this.quickEnterOrderFragment.isQtyValid()) && (this.quickEnterOrderFragment.isHitTickValid()))
    {
      if (this.orderConfirmationDialog == null) {
        try {
          this.orderConfirmationDialog = new OrderConfirmationDialog3(this, this);
          this.orderConfirmationDialog.setOrder(this.productSymbol, this.quoteDetailFragment.getContractName(), hitSellPrice, this.quickEnterOrderFragment, this.ahftOrderFragment, false);
          this.orderConfirmationDialog.setOnDismissListener(this);
          this.orderConfirmationDialog.show();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    }
    else {
      showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
    }
  }

  /**
   * Mirrors onConnected2 but opens TradeActivity preset to sell.
   */
  @Override
  public void onDisconnected()
  {
    this.registeredActivities.add(QuoteActivity.class);
    String searchKey = this.productSearchKey;
    if ((searchKey != null) && (!"".equals(searchKey))) {
      Intent intent = new Intent();
      intent.setClass(this, TradeActivity.class);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", this.productSearchKey);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", false);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", this.registeredActivities);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", this.optionMasterKey);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL", this.marketSymbol);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST", this.productSearchList);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.SHOW_PRODUCT_SEARCH", false));
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", getIntent().getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", 0));
      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
    }
  }

  @Override
  public void onDrawerStateChanged(int state)
  {
    // state 1 is dragging
    if (state == 1) {
      unsubscribeWatchlistQuote();
    }
  }

  /**
   * An order not in a closed status is appended, with no check for an existing copy, so callers
   * clear the list first. A closed order removes entries with its order number. Any exception is
   * swallowed and the list keeps whatever state it reached.
   */
  private synchronized void updateFilteredActiveOrderList(OrderRecord order)
  {
    DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateFilteredActiveOrderList] order.getOrderNum() = " + order.getOrderNum() + " | order.getOrderStatus() = " + order.getOrderStatus(), 3);
    try {
      OrderStatus orderStatus = order.getOrderStatus();
      if (!OrderStatusDisplay.CLOSED_STATUSES.contains(orderStatus)) {
        this.filteredActiveOrders.add(order);
        DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateFilteredActiveOrderList] isSpecificActiveOrder", 3);
      } else {
        int size = this.filteredActiveOrders.size();
        for (int i = 0; i < size; i++) {
          OrderRecord activeOrder = this.filteredActiveOrders.get(i);
          if (activeOrder.getOrderNum().equals(order.getOrderNum())) {
            this.filteredActiveOrders.remove(activeOrder);
          }
        }
      }
    } catch (Exception exception) {}
  }

  /**
   * Same checks and single-dialog rule as onHitSell, with the buy side.
   */
  @Override
  public void onHitBuy(String hitBuyPrice)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onHitBuy] hitBuyPrice = " + hitBuyPrice, 3);

    if ((this.quickEnterOrderFragment.isQtyValid()) && (this.quickEnterOrderFragment.isHitTickValid()))
    {
      if (this.orderConfirmationDialog == null) {
        try {
          this.orderConfirmationDialog = new OrderConfirmationDialog3(this, this);
          this.orderConfirmationDialog.setOrder(this.productSymbol, this.quoteDetailFragment.getContractName(), hitBuyPrice, this.quickEnterOrderFragment, this.ahftOrderFragment, true);
          this.orderConfirmationDialog.setOnDismissListener(this);
          this.orderConfirmationDialog.show();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    }
    else {
      showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
    }
  }

  /**
   * The start drawer's shadow is set again on every slide step.
   */
  @Override
  public void onDrawerSlide(View view, float slideOffset) {
    this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_left, 8388611);
  }

  /**
   * The entered value is sent as a quote request for the current product. The answer arrives in
   * onResultCheck.
   */
  @Override
  public void onInput(String value)
  {
    showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);
    RequestSender.getInstance().sendQuoteRequest(this.productInfo.getExchangeType(), this.productInfo.getId(), value, SpeedType.MOBILE_SPEED, MarketState.getInstance().getClientVersion());
  }

  /**
   * Closes the progress dialog that onInput opened; only a reply with errors shows anything, as
   * server messages.
   */
  @Override
  public void onResultCheck(ResultCheckHandler response)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.dismissProgressDialog();
        if (response.hasErrors()) {
          QuoteActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes());
        }
      }
    });
  }

  /**
   * Switches the screen to another product from the watchlist. With a valid key it clears the
   * quote, queues, quick controls, calculator and both position panels, stops the old product's
   * streams, then loads the new product, tick size and key. If the drawer is open, performClick
   * closes it, and onDrawerClosed subscribes and loads the new product. Any exception, such as an
   * unknown key giving a null product, leaves tickSize null and skips that click.
   */
  @Override
  public void onAlertChanged(String searchKey, boolean isValid)
  {
    if (isValid) {
      this.quoteDetailFragment.clearQuote();
      BidAskQueueFragment queueFragment = this.bidAskQueueFragment;
      queueFragment.clearBidQuotes();
      queueFragment.clearAskQuotes();
      this.quickEnterOrderFragment.setControlsEnabled(false);
      this.quotePriceCalculator.reset();
      try
      {
        QuickEnterOrderFragment ahftFragment = this.ahftOrderFragment;
        ahftFragment.clearPosition();
        ahftFragment.clearPnl();
      } catch (Exception exception) {}
      try {
        BuySellFragment buySell = this.buySellFragment;
        buySell.clearPosition();
        buySell.clearPnl();
      } catch (Exception exception) {}
      unsubscribeSingleProductQuote();
      try
      {
        this.productInfo = DataCache.getInstance().getTickById(searchKey);
        if (this.productInfo != null) {
          updateAhftAvailability();
        }
        this.quickEnterOrderFragment.setExchange(this.productInfo.getExchangeType());
        this.productSearchKey = searchKey;
        this.productSymbol = searchKey;

        this.tickSize = new BigDecimal(NumberFormatter.formatValue(this, this.productInfo, this.productInfo.getTickSize(), false));

        this.btnSideMenu.performClick();
      } catch (Exception exception) {
        this.tickSize = null;
      }
    }
    else {
      showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
    }
  }

  /**
   * Changes an order's status instead of cancelling it. Orders not classed as trigger orders go
   * through requestOrderAmendment with INACTIVE_ORDER or NEW_ORDER as the target; trigger orders
   * go through requestOrderTrade with TRIGGER_ORDER_INACTIVE or TRIGGER_ORDER and keep their
   * trigger type. The account id comes from MarketState rather than from the order.
   */
  @Override
  public void onOrderRemovedWithFlag(OrderRecord order, TradeRecord product, boolean toInactive)
  {
    showProgressDialog(TimerManager.TimerDuration.ORDER_RESPONSE);

    if (!StopTriggerUtil.isTriggerOrderStatus(order.getOrderStatus())) {
      RequestSender.getInstance().requestOrderAmendment(order.getOrderNum(), MarketState.getInstance().getAccountId(), order.getExchange(), "", SpeedType.MOBILE_SPEED, true, OrderChangeType.AMEND_STATUS, order.getOrderStatus(), toInactive ? OrderStatus.INACTIVE_ORDER : OrderStatus.NEW_ORDER, "", "", "", "");
    } else {
      RequestSender.getInstance().requestOrderTrade(order.getOrderNum(), MarketState.getInstance().getAccountId(), order.getExchange(), "", SpeedType.MOBILE_SPEED, true, AmendType.AMEND_STATUS, order.getOrderStatus(), toInactive ? OrderStatus.TRIGGER_ORDER_INACTIVE : OrderStatus.TRIGGER_ORDER, "", "", "", order.getTriggerType(), "", "");
    }
  }

  /**
   * With a product, opens one cancel dialog at a time; without one, an invalid-product alert is
   * shown.
   */
  @Override
  public void onOrderRemoved(OrderRecord order, TradeRecord product)
  {
    if (product != null) {
      if (this.cancelOrderDialog == null) {
        try {
          this.cancelOrderDialog = new CancelOrderDialog(this, this, this);
          this.cancelOrderDialog.setOrder(order, product);
          this.cancelOrderDialog.setOnDismissListener(this);
          this.cancelOrderDialog.show();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    } else {
      showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
    }
  }

  /**
   * Passes the AHFT checkbox state to the AHFT fragment, which onPlaceQuickOrderConfirmed reads
   * when sending.
   */
  @Override
  public void onAhftOptionChanged(boolean isChecked) {
    this.ahftOrderFragment.setAhftChecked(isChecked);
  }

  /**
   * Sends a limit order at the hit price for the quick-entry quantity and validity, with the AHFT
   * checkbox state. A null or empty price sends nothing. A null client info from c_2.a returns
   * before the progress dialog opens, so no order goes out and nothing is shown. Price and side
   * are stored before that check, for any later resend.
   */
  @Override
  public void onPlaceQuickOrderConfirmed(String hitPrice, boolean isHitBuy, boolean isOrderReconfirm)
  {
    // This clears the resend guard for every new submission, so a warning on this order can
    // trigger one new resend.
    if (!isOrderReconfirm) {
      this.isOrderResentWithWarning.set(false);
    }

    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onPlaceQuickOrderConfirmed] hitPrice = " + hitPrice + " | isHitBuy = " + isHitBuy + " | isOrderReconfirm = " + isOrderReconfirm + " | isOrderResentWithWarning = " + this.isOrderResentWithWarning.get(), 3);
    if ((hitPrice != null) && (!hitPrice.isEmpty())) {
      this.lastHitPrice = hitPrice;
      this.lastIsHitBuy = isHitBuy;
      ContractType contractType = ContractType.fromCode(this.productInfo.getContractCode());
      ProductType clientInfo = c_2.a(this.productInfo.getBrokerCode(), this.productInfo.getUnderlyingCode(), this.productInfo.getId(), this.productInfo.getId(), contractType);
      DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onPlaceQuickOrderConfirmed] clientInfo = " + clientInfo, 6);

      if (clientInfo == null) {
        return;
      }

      showProgressDialog(TimerManager.TimerDuration.ORDER_RESPONSE);

      String expiryDate = null;
      try {
        // Only DATE validity carries an expiry, taken from the first eight characters of the
        // product expiry; an expiry shorter than that throws, is caught, and leaves expiryDate
        // null.
        if ((this.productInfo.getExpiry() != null) && (TimeInForce.DATE.equals(this.quickEnterOrderFragment.getValidity()))) {
          expiryDate = this.productInfo.getExpiry().substring(0, 8);
        }
        DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[confirmSubmitOrder] expiryDate = " + expiryDate, 6);
      } catch (Exception exception) {
        exception.printStackTrace();
      }

      RequestSender.getInstance().requestNewOrder(isHitBuy, false, this.productSymbol, this.quickEnterOrderFragment.getQty(), hitPrice, "", this.productInfo.getExchangeType(), OrderKind.PRICE_LIMIT, this.quickEnterOrderFragment.getValidity(), expiryDate, clientInfo, SpeedType.MOBILE_SPEED, isOrderReconfirm, MarketState.getInstance().getAccountId(), this.productInfo.getCurrencyCode(), this.ahftOrderFragment.isAhftChecked(), null);
    }
  }

  /**
   * A lot size must parse as an integer above zero: "5" is accepted, while "0", "" and "abc" raise
   * the invalid-input alert. For the hit tick, newHitTick is recomputed from the raw value through
   * c_2.b whether or not setHitTick accepted it, and the quick prices are updated whenever the
   * result parses.
   */
  @Override
  public void onInputChanged(int viewId, String value)
  {
    if (viewId == R.id.et_lot_size)
    {
      boolean isValidQty;
      try {
        isValidQty = (!value.isEmpty()) && (Integer.parseInt(value) > 0);
      } catch (NumberFormatException exception) {
        isValidQty = false;
      }
      if (isValidQty) {
        this.quickEnterOrderFragment.setQty(value);
        this.quickEnterOrderFragment.dismissKeyboard();
      } else {
        showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
      }
    } else if (viewId == R.id.et_hit_tick)
    {
      if (this.quickEnterOrderFragment.setHitTick(this.productInfo, value)) {
        this.quickEnterOrderFragment.dismissKeyboard();
      } else {
        showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
      }
      this.newHitTick = NumberFormatter.parseDecimal(c_2.b(this, this.productInfo, value));

      BigDecimal hitTick = this.newHitTick;
      if (hitTick != null) {
        updateQuickOrderPrices(hitTick);
      }
    }
  }

  /**
   * Adds hitTick to the buy base and subtracts it from the sell base, both bases taken from the
   * bid/ask queue. For example, a buy base of 100.5, a sell base of 100.0 and a hit tick of 0.2
   * give 100.7 and 99.8. A base that is missing or does not parse counts as zero, so the buy price
   * becomes the tick itself. A null hitTick changes nothing.
   */
  private void updateQuickOrderPrices(BigDecimal hitTick)
  {
    String sellBasePrice = c_2.a(this, this.bidAskQueueFragment.getBidPrice(), this.bidAskQueueFragment.getAskPrice(), null, false);
    String buyBasePrice = c_2.a(this, this.bidAskQueueFragment.getBidPrice(), this.bidAskQueueFragment.getAskPrice(), null, true);

    String formattedSellBase = NumberFormatter.formatValue(this, this.productInfo, sellBasePrice, false);
    String formattedBuyBase = NumberFormatter.formatValue(this, this.productInfo, buyBasePrice, false);

    BigDecimal bdSellBase = NumberFormatter.parseDecimal(formattedSellBase);
    BigDecimal bdBuyBase = NumberFormatter.parseDecimal(formattedBuyBase);

    if (bdSellBase == null) {
      bdSellBase = BigDecimal.ZERO;
    }
    if (bdBuyBase == null) {
      bdBuyBase = BigDecimal.ZERO;
    }

    if (hitTick != null) {
      BigDecimal bdQuickBuyPrice = bdBuyBase.add(hitTick);
      DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[updateQuickOrderPrices] newHitTick = " + hitTick, 3);
      DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[updateQuickOrderPrices] bdQuickBuyPrice = " + bdQuickBuyPrice, 3);

      if (bdQuickBuyPrice != null) {
        String quickBuyPrice = NumberFormatter.isFractional(this.productInfo) ? NumberFormatter.normalizeValue(bdQuickBuyPrice.toPlainString(), this.productInfo) : bdQuickBuyPrice.toPlainString();
        this.quickEnterOrderFragment.setBuyPrice(this.productInfo, quickBuyPrice, false);
      }
    }
    if (hitTick != null) {
      BigDecimal bdQuickSellPrice = bdSellBase.subtract(hitTick);

      if (bdQuickSellPrice != null) {
        String quickSellPrice = NumberFormatter.isFractional(this.productInfo) ? NumberFormatter.normalizeValue(bdQuickSellPrice.toPlainString(), this.productInfo) : bdQuickSellPrice.toPlainString();
        this.quickEnterOrderFragment.setSellPrice(this.productInfo, quickSellPrice, false);
      }
    }
  }

  /**
   * Order status replies close the progress dialog and go to OrderResponseDialogManager on the UI
   * thread, with this activity as both the host screen and the StatusListener.
   */
  @Override
  public void onOrderStatus(OrderStatusParser response, boolean isPush)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvAmendOrderResponse]", 3);

    final QuoteActivity activity = this;
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.dismissProgressDialog();
        OrderResponseDialogManager.getInstance().handleOrderResponse(response.getOrderNo(), response.getStatus(), response.getErrorCodes(), response.getResults(), response.hasErrors(), (BaseActivity) activity, (StatusListener) activity, false);
      }
    });
  }

  /**
   * Cancel and status-change replies, including those requested through onOrderUpdated, are
   * handled the same way as order status replies.
   */
  @Override
  public void onAmendOrderStatus(AmendOrderStatusParser response, boolean isPush)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvCancelOrderResponse]", 3);

    final QuoteActivity activity = this;
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.dismissProgressDialog();
        OrderResponseDialogManager.getInstance().handleOrderResponse(response.getOrderNo(), response.getStatus(), response.getErrorCodes(), response.getResults(), response.hasErrors(), (BaseActivity) activity, (StatusListener) activity, false);
      }
    });
  }

  /**
   * The pushed order itself is not used; the whole book for productSymbol is reloaded from
   * DataManager, filtered and shown.
   */
  @Override
  public void onOrderUpdate(OrderRecord order)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.fullOrderBook = DataManager.getInstance().getOrdersByGroup(QuoteActivity.this.productSymbol);
        QuoteActivity.this.rebuildFilteredActiveOrders();
        QuoteActivity.this.refreshActiveOrderList();
      }
    });
  }

  /**
   * The execution-list half of the detail load. Success marks it received and opens the dialog if
   * the amendment list is already in; errors leave the flag false and show the server messages, so
   * no dialog opens for that tap.
   */
  @Override
  public void onFillList(FillListHandler response)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvClientOrderExecutionListResponse]", 6);

    app.api.response.EventDispatcher.getInstance().removeAlertListener(this);

    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (!response.hasErrors()) {
          QuoteActivity.this.isExecutionListReceived = true;
          if (QuoteActivity.this.isAmendmentListReceived) {
            QuoteActivity.this.showOrderDetailDialog();
          }
        } else {
          QuoteActivity.this.isExecutionListReceived = false;
          QuoteActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes());
        }
      }
    });
  }

  /**
   * The amendment-list half of the detail load, mirroring onFillList.
   */
  @Override
  public void onOrderSummary(OrderListHandler2 response)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvClientOrderAmendmentListResponse]", 6);

    app.api.response.EventDispatcher.getInstance().removeSessionListener(this);

    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (!response.hasErrors()) {
          QuoteActivity.this.isAmendmentListReceived = true;
          if (QuoteActivity.this.isExecutionListReceived) {
            QuoteActivity.this.showOrderDetailDialog();
          }
        } else {
          QuoteActivity.this.isAmendmentListReceived = false;
          QuoteActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes());
        }
      }
    });
  }

  /**
   * With a product, opens one activate dialog at a time; without one, an invalid-product alert is
   * shown.
   */
  @Override
  public void onOrderAddedWithFlag(OrderRecord order, TradeRecord product, boolean isActive)
  {
    if (product != null) {
      if (this.activateOrderDialog == null) {
        try {
          this.activateOrderDialog = new ActivateOrderDialog(this, this, this);
          this.activateOrderDialog.setOrder(order, product);
          this.activateOrderDialog.setOnDismissListener(this);
          this.activateOrderDialog.show();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    } else {
      showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
    }
  }

  /**
   * Opens the amend screen for the order, carrying its number, type, validity, price, quantity,
   * side, trigger class, AHFT and inactive flags, plus the condition code, in which "-" becomes
   * empty. The class path is extended first, and this screen finishes.
   */
  @Override
  public void onOrderAdded(OrderRecord order, TradeRecord product)
  {
    if (product != null) {
      String productKey = order.getSymbol();

      this.registeredActivities.add(QuoteActivity.class);
      DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "alClassPath = " + this.registeredActivities.toString(), 3);

      Intent intent = new Intent();
      intent.setClass(this, OrderAmendActivity.class);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productKey);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", this.registeredActivities);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", this.optionMasterKey);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", order.isBuyOrder());
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.IS_TRIGGER_ORDER", StopTriggerUtil.isTriggerOrderStatus(order.getOrderStatus()));
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_NO", order.getOrderNum());
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_TYPE", order.getOrderType());
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_VALIDITY", order.getValidity());
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_PRICE", order.getPrice());
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_QTY", order.getQty());
      TriggerType triggerType = order.getTriggerType();
      String conditionValue = order.getConditionValue();
      order.isBuyOrder().booleanValue();
      String conditionCode = StopTriggerUtil.formatCondition(triggerType, conditionValue);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_CONDITION_CODE", "-".equals(conditionCode) ? "" : conditionCode);
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_IS_AHFT", order.isAhft());
      intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_IS_INACTIVE", OrderStatusDisplay.isInactive(order.getOrderStatus()));
      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
    } else {
      showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_product));
    }
  }

  /**
   * A message-flagged push shows its error numbers. While the drawer is open every price push
   * feeds the watchlist rows; otherwise only pushes for the current product update the detail,
   * chart, AHFT quick prices, P&L and update time.
   */
  @Override
  public void onPositionUpdate(SummaryHandler push)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvSymbolPriceInfoPricePush] Product Symbol = " + push.getSymbol(), 3);

    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (!push.isInMessage()) {
          if (QuoteActivity.this.drawerLayout.isDrawerOpen(8388611)) {
            QuoteActivity.this.watchlistFragment.setProducts(push);
          } else if ((push != null) && (QuoteActivity.this.productInfo != null) && (QuoteActivity.this.productInfo.getId().equals(push.getSymbol()))) {
            QuoteActivity.this.lastPrice = push.getLastPrice();
            QuoteActivity.this.quoteDetailFragment.updateProduct(push, QuoteActivity.this.productInfo);

            QuoteActivity.this.tickChartFragment.updateTrades(push.getLastPrice(), push.getHighPrice(), push.getLowPrice(), push.getVolume());
            if (QuoteActivity.this.isAhftMode) {
              QuoteActivity.this.updateQuickOrderPrices(QuoteActivity.this.newHitTick);
            }
            QuoteActivity.this.refreshPositionQuoteInfo();

            QuoteActivity.this.tvLastUpdate.setText(ServerClock.getInstance().currentTime());
          }
        }
        else
        {
          QuoteActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, push.getErrorNumbers());
        }
      }
    });
  }

  /**
   * Depth pushes are used only with the drawer closed and only for the current product; they
   * refill the queues and then recompute the AHFT quick prices and P&L from the new bid and ask.
   */
  @Override
  public void onOrderUpdate(BidAskHandler push)
  {
    DebugLog.getInstance().logWarning(QuoteActivity.class.getSimpleName(), "[onRecvSymbolPriceDepthPush] Product Symbol = " + push.getSymbol(), 3);

    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (!push.isInMessage()) {
          if ((!QuoteActivity.this.drawerLayout.isDrawerOpen(8388611)) && (push != null) && (QuoteActivity.this.productInfo != null)
                  && (QuoteActivity.this.productInfo.getId().equals(push.getSymbol()))) {
            QuoteActivity.this.bidAskQueueFragment.updateQueues(push.getBidQuotes(), push.getAskQuotes(), QuoteActivity.this.productInfo);
            if (QuoteActivity.this.isAhftMode) {
              QuoteActivity.this.updateQuickOrderPrices(QuoteActivity.this.newHitTick);
            }
            QuoteActivity.this.refreshPositionQuoteInfo();
            QuoteActivity.this.tvLastUpdate.setText(ServerClock.getInstance().currentTime());
          }
        } else {
          QuoteActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, push.getErrorNumbers());
        }
      }
    });
  }

  /**
   * The push is posted twice before it runs. It is stored whatever its symbol, and
   * refreshPositionQuoteInfo decides whether it matches the current product.
   */
  @Override
  public void onAccountUpdate(ActionQuoteHandler push)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.uiHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (!push.isInMessage()) {
              QuoteActivity.this.actionQuote = push;
              QuoteActivity.this.refreshPositionQuoteInfo();
            } else {
              QuoteActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, push.getErrorNumbers());
            }
          }
        });
      }
    });
  }

  /**
   * Replies to new orders, including resends from onRefresh, close the progress dialog and go to
   * OrderResponseDialogManager like the other order replies.
   */
  @Override
  public void onOrderReturnStatus(OrderReturnStatusParser response, boolean isPush)
  {
    final QuoteActivity activity = this;
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        QuoteActivity.this.dismissProgressDialog();
        OrderResponseDialogManager.getInstance().handleOrderResponse(response.getOrderNo(), response.getStatus(), response.getErrorCodes(), response.getResults(), response.hasErrors(), (BaseActivity) activity, (StatusListener) activity, false);
      }
    });
  }

  /**
   * Applies only to a product that has a contract code and whose contract size is not fixed. The
   * size is shown as an integer, so "10.0" becomes "10"; text that does not parse as a number is
   * shown unchanged.
   */
  @Override
  public void onContractSize(ContractSizeHandler response)
  {
    this.uiHandler.post(new Runnable()
    {
      @Override
      public void run() {
        if ((!response.hasErrors()) && (QuoteActivity.this.productInfo != null) && (QuoteActivity.this.productInfo.getContractCode() != null) && (!QuoteActivity.this.productInfo.isContractSizeFixed()))
        {
          String contractSize;
          try
          {
            contractSize = String.valueOf(Double.valueOf(response.getContractSize()).intValue());
          } catch (Exception exception) {
            exception.printStackTrace();
            contractSize = response.getContractSize();
          }

          QuoteActivity.this.quoteDetailFragment.setContractSize(contractSize);
        }
      }
    });
  }

  @Override
  public void onStatusChanged(boolean status) {}

  /**
   * A product deleted from the watchlist: the list is shown again without it.
   */
  @Override
  public void onMessage(String message) {
    this.watchlistFragment.updateWatchlist(WatchlistManager.getInstance().getSymbols());
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

  @Override
  public void onDisconnect() {}
}

/*
 * Drives a screen that amends one existing order. onCreate copies the order's number, price,
 * quantity, type, validity, condition code and flags from intent extras into fields, and
 * onResumeSession writes them into the amend form fragment and records the form's resulting text
 * as the baseline for later change checks. For the single symbol it then subscribes to quote,
 * trade and depth pushes and scans positions; push callbacks post to uiHandler to update the
 * quote, depth and buy/sell fragments. Keyboard callbacks step the price, trigger price or
 * quantity, refresh validates the form and opens a confirmation dialog, and setVisibleAnimated
 * sends the amendment or trigger-order request. Navigation away pops the registeredActivities
 * stack carried between activities in intents.
 */
package com.evvevik.chief.fso.mtrader.orderamend.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.c_2;
import androidx.fragment.app.FragmentTransaction;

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
import app.trade.protocol.code.AmendType;
import app.trade.protocol.code.OrderChangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.ProductAccountType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.listener2.OrderStatusListener;
import app.market.feed.xml.OrderStatusParser;
import app.margin.OrderParams;
import app.margin.TradeRecord;
import app.api.response.ExchangeCache2;
import app.trade.keyboard.ui.listener.KeyboardActionListener;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.dialog.OrderConfirmationDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.util.ExchangeProductIndex;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderResponseDialogManager;
import com.evvevik.chief.fso.mtrader.listeners.StatusListener;
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.order.amend.OrderAmendDetailFragment;
import com.evvevik.chief.fso.mtrader.order.ui.BidAskQueueFragment;
import com.evvevik.chief.fso.mtrader.order.ui.BuySellFragment;
import com.evvevik.chief.fso.mtrader.order.ui.QuoteDetailFragment;
import com.evvevik.chief.fso.mtrader.net.listener.ConnectionListener;
import com.evvevik.chief.fso.mtrader.quote.activity.QuoteActivity;
import com.evvevik.chief.fso.mtrader.widget.listener.ViewStateListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Several listener callbacks are empty here, so only the callbacks with bodies affect this screen;
 * push and status callbacks that may arrive off the main flow all hand their work to uiHandler
 * before touching views.
 */
public class OrderAmendActivity extends BaseActivity implements ConnectionListener, ViewStateListener, StatusListener, DialogInterface.OnDismissListener, KeyboardActionListener, PositionListener, AccountListener, OrderListener, MarketDataCache.CacheObserver, ExchangeCache2.UpdateListener, OrderStatusListener
{
    /**
     * retrievePositionInfo builds one position index per entry here, in this order, and merges
     * them with putAll, so an outer key produced by a later type replaces the same key from an
     * earlier one.
     */
    private final static ProductAccountType[] SUPPORTED_PRODUCT_TYPES = { ProductAccountType.HKF_FUTURES, ProductAccountType.STOCK_OPTIONS, ProductAccountType.GLOBAL_FUTURES };

    private AutoResizeTextView titleBarUserIdView = null;
    private AutoResizeTextView titleBarTitleView = null;

    private TextView lastUpdateLabelView = null;
    private TextView lastUpdateView = null;

    private FragmentTransaction fragmentTransaction = null;
    private QuoteDetailFragment quoteDetailFragment = null;
    private BidAskQueueFragment bidAskQueueFragment = null;
    private BuySellFragment buySellFragment = null;
    /**
     * The amend form is the single source of the price, quantity and trigger price text that the
     * steppers, validation and submission read and write.
     */
    private OrderAmendDetailFragment orderSubmitFormFragment = null;

    /**
     * Read from the intent with a default of true; it fixes the side shown in the buy/sell
     * fragment, the form theme, and is passed to every c_2.a call and to the confirmation dialog.
     */
    private boolean isBuyOrder = true;
    /**
     * Decides which change check refresh runs and whether setVisibleAnimated sends
     * requestOrderAmendment or requestOrderTrade.
     */
    private boolean isTriggerOrder = false;
    private TradeRecord product = null;
    /**
     * The same intent value serves as productSymbol and as the DataCache lookup key, and is handed
     * back to whichever activity is opened next.
     */
    private String watchlistItemKey = null;
    private String productSymbol = null;
    private String optionMasterKey = null;

    /**
     * The orderBook fields hold the order as it stood when the screen opened; they are set only in
     * onCreate and act as the old values sent with an amendment.
     */
    private String orderBookOrderNo = null;
    private String orderBookPrice = null;
    /**
     * Captured in onResumeSession right after the form is filled, only when orderBookPrice is
     * non-null, so it is in the form's own text format and compares like for like with later form
     * text.
     */
    private String originalPrice = null;
    /**
     * The form's formatted price taken at the same moment; setVisibleAnimated compares the new
     * formatted price with it and sends it as the old price.
     */
    private String originalPriceType = null;
    /**
     * Trigger price text read back from the form after setConditionCode has filled it, used as the
     * baseline in the trigger-order change check.
     */
    private String originalTriggerPrice = null;
    private String orderBookQty = null;
    private OrderKind orderBookOrderType = null;
    private TimeInForce orderBookValidity = null;
    private String orderBookConditionCode = null;
    private boolean orderBookIsAhft = false;
    private boolean orderBookIsInactive = false;

    /**
     * One tick of the product in display form, parsed back to a number; when it is null the four
     * price and trigger-price steppers leave the fields untouched.
     */
    private BigDecimal priceStep = null;

    /**
     * Non-null while a confirmation dialog is open, which stops refresh from opening a second one;
     * onDismiss sets it back to null.
     */
    private OrderConfirmationDialog confirmDialog = null;
    /**
     * Set only when retrievePositionInfo finds a position with this symbol; since the scan does
     * not clear it, a value from an earlier scan remains when a later one finds no match.
     */
    private OrderParams currPositionSummary = null;
    private QuotePriceCalculator positionInfo = null;

    /**
     * The latest account-update response whose symbol matched the product; its bid and ask
     * premiums feed positionInfo before the estimated value is worked out.
     */
    private ActionQuoteHandler productQuote = null;
    /**
     * hasPriceInfo and hasDepthInfo start false and are only ever set true, by the first matching
     * price push and depth push, so position quote info is recomputed from those pushes only once
     * both kinds have arrived.
     */
    private boolean hasPriceInfo = false;
    private boolean hasDepthInfo = false;
    private String latestPrice;

    /**
     * Lets onRefresh start only one resend at a time: compareAndSet flips it to true, and
     * setVisibleAnimated sets it back to false as its first step.
     */
    private AtomicBoolean resendInProgress = null;
    /**
     * False only when the activity directly below this one on the stack is QuoteActivity; it is
     * passed on to OrderResponseDialogManager with each order status.
     */
    private boolean isNotFromQuote = true;

    /**
     * Outer map filled by merging the ExchangeProductIndex.buildIndex result for each supported
     * product type; it is cleared and rebuilt on every retrievePositionInfo call.
     */
    private TreeMap<String, TreeMap<String, OrderParams>> positionsByAccount = null;

    /**
     * Cancel this page
     */
    @Override
    public void collapseAll()
    {
        // Leaves through the class path stack; when the stack is empty requestNewSession does
        // nothing and the screen stays.
        requestNewSession();
    }

    /**
     * Returns to the previous activity on the class path stack.
     */
    private void requestNewSession()
    {
        // The last element of registeredActivities is the screen that opened this one.
        int classPathsStackSize = registeredActivities.size();

        // With an empty stack nothing is started and this activity is not finished.
        if (classPathsStackSize > 0)
        {
            // The stack extra is dropped from this activity's own intent, and only the shortened
            // list travels on in the new intent.
            getIntent().removeExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH");

            Intent intent = new Intent();
            // Popping the last entry shortens the shared list, so the previous screen receives the
            // stack without itself; for example [A, QuoteActivity] sends the user to QuoteActivity
            // carrying [A].
            Class<?> previousActivityClassPath = registeredActivities.remove(classPathsStackSize - 1);

            intent.setClass(this, previousActivityClassPath);
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", watchlistItemKey);
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);

            // Only QuoteActivity is given the option master key.
            if (QuoteActivity.class.equals(previousActivityClassPath))
            {
                intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", optionMasterKey);
            }

            startActivity(intent);
            overridePendingTransition(R.anim.anim_filp_left_in, R.anim.anim_filp_right_out);
            // Finishing here keeps this screen out of the back stack once the previous screen has
            // been started.
            finish();
        }
    }

    private void refreshPositionQuoteInfo()
    {
        DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[refreshPositionQuoteInfo] currPositionSummary = " + currPositionSummary, Log.DEBUG);

        // Any exception in this block is swallowed, and the buy/sell fragment then keeps showing
        // whatever it showed before.
        try
        {
            // The reset branch runs when there is no position summary or the reference price is
            // null or zero; intValue truncates, so a reference price of 0.5 counts as zero and
            // clears the P&L.
            if ((currPositionSummary != null) && (positionInfo.getReferencePrice() != null) && (positionInfo.getReferencePrice().intValue() != 0))
            {
                // A stored quote for another symbol, or no quote yet, leaves both the calculator
                // and the display as they were.
                if ((productQuote != null) && (productQuote.getSymbol().equals(productSymbol)))
                {
                    // Bid and ask premiums are copied only when present, so a quote missing one
                    // keeps the value set by an earlier quote.
                    if (productQuote.getBidPremium() != null)
                    {
                        positionInfo.setCurrencyCode(productQuote.getBidPremium());
                    }

                    if (productQuote.getAskPremium() != null)
                    {
                        positionInfo.setExchangeCode(productQuote.getAskPremium());
                    }

                    // The estimate is computed from the stored position summary and then handed
                    // straight to the buy/sell fragment.
                    positionInfo.calculateEstimatedValue(currPositionSummary);
                    buySellFragment.updatePositionQuoteInfo(positionInfo.getEstimatedValue());
                }
            }
            else
            {
                positionInfo.reset();
                buySellFragment.clearPnl();
            }
        }
        catch (Exception e)
        {}
    }

    private void requestSingleProductQuote()
    {
        // Both keys are needed; the quote panel is pointed at the contract before the connection
        // check, so it is set even while offline.
        if ((watchlistItemKey != null) && (productSymbol != null))
        {
            quoteDetailFragment.updateContract(watchlistItemKey, productSymbol);

            // Listener registration and subscriptions happen only while connected; resume calls
            // this method again to redo them.
            if (ConnectionManager.getInstance().isConnected())
            {
                DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[sendSingleProductQuoteReq] productSymbol = " + productSymbol, Log.DEBUG);

                // These three listeners are removed again in unregisterListeners.
                EventDispatcher.getInstance().addPositionListener(this);
                EventDispatcher.getInstance().addOrderListener(this);
                EventDispatcher.getInstance().addAccountListener(this);

                ArrayList<String> productSymbolList = new ArrayList<String>();

                if (productSymbol != null)
                {
                    productSymbolList.add(productSymbol);
                }

                if (productSymbolList.size() > 0)
                {
                    // The same three subscriptions are cancelled in onPause, so each pause and
                    // resume pair unsubscribes and resubscribes the one symbol.
                    RequestSender.getInstance().subscribeQuoteList(productSymbolList);
                    RequestSender.getInstance().subscribeTradeList(productSymbolList);
                    RequestSender.getInstance().subscribe(productSymbolList);
                }
            }
        }
    }

    @Override
    public void resume()
    {
        // Subscribes again and rescans positions before the server connection dialog is dismissed.
        super.resume();

        requestSingleProductQuote();
        retrievePositionInfo();

        dismissServerConnectionDialog();
    }

    @Override
    public void onUpdate()
    {
        // The rescan is posted to uiHandler because retrievePositionInfo updates fragment and text
        // views.
        DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[onRecvPositionUpdateSignal]", Log.DEBUG);

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                retrievePositionInfo();
            }
        });
    }

    @Override
    public void expandAll()
    {
        // Lowers the quantity by one with a floor of 1: "5" becomes 4, "1" would become 0 and is
        // left as is, and "2.7" truncates to 2 and becomes 1; text that parseDecimal cannot read
        // changes nothing.
        String qtyValue = orderSubmitFormFragment.getQtyText();

        if (qtyValue != null)
        {
            BigDecimal qty = NumberFormatter.parseDecimal(qtyValue);

            if (qty != null)
            {
                int newQty = qty.intValue() - 1;

                if (newQty >= 1)
                {
                    orderSubmitFormFragment.setQtyValue(String.valueOf(newQty));
                }
            }
        }
    }

    @Override
    public void onDataChanged()
    {
        // The market data cache entry is looked up by the product's ATS code, and the lookup is
        // skipped while product is null.
        DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[onRecvExchangeStateUpdate]", Log.DEBUG);

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (product != null)
                {
                    quoteDetailFragment.updateExchangeState(MarketDataCache.getInstance().getEntry(product.getAtsCode()));
                }
            }
        });
    }

    @Override
    protected void onResumeSession()
    {
        // Buttons are disabled and the side is fixed from the intent before any field is filled;
        // every step that fills the form needs a non-null product.
        super.onResumeSession();

        buySellFragment.disableButtons();
        buySellFragment.setBuySelected(isBuyOrder);
        orderSubmitFormFragment.applyBuySellTheme(isBuyOrder);

        if (product != null)
        {
            // An auction order shows the auction_order string with the final flag true; any other
            // type shows the order book price with the flag false.
            if (orderBookPrice != null)
            {
                if (!OrderKind.AUCTION_ORDER.equals(orderBookOrderType))
                {
                    orderSubmitFormFragment.setPriceValue(product, orderBookPrice, false);
                }
                else
                {
                    orderSubmitFormFragment.setPriceValue(product, getString(R.string.auction_order), true);
                }

                // Both baselines are read back from the form after setPriceValue, so they reflect
                // the form's formatting rather than the raw intent string.
                originalPrice = orderSubmitFormFragment.getPriceText();
                originalPriceType = orderSubmitFormFragment.getFormattedPrice(this, product);
            }

            orderSubmitFormFragment.setQtyValue(orderBookQty);

            orderSubmitFormFragment.setAhftChecked(orderBookIsAhft);

            // The AO box and the input lock both follow whether the order type is AUCTION_ORDER.
            orderSubmitFormFragment.setAoChecked(OrderKind.AUCTION_ORDER.equals(orderBookOrderType));

            orderSubmitFormFragment.setInactiveChecked(orderBookIsInactive);

            orderSubmitFormFragment.setInputsLocked(OrderKind.AUCTION_ORDER.equals(orderBookOrderType));

            orderSubmitFormFragment.setValidityText(this, orderBookValidity);

            // Fills the condition fields from the order's condition code, with isTriggerOrder
            // passed along.
            orderSubmitFormFragment.setConditionCode(product, orderBookConditionCode, isTriggerOrder);

            originalTriggerPrice = orderSubmitFormFragment.getTriggerPriceText();
            orderSubmitFormFragment.getFormattedTriggerPrice(this, product);
            orderSubmitFormFragment.setOrderInfo(product.getInstrumentType());

            try
            {
                // The tick size is formatted for display and parsed back into a number; if the
                // formatted text is not a valid number the constructor throws and priceStep
                // becomes null, which disables price stepping.
                priceStep = new BigDecimal(NumberFormatter.formatValue(this, product, product.getTickSize(), false));
            }
            catch (Exception e)
            {
                priceStep = null;
            }

            // Subscribing and scanning positions come last, after the form already holds the
            // order's values.
            requestSingleProductQuote();
            retrievePositionInfo();
        }
    }

    @Override
    public void initViews()
    {
        // All four fragments are created here and added in one transaction to their layout frames;
        // commit only schedules the transaction, so their views exist later, not on return.
        setContentView(R.layout.activity_order_amend);

        titleBarUserIdView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
        // The user id in the title bar is hidden on this screen.
        titleBarUserIdView.setVisibility(View.INVISIBLE);
        titleBarTitleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);

        lastUpdateLabelView = (TextView) findViewById(R.id.tv_label_last_update);
        lastUpdateView = (TextView) findViewById(R.id.tv_last_update);

        quoteDetailFragment = new QuoteDetailFragment(true, false);
        bidAskQueueFragment = new BidAskQueueFragment(5);
        buySellFragment = new BuySellFragment();
        orderSubmitFormFragment = new OrderAmendDetailFragment();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_order_amend_quote_detail_frame, quoteDetailFragment, "FragmentConstant.TAG_QUOTE_DETAIL");
        fragmentTransaction.add(R.id.layout_order_amend_bid_ask_queue_frame, bidAskQueueFragment, "FragmentConstant.TAG_BID_ASK_QUEUE");
        fragmentTransaction.add(R.id.layout_order_amend_buy_sell_frame, buySellFragment, "FragmentConstant.TAG_BUY_SELL");
        fragmentTransaction.add(R.id.layout_order_amend_submit_form_frame, orderSubmitFormFragment, "FragmentConstant.TAG_ORDER_SUBMIT_FORM");
        fragmentTransaction.commit();
    }

    @Override
    public void registerListeners()
    {
        // Only the market data observer and the heartbeat listener are registered here; position,
        // order and account listeners are added in requestSingleProductQuote, and all five are
        // removed in unregisterListeners.
        MarketDataCache.getInstance().addObserver(this);

        app.api.response.EventDispatcher.getInstance().addHeartbeatListener(this);
    }

    @Override
    public void reset()
    {
        // Raises the price by one tick; the step is skipped when the field shows the auction_order
        // text, when c_2.a returns null, or when priceStep is null, so with a price of 24000 and a
        // step of 1 the field becomes 24001.
        String priceValue = orderSubmitFormFragment.getPriceText();

        if ((priceValue != null) && (!priceValue.equals(getString(R.string.auction_order))))
        {
            BigDecimal orgPrice = c_2.a(this, product, bidAskQueueFragment.getBidPrice(), bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), priceValue, isBuyOrder);

            if (orgPrice != null)
            {
                if (priceStep != null)
                {
                    BigDecimal newPrice = orgPrice.add(priceStep);

                    // Fractional products get text passed through normalizeValue with the flag
                    // false; other products get the plain decimal string with the flag true.
                    if (NumberFormatter.isFractional(product))
                    {
                        String newPriceText = NumberFormatter.normalizeValue(newPrice.toPlainString(), product);
                        orderSubmitFormFragment.setPriceValue(product, newPriceText, false);
                    }
                    else
                    {
                        orderSubmitFormFragment.setPriceValue(product, newPrice.toPlainString(), true);
                    }
                }
            }
        }
    }

    @Override
    public void stopServices()
    {}

    @Override
    public void pauseServices()
    {
        // The transaction was committed in initViews, so only the reference is dropped here.
        fragmentTransaction = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState)
    {
        // Each extra is read in its own try block, so a missing or wrongly typed extra only leaves
        // that one field at its default while the rest are still read.
        super.onCreate(savedInstanceState);

        try
        {
            // When the stack extra is missing, the toString call throws inside this try and
            // isNotFromQuote keeps its default of true.
            registeredActivities = (ArrayList<Class<?>>) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH");
            DebugLog.getInstance().logWarning(getClass().getSimpleName(), "alClassPath = " + registeredActivities.toString(), Log.ERROR);

            int classPathsStackSize = registeredActivities.size();

            if (classPathsStackSize > 0)
            {
                // The top of the stack is the screen this one was opened from.
                if (registeredActivities.get(classPathsStackSize - 1).equals(QuoteActivity.class))
                {
                    isNotFromQuote = false;
                }
                else
                {
                    isNotFromQuote = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            watchlistItemKey = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY");
            DebugLog.getInstance().logWarning(getClass().getSimpleName(), "currWatchlistItemKey = " + watchlistItemKey, Log.ERROR);

            // The symbol is the search key itself, and the product is looked up by the same key;
            // later steps check product for null before using it.
            productSymbol = watchlistItemKey;
            product = DataCache.getInstance().getTickById(watchlistItemKey);
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        try
        {
            optionMasterKey = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY");
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        try
        {
            // If the intent has no extras bundle the call throws, is caught, and the buy side
            // default of true is kept.
            isBuyOrder = getIntent().getExtras().getBoolean("com.evvevik.top.chief.fso.mtrader.activity.IS_BUY_ORDER", true);
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        try
        {
            // Same handling as the side flag, with false kept as the default.
            isTriggerOrder = getIntent().getExtras().getBoolean("com.evvevik.top.chief.fso.mtrader.activity.IS_TRIGGER_ORDER", false);
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        try
        {
            orderBookOrderNo = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_NO");
        }
        catch (Exception e)
        {}

        try
        {
            // A value of another type fails the cast, is caught, and leaves the order type null,
            // so it is treated as a non-auction order.
            orderBookOrderType = (OrderKind) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_TYPE");
        }
        catch (Exception e)
        {}

        try
        {
            orderBookValidity = (TimeInForce) getIntent().getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_ORDER_VALIDITY");
        }
        catch (Exception e)
        {}

        try
        {
            orderBookPrice = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_PRICE");
        }
        catch (Exception e)
        {}

        try
        {
            orderBookQty = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_QTY");
        }
        catch (Exception e)
        {}

        try
        {
            orderBookConditionCode = getIntent().getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_CONDITION_CODE");
        }
        catch (Exception e)
        {}

        try
        {
            orderBookIsAhft = getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_IS_AHFT", false);
        }
        catch (Exception e)
        {}

        try
        {
            orderBookIsInactive = getIntent().getBooleanExtra("com.evvevik.top.chief.fso.mtrader.activity.ORDER_BOOK_IS_INACTIVE", false);
        }
        catch (Exception e)
        {}

        // These objects do not depend on the extras and are created after all of them have been
        // read.
        positionInfo = new QuotePriceCalculator(this);
        resendInProgress = new AtomicBoolean(false);
        positionsByAccount = new TreeMap<String, TreeMap<String, OrderParams>>();
    }

    /**
     * Listener for dismissal of dialogs.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Only the confirmation dialog is tracked; clearing the field lets the next refresh open a
        // fresh one.
        if (dialog.equals(confirmDialog))
        {
            confirmDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // Back is consumed and shows the info dialog rather than closing the screen directly.
        case KeyEvent.KEYCODE_BACK:
            showInfoDialog();
            return true;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // If productSymbol is null an empty list is passed to all three cancel calls.
        ArrayList<String> productSymbolList = new ArrayList<String>();

        if (productSymbol != null)
        {
            productSymbolList.add(productSymbol);
        }

        RequestSender.getInstance().cancelQuoteList(productSymbolList);
        RequestSender.getInstance().cancelTradeList(productSymbolList);
        RequestSender.getInstance().cancelSubscribe(productSymbolList);
    }

    @Override
    public void refresh()
    {
        // Each failing check empties the buffer first, so only the last failing message is kept;
        // with a side chosen, an empty price and a valid quantity the error reads invalid_price
        // alone.
        boolean isValidRequest = true;

        StringBuffer sb = new StringBuffer();

        if (!buySellFragment.isSideSelected())
        {
            sb.setLength(0);
            sb.append(getString(R.string.order_input_err_unclear_buy_sell));

            isValidRequest = false;
        }

        if (!orderSubmitFormFragment.hasPrice())
        {
            sb.setLength(0);
            sb.append(getString(R.string.order_input_err_invalid_price));

            isValidRequest = false;
        }

        if (!orderSubmitFormFragment.hasValidQty())
        {
            sb.setLength(0);
            sb.append(getString(R.string.order_input_err_invalid_qty));

            isValidRequest = false;
        }

        // When both price and quantity fail, the message is replaced by three lines: the side
        // message, the price message and the quantity message.
        if ((!orderSubmitFormFragment.hasPrice()) && (!orderSubmitFormFragment.hasValidQty()))
        {
            sb.setLength(0);
            sb.append(getString(R.string.order_input_err_unclear_buy_sell));
            sb.append("\n");
            sb.append(getString(R.string.order_input_err_invalid_price));
            sb.append("\n");
            sb.append(getString(R.string.order_input_err_invalid_qty));
        }

        if (isValidRequest)
        {
            // For a trigger order with the stop or trigger box checked, the trigger price joins
            // price and quantity in the change check; otherwise only price and quantity are
            // compared against the baselines.
            boolean hasAnyChange = orderSubmitFormFragment.isStopOrTriggerChecked() && isTriggerOrder
                    ? orderSubmitFormFragment.isTriggerPriceChanged(originalPrice, orderBookQty, originalTriggerPrice)
                    : orderSubmitFormFragment.isPriceOrQtyChanged(originalPrice, orderBookQty);
            if (hasAnyChange)
            {
                // While a confirmation dialog is already open, another submit does nothing.
                if (confirmDialog == null)
                {
                    confirmDialog = new OrderConfirmationDialog(this, this, product);
                    confirmDialog.setOrderInfo(productSymbol, quoteDetailFragment.getContractName(), orderSubmitFormFragment, isBuyOrder);
                    confirmDialog.setOnDismissListener(this);
                    confirmDialog.show();
                }
            }
            else
            {
                // An amendment with no change shows a warning and no confirmation dialog.
                showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.WARNING, TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, getString(R.string.amend_order_no_change_warning), "");
            }
        }
        else
        {
            showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, sb.toString(), "");
        }
    }

    @Override
    public void resetLayout()
    {
        String priceValue = orderSubmitFormFragment.getPriceText();

        if ((priceValue != null) && (!priceValue.equals(getString(R.string.auction_order))))
        {
            BigDecimal orgPrice = c_2.a(this, product, bidAskQueueFragment.getBidPrice(), bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), priceValue, isBuyOrder);

            if (orgPrice != null)
            {
                if (priceStep != null)
                {
                    // This mirrors reset (price +) but subtracts the step. For example, 24000 minus
                    // 1 gives 23999.
                    BigDecimal newPrice = orgPrice.subtract(priceStep);

                    if (NumberFormatter.isFractional(product))
                    {
                        String newPriceText = NumberFormatter.normalizeValue(newPrice.toPlainString(), product);
                        orderSubmitFormFragment.setPriceValue(product, newPriceText, false);
                    }
                    else
                    {
                        orderSubmitFormFragment.setPriceValue(product, newPrice.toPlainString(), true);
                    }
                }
            }
        }
    }

    @Override
    public void unregisterListeners()
    {
        EventDispatcher.getInstance().removePositionListener(this);
        EventDispatcher.getInstance().removeOrderListener(this);
        EventDispatcher.getInstance().removeAccountListener(this);

        MarketDataCache.getInstance().removeObserver(this);

        app.api.response.EventDispatcher.getInstance().removeHeartbeatListener(this);
    }

    @Override
    public void show2()
    {
        // The trigger price text is the base handed to c_2.a here, and nothing changes when that
        // text is the auction_order string.
        String priceValue = orderSubmitFormFragment.getTriggerPriceText();

        if ((priceValue != null) && (!priceValue.equals(getString(R.string.auction_order))))
        {
            BigDecimal orgPrice = c_2.a(this, product, bidAskQueueFragment.getBidPrice(), bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), priceValue, isBuyOrder);

            if (orgPrice != null)
            {
                if (priceStep != null)
                {
                    // This works like reset (price +) but acts on the trigger price field.
                    BigDecimal newPrice = orgPrice.add(priceStep);

                    // The fractional and non-fractional branches pass the same flags as the price
                    // steppers, only into the trigger price field.
                    if (NumberFormatter.isFractional(product))
                    {
                        String newPriceText = NumberFormatter.normalizeValue(newPrice.toPlainString(), product);
                        orderSubmitFormFragment.setTriggerPriceValue(product, newPriceText, false);
                    }
                    else
                    {
                        orderSubmitFormFragment.setTriggerPriceValue(product, newPrice.toPlainString(), true);
                    }
                }
            }
        }
    }

    @Override
    public void dismiss2()
    {
        // Raises the quantity by one with no upper limit; the integer part is used, so "3.5"
        // becomes 4, and unreadable text changes nothing.
        String qtyValue = orderSubmitFormFragment.getQtyText();

        if (qtyValue != null)
        {
            BigDecimal qty = NumberFormatter.parseDecimal(qtyValue);

            if (qty != null)
            {
                int newQty = qty.intValue() + 1;
                orderSubmitFormFragment.setQtyValue(String.valueOf(newQty));
            }
        }
    }

    @Override
    public void loadSessionState()
    {
        // Sets only static labels; the last-update time itself is written by the position scan and
        // the push callbacks.
        titleBarTitleView.setTextAndResize(getString(R.string.order_amend_page_title));

        lastUpdateLabelView.setText(getString(R.string.last_updat_label));
    }

    public void retrievePositionInfo()
    {
        // The merged map is rebuilt from scratch each time, so positions that have gone away do
        // not linger in it.
        positionsByAccount.clear();

        int count = SUPPORTED_PRODUCT_TYPES.length;

        for (int i = 0; i < count; i++)
        {
            // buildIndex may return null for a product type, and that type is then skipped.
            TreeMap<String, TreeMap<String, OrderParams>> positionsByExchange = ExchangeProductIndex.buildIndex(SUPPORTED_PRODUCT_TYPES[i]);
            if (positionsByExchange != null)
            {
                positionsByAccount.putAll(positionsByExchange);

                // Scans every position collected so far for the current product
                for (TreeMap<String, OrderParams> productPositions : positionsByAccount.values())
                {
                    for (OrderParams position : productPositions.values())
                    {
                        // Because the whole merged map is scanned again after each merge, a
                        // matching position added by the first type is visited up to three times,
                        // and the last match visited becomes currPositionSummary.
                        if (productSymbol.equals(position.getSymbol()))
                        {
                            DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[retrievePositionInfo] Target Position is Found!", Log.DEBUG);

                            currPositionSummary = position;

                            positionInfo.setProduct(product);
                            // The reference price comes from the position's account, price and
                            // status and is computed before the zero check below relies on it.
                            positionInfo.calculateReferencePrice(currPositionSummary.getAccount(), currPositionSummary.getPrice(), currPositionSummary.getStatus());

                            // A zero reference price, including anything under 1 once truncated,
                            // clears the calculator and the position display instead of showing
                            // figures.
                            if (positionInfo.getReferencePrice().intValue() != 0)
                            {
                                positionInfo.calculateChangeRatio(currPositionSummary.getTimeInForce(), currPositionSummary.getNote());
                                positionInfo.calculateRatioPairA(currPositionSummary.getAccount(), currPositionSummary.getExpiry());

                                buySellFragment.updatePositionStaticInfo(product, positionInfo.getReferencePrice(), positionInfo.getChangeRatio());
                            }
                            else
                            {
                                positionInfo.reset();
                                buySellFragment.clearPosition();
                            }
                        }
                    }
                }
            }
        }

        // The last-update time is refreshed even when no matching position was found.
        lastUpdateView.setText(ServerClock.getInstance().currentTime());
    }

    @Override
    public void hide()
    {
        // Lowers the trigger price by one tick under the same conditions as the price stepper; for
        // example 100.5 with a step of 0.5 gives 100.0, which is passed through normalizeValue for
        // fractional products.
        String priceValue = orderSubmitFormFragment.getTriggerPriceText();

        if ((priceValue != null) && (!priceValue.equals(getString(R.string.auction_order))))
        {
            BigDecimal orgPrice = c_2.a(this, product, bidAskQueueFragment.getBidPrice(), bidAskQueueFragment.getAskPrice(), quoteDetailFragment.getLastPrice(), priceValue, isBuyOrder);

            if (orgPrice != null)
            {
                if (priceStep != null)
                {
                    BigDecimal newPrice = orgPrice.subtract(priceStep);

                    if (NumberFormatter.isFractional(product))
                    {
                        String newPriceText = NumberFormatter.normalizeValue(newPrice.toPlainString(), product);
                        orderSubmitFormFragment.setTriggerPriceValue(product, newPriceText, false);
                    }
                    else
                    {
                        orderSubmitFormFragment.setTriggerPriceValue(product, newPrice.toPlainString(), true);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Only the first call proceeds until setVisibleAnimated resets the flag; it submits again
        // with both the submit and resend flags set to true.
        if (resendInProgress.compareAndSet(false, true))
        {
            DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[resendOrderWithWarning]", Log.ERROR);
            setVisibleAnimated(true, true);
        }
    }

    @Override
    public void onStatusChanged(boolean isHome)
    {
        // True walks back through the class path stack; false clears the stack and opens
        // QuoteActivity with an empty stack and the current search and option keys.
        if (isHome == true)
        {
            requestNewSession();
        }
        else
        {
            getIntent().removeExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH");
            // Clearing the shared list means QuoteActivity receives an empty stack.
            registeredActivities.clear();

            Intent intent = new Intent();
            intent.setClass(this, QuoteActivity.class);
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", watchlistItemKey);
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities);
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", optionMasterKey);

            startActivity(intent);
            overridePendingTransition(R.anim.anim_filp_left_in, R.anim.anim_filp_right_out);
            finish();
        }
    }

    @Override
    public void onOrderStatus(final OrderStatusParser xmlOrderStatusHandler, boolean isFromActivation)
    {
        // The activity is captured so the runnable can pass it both as the dialog host and as the
        // StatusListener that onStatusChanged answers.
        final BaseActivity activity = this;
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Closes the progress dialog that setVisibleAnimated opened before the request was
                // sent.
                dismissProgressDialog();
                OrderResponseDialogManager.getInstance().handleOrderResponse(xmlOrderStatusHandler.getOrderNo(), xmlOrderStatusHandler.getStatus(), xmlOrderStatusHandler.getErrorCodes(), xmlOrderStatusHandler.getResults(), xmlOrderStatusHandler.hasErrors(), activity, (StatusListener) activity, isNotFromQuote);
            }
        });
    }

    @Override
    public void onAccountUpdate(final ActionQuoteHandler response)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A response flagged as an in-message shows its error numbers; otherwise only a
                // response for this product is stored and used.
                if (response != null)
                {
                    if (!response.isInMessage())
                    {
                        if ((product != null) && (product.getId().equals(response.getSymbol())))
                        {
                            productQuote = response;
                            // Unlike the price and depth pushes, this path recomputes position
                            // quote info without waiting for both of those to have arrived.
                            refreshPositionQuoteInfo();
                            lastUpdateView.setText(ServerClock.getInstance().currentTime());
                        }
                    }
                    else
                    {
                        showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorNumbers());
                    }
                }
            }
        });
    }

    @Override
    public void onPositionUpdate(final SummaryHandler response)
    {
        // The symbol is logged on the calling thread before the work is posted to uiHandler.
        DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[onRecvSymbolPriceInfoPricePush] Product Symbol = " + response.getSymbol(), Log.DEBUG);

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!response.isInMessage())
                {
                    if ((response != null) && (product != null) && (product.getId().equals(response.getSymbol())))
                    {
                        latestPrice = response.getLastPrice();
                        quoteDetailFragment.updateProduct(response, product);
                        // Marks that a price push has arrived; the estimate is recomputed here
                        // only once a depth push has also been seen.
                        hasPriceInfo = true;

                        if (hasDepthInfo == true)
                        {
                            refreshPositionQuoteInfo();
                        }

                        lastUpdateView.setText(ServerClock.getInstance().currentTime());
                    }
                }
                else
                {
                    showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorNumbers());
                }
            }
        });
    }

    @Override
    public void onOrderUpdate(final BidAskHandler response)
    {
        // Mirrors the price push: depth updates the queue fragment, sets its own flag, and
        // recomputes only once price info has arrived.
        DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[onRecvSymbolPriceDepthPush] Product Symbol = " + response.getSymbol(), Log.DEBUG);

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!response.isInMessage())
                {
                    if ((response != null) && (product != null) && (product.getId().equals(response.getSymbol())))
                    {
                        bidAskQueueFragment.updateQueues(response.getBidQuotes(), response.getAskQuotes(), product);
                        hasDepthInfo = true;

                        if (hasPriceInfo == true)
                        {
                            refreshPositionQuoteInfo();
                        }

                        lastUpdateView.setText(ServerClock.getInstance().currentTime());
                    }
                }
                else
                {
                    showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorNumbers());
                }
            }
        });
    }

    @Override
    public void onConnected2()
    {}

    @Override
    public void onDisconnected()
    {}

    @Override
    public void setVisibleAnimated(boolean isFromSubmit, boolean isResend)
    {
        // The resend guard is released first, so a later onRefresh can start another resend.
        resendInProgress.set(false);

        // With isFromSubmit false, releasing the guard is the only effect.
        if (isFromSubmit)
        {
            // The progress dialog stays up until onOrderStatus dismisses it.
            showProgressDialog(TimerManager.TimerDuration.ORDER_RESPONSE);

            DebugLog.getInstance().logWarning(OrderAmendActivity.class.getSimpleName(), "[confirmSubmitOrder] isTriggerOrder = " + isTriggerOrder, Log.DEBUG);

            if (!isTriggerOrder)
            {
                String newPrice = orderSubmitFormFragment.getFormattedPrice(this, product);
                // The formatted form price is compared with the formatted baseline taken when the
                // form was filled.
                boolean isPriceChanged = !originalPriceType.equals(newPrice);
                // Starts as changed, so if either quantity fails to parse, for example empty form
                // text, the quantity is treated as changed.
                boolean isQtyChanged = true;

                try
                {
                    BigDecimal orgQty = new BigDecimal(orderBookQty);
                    BigDecimal newQty = new BigDecimal(orderSubmitFormFragment.getQtyText());

                    // Only integer parts are compared, so "10" and "10.0" count as the same
                    // quantity.
                    isQtyChanged = orgQty.intValue() != newQty.intValue();
                }
                catch (Exception e)
                {}

                OrderChangeType orderChgType = null;

                // Both changed gives AMEND_PRICE_AND_QTY, price alone gives AMEND_PRICE, and every
                // other case, including neither changed, falls to AMEND_QTY.
                if (isPriceChanged && isQtyChanged)
                {
                    orderChgType = OrderChangeType.AMEND_PRICE_AND_QTY;
                }
                else if (isPriceChanged)
                {
                    orderChgType = OrderChangeType.AMEND_PRICE;
                }
                else
                {
                    orderChgType = OrderChangeType.AMEND_QTY;
                }

                // Sends the order number from the intent, the old and new formatted prices, and
                // the old and new quantity text.
                app.api.response.RequestSender.getInstance().requestOrderAmendment(orderBookOrderNo,
                                                                MarketState.getInstance().getApiHost(),
                                                                product.getExchangeType(),
                                                                "",
                                                                SpeedType.MOBILE_SPEED,
                                                                isResend,
                                                                orderChgType,
                                                                null,
                                                                null,
                                                                originalPriceType,
                                                                newPrice,
                                                                orderBookQty,
                                                                orderSubmitFormFragment.getQtyText());
            }
            else
            {
                String newPrice = orderSubmitFormFragment.getFormattedPrice(this, product);
                String newTriggerPrice = orderSubmitFormFragment.getFormattedTriggerPrice(this, product);
                // These quantities decide whether quantity is sent at all.
                BigDecimal orgQty = new BigDecimal(orderBookQty);
                BigDecimal newQty = new BigDecimal(orderSubmitFormFragment.getQtyText());

                // Quantities are sent only when their integer parts differ: 10 to 12 sends "10"
                // and "12", while 10 to 10 sends null for both; the price, trigger type and
                // trigger price are sent every time.
                app.api.response.RequestSender.getInstance().requestOrderTrade(orderBookOrderNo,
                                                                MarketState.getInstance().getApiHost(),
                                                                product.getExchangeType(),
                                                                "",
                                                                SpeedType.MOBILE_SPEED,
                                                                isResend,
                                                                AmendType.AMEND_CONDITION,
                                                                null,
                                                                null,
                                                                newPrice,
                                                                orgQty.intValue() != newQty.intValue() ? orgQty.toString() : null,
                                                                orgQty.intValue() != newQty.intValue() ? newQty.toString() : null,
                                                                orderSubmitFormFragment.getTriggerType(),
                                                                newTriggerPrice,
                                                                null);
            }
        }
    }

    @Override
    public void onInputChanged(int viewId, String text)
    {
        // setPriceValue reports whether the text was accepted; the keyboard closes only on
        // success, otherwise an invalid input alert is shown and the field keeps its old value.
        if (viewId == R.id.et_price)
        {
            if (orderSubmitFormFragment.setPriceValue(product, text, false))
            {
                orderSubmitFormFragment.dismissKeyboard();
            }
            else
            {
                showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
            }
        }
        else if (viewId == R.id.et_qty)
        {
            // Quantity must be a positive whole number: "0", "-3", "2.5" and "abc" are all
            // rejected with the same alert.
            if ((!text.isEmpty()) && isPositiveQty(text))
            {
                orderSubmitFormFragment.setQtyValue(text);
                orderSubmitFormFragment.dismissKeyboard();
            }
            else
            {
                showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
            }
        }
        else if (viewId == R.id.et_touch_price)
        {
            // The trigger price entry follows the same accept or alert rule as the price entry.
            if (orderSubmitFormFragment.setTriggerPriceValue(product, text, false))
            {
                orderSubmitFormFragment.dismissKeyboard();
            }
            else
            {
                showAlertDialog(getString(R.string.btn_ok), "", getString(R.string.invalid_input));
            }
        }
    }

    @Override
    public void setVisible(boolean isVisible)
    {}

    /**
     * Integer.parseInt rejects decimals, signs other than a leading minus, and values past the int
     * range such as "3000000000", all of which return false here.
     */
    private static boolean isPositiveQty(String text)
    {
        try
        {
            return Integer.parseInt(text) > 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    @Override
    public void setSelectable(boolean isSelectable)
    {}

    @Override
    public void setExpanded(boolean isExpanded)
    {}

    @Override
    public void setHighlighted(boolean isHighlighted)
    {}
}

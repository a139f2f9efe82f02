/*
 * Shows margin values and positions for one of three product account types, chosen with three
 * toggle buttons, in a list fragment whose adapter this activity feeds. A toggle click sets the
 * static filter and gives the adapter its account type and product responses. It then runs
 * refreshAll, which rebuilds margin values, cancels the trade-list subscription for the old
 * symbols, rebuilds the position index and subscribes to the new symbols. Cache and account
 * listeners repeat parts of that sequence through uiHandler and set needsRefresh when data
 * changes. A self-rescheduling refreshTask pushes marginPositions to the adapter and stamps the
 * server time when needsRefresh is set.
 */
package com.evvevik.chief.fso.mtrader.accountinfo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.ExchangeProductIndex;
import com.evvevik.chief.fso.mtrader.util.ProductListUtil;
import com.evvevik.chief.fso.mtrader.recordlist.RecordListFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import app.time.ServerClock;
import app.listener.AccountListener;
import app.feed.update.ActionQuoteHandler;
import app.cache.EventDispatcher;
import app.cache.RequestSender;
import app.api.response.ExchangeCache;
import app.api.response.ExchangeCache2;
import app.api.response.QuoteCache;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.ProductAccountType;
import app.margin.OrderParams;
import app.portfolio.xmlparse.MarginInfoParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registered as a listener on four caches in registerListeners, and removed from all four in
 * unregisterListeners.
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener, QuoteCache.QuoteListener,
        ExchangeCache2.UpdateListener, ExchangeCache.ExchangeListener, AccountListener {

    private Button backButton = null;
    private AutoResizeTextView userIdLabel = null;
    private AutoResizeTextView titleView = null;
    private TextView lastUpdateLabel = null;
    private TextView lastUpdateView = null;

    private LinearLayout filterLayout = null;
    private ToggleButton globalFuturesToggle = null;
    private ToggleButton stockOptionsToggle = null;
    private ToggleButton hkFuturesToggle = null;

    private FragmentTransaction transaction = null;
    private RecordListFragment portfolioFragment = null;

    /**
     * Margin rows for the current filter. requestNewSession clears and refills this same list in
     * place, so the adapter is handed the same list object each time.
     */
    private ArrayList<MarginInfoParser> marginValues = null;
    /**
     * Symbols of every position in marginPositions. It is used both to cancel and to subscribe the
     * trade list, so the cancel must run before updateMarginPositions replaces its contents.
     */
    private ArrayList<String> positionIds = null;
    /**
     * Two-level index built by ExchangeProductIndex.buildIndex for the current filter; refreshTask
     * reads it on every tick.
     */
    private TreeMap<String, TreeMap<String, OrderParams>> marginPositions = null;
    private ArrayList<String> globalExchanges = null;

    /**
     * Static, so the selected filter outlives this activity instance. It is null after
     * prepareServerReconnection, which makes requestNewSession and updateMarginPositions return
     * early until a toggle sets it again.
     */
    private static ProductAccountType currentFilter = ProductAccountType.HKF_FUTURES;

    /**
     * Last account handler that was not a server message; refreshAll resets it to null.
     */
    ActionQuoteHandler response;
    /**
     * Written only inside runnables posted to uiHandler and cleared by refreshTask after it
     * updates the time label, so each change stamps the time once.
     */
    private boolean needsRefresh = false;

    /**
     * Delay between refreshTask runs; at 200 ms the list is pushed about five times a second.
     */
    int refreshIntervalMs = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marginValues = new ArrayList<MarginInfoParser>();
        positionIds = new ArrayList<String>();
        marginPositions = new TreeMap<String, TreeMap<String, OrderParams>>();

        globalExchanges = (ArrayList<String>) ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE);

        if (globalExchanges != null) {
            globalExchanges.size();
        }
    }

    private void redirectToLogin() {
        // An empty list skips the cancel request entirely.
        if (positionIds.size() > 0) {
            RequestSender.getInstance().cancelTradeList(positionIds);
        }
    }

    private void requestNewSession() {
        if (currentFilter == null) {
            return;
        }

        DebugLog.getInstance().logWarning(AccountInfoActivity.class.getSimpleName(), "[RECONN_TRACK] updateClientMarginValuesByAccType", 3);
        // Cleared before refilling so rows from two account types never mix; a filter with no
        // matching case leaves the list empty.
        marginValues.clear();
        switch (currentFilter) {
            case HKF_FUTURES:
                ArrayList<MarginInfoParser> futuresIndexList = ProductListUtil.getFuturesProducts();
                marginValues.addAll(futuresIndexList);
                break;
            case STOCK_OPTIONS:
                ArrayList<MarginInfoParser> optionsIndexList = ProductListUtil.getOptionsProducts();
                marginValues.addAll(optionsIndexList);
                break;
            case GLOBAL_FUTURES:
                ArrayList<String> globalProductList = (ArrayList<String>) ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE);
                marginValues.addAll(ProductListUtil.getProductsByCodes(globalProductList));
                break;
            default:
                break;
        }
        // Relies on initViews having created portfolioFragment before any filter is set.
        portfolioFragment.getAdapter().setMarginValues(marginValues);

        // Setting the flag through uiHandler puts the write in the same queue as refreshTask,
        // which reads and clears it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                needsRefresh = true;
            }
        });
    }

    private void updateMarginPositions() {

        if (currentFilter == null) {
            return;
        }

        DebugLog.getInstance().logWarning(AccountInfoActivity.class.getSimpleName(), "[RECONN_TRACK] updateMarginPositionByAccType", 3);
        // Cleared first, so a null index leaves the map empty while positionIds keeps its previous
        // symbols.
        marginPositions.clear();

        TreeMap<String, TreeMap<String, OrderParams>> tempPositions = ExchangeProductIndex.buildIndex(currentFilter);

        if (tempPositions != null) {
            marginPositions.putAll(tempPositions);
            positionIds.clear();
            if (marginPositions.size() > 0) {
                Iterator<Map.Entry<String, TreeMap<String, OrderParams>>> iterator = marginPositions.entrySet().iterator();
                while (iterator.hasNext()) {
                    TreeMap<String, OrderParams> tempMap = iterator.next().getValue();
                    // Flattens the two-level map; for example, two outer entries holding 2 and 3
                    // positions add 5 symbols in key order, and repeated symbols are kept.
                    for(Map.Entry<String, OrderParams> position: tempMap.entrySet()) {
                        positionIds.add(position.getValue().getSymbol());
                        position.getValue().getReference();
                    }
                }
                // The adapter is cleared only when the index had entries but none held positions;
                // an empty index leaves the adapter as it is.
                if (positionIds.size() <= 0) {
                    portfolioFragment.getAdapter().clear();
                }
            }
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                needsRefresh = true;
            }
        });
    }

    /**
     * The order matters: rebuild margin values, cancel using the old positionIds, rebuild the
     * positions (which replaces positionIds), then subscribe to the new ids.
     */
    private void refreshAll() {
        response = null;
        requestNewSession();
        redirectToLogin();
        updateMarginPositions();

        if (positionIds.size() > 0) {
            RequestSender.getInstance().subscribeTradeList(positionIds);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Re-clicks whichever toggle is checked so onClick reruns the full refresh; if none is
        // checked it falls back to global futures.
        if (hkFuturesToggle.isChecked()) {
            hkFuturesToggle.performClick();
        } else if (stockOptionsToggle.isChecked()) {
            stockOptionsToggle.performClick();
        } else {
            globalFuturesToggle.performClick();
        }

        dismissServerConnectionDialog();
    }

    @Override
    public void onUpdate() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                redirectToLogin();
                updateMarginPositions();
                if (positionIds.size() > 0) {
                    RequestSender.getInstance().subscribeTradeList(positionIds);
                }
                needsRefresh = true;
            }
        });
    }

    @Override
    protected void onResumeSession() {
        super.onResumeSession();
        // Chooses by currentFilter rather than by toggle state, so a null filter after
        // reconnection selects HK futures.
        if (currentFilter == ProductAccountType.HKF_FUTURES) {
            hkFuturesToggle.performClick();
        } else if (currentFilter == ProductAccountType.GLOBAL_FUTURES) {
            globalFuturesToggle.performClick();
        } else if (currentFilter == ProductAccountType.STOCK_OPTIONS) {
            stockOptionsToggle.performClick();
        } else {
            hkFuturesToggle.performClick();
        }

        // Removing before posting keeps a single refreshTask chain running, even if this is called
        // repeatedly.
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.post(refreshTask);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_account_info);

        //Menu Bar
        menuButton = (Button)findViewById(R.id.btn_action_bar_app_menu);
        menuButton.setOnClickListener(this);
        backButton = (Button)findViewById(R.id.btn_action_bar_back);
        backButton.setVisibility(View.GONE);
        userIdLabel = (AutoResizeTextView)findViewById(R.id.tv_page_title_bar_user_id);
        userIdLabel.setVisibility(View.INVISIBLE);

        //Title Bar
        titleView = (AutoResizeTextView)findViewById(R.id.tv_page_title_bar_title);
        lastUpdateLabel = (TextView)findViewById(R.id.tv_label_last_update);
        lastUpdateView = (TextView)findViewById(R.id.tv_last_update);

        //Navigation Bar
        filterLayout = (LinearLayout)findViewById(R.id.layout_acc_info_filter);
        filterLayout.setVisibility(View.VISIBLE);
        // A weight sum of 3, with each toggle at weight 1 and width 0, gives each toggle a third
        // of the bar.
        filterLayout.setWeightSum(3);
        // A single params object is shared by all three toggles.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        globalFuturesToggle = new ToggleButton(this);
        globalFuturesToggle.setLayoutParams(params);
        globalFuturesToggle.setTextColor(Color.WHITE);
        globalFuturesToggle.setTextSize(15);
        globalFuturesToggle.setText(getString(R.string.acc_info_filter_global_futures));
        globalFuturesToggle.setTextOn(getString(R.string.acc_info_filter_global_futures));
        globalFuturesToggle.setTextOff(getString(R.string.acc_info_filter_global_futures));
        globalFuturesToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
        globalFuturesToggle.setOnClickListener(this);
        globalFuturesToggle.setChecked(false);

        stockOptionsToggle = new ToggleButton(this);
        stockOptionsToggle.setLayoutParams(params);
        stockOptionsToggle.setTextColor(Color.WHITE);
        stockOptionsToggle.setTextSize(15);
        stockOptionsToggle.setText(getString(R.string.acc_info_filter_stock_options));
        stockOptionsToggle.setTextOn(getString(R.string.acc_info_filter_stock_options));
        stockOptionsToggle.setTextOff(getString(R.string.acc_info_filter_stock_options));
        stockOptionsToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
        stockOptionsToggle.setOnClickListener(this);
        stockOptionsToggle.setChecked(false);

        hkFuturesToggle = new ToggleButton(this);
        hkFuturesToggle.setLayoutParams(params);
        hkFuturesToggle.setTextColor(Color.WHITE);
        hkFuturesToggle.setTextSize(15);
        hkFuturesToggle.setText(getString(R.string.acc_info_filter_hk_futures));
        hkFuturesToggle.setTextOn(getString(R.string.acc_info_filter_hk_futures));
        hkFuturesToggle.setTextOff(getString(R.string.acc_info_filter_hk_futures));
        hkFuturesToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
        hkFuturesToggle.setOnClickListener(this);
        // HK futures starts checked, so the first resume() selects it unless another toggle was
        // clicked in the meantime.
        hkFuturesToggle.setChecked(true);
        filterLayout.addView(hkFuturesToggle);
        filterLayout.addView(stockOptionsToggle);
        filterLayout.addView(globalFuturesToggle);

        //Content
        portfolioFragment = new RecordListFragment(this);
        transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.layout_portfolio_content_frame, portfolioFragment, "FragmentConstant.TAG_PORTFOLIO");
        transaction.commit();
    }

    @Override
    protected void prepareServerReconnection() {
        super.prepareServerReconnection();
        // A null filter stops the rebuild methods until onResumeSession or a toggle click chooses
        // a filter again.
        currentFilter = null;
    }

    @Override
    public void registerListeners() {
        QuoteCache.getInstance().addQuoteListener(this);
        ExchangeCache2.getInstance().addListener(this);
        ExchangeCache.getInstance().addListener(this);
        EventDispatcher.getInstance().addAccountListener(this);
    }

    @Override
    public void pauseServices() {
        transaction = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch checks exactly one toggle and forces it on, so a second click on the
        // selected toggle does not leave it unchecked. It then sets the adapter's account type and
        // products before calling refreshAll.
        if (v.equals(globalFuturesToggle)) {
            globalFuturesToggle.setChecked(true);
            stockOptionsToggle.setChecked(false);
            hkFuturesToggle.setChecked(false);
            currentFilter = ProductAccountType.GLOBAL_FUTURES;
            portfolioFragment.getAdapter().setAccountType(ProductAccountType.GLOBAL_FUTURES);
            portfolioFragment.getAdapter().setProducts(QuoteCache.getInstance().getFuturesResponse());
            refreshAll();
        } else if (v.equals(stockOptionsToggle)) {
            globalFuturesToggle.setChecked(false);
            stockOptionsToggle.setChecked(true);
            hkFuturesToggle.setChecked(false);
            currentFilter = ProductAccountType.STOCK_OPTIONS;
            portfolioFragment.getAdapter().setAccountType(ProductAccountType.STOCK_OPTIONS);
            portfolioFragment.getAdapter().setProducts(QuoteCache.getInstance().getGlobalResponse());
            refreshAll();
        } else if (v.equals(hkFuturesToggle)) {
            globalFuturesToggle.setChecked(false);
            stockOptionsToggle.setChecked(false);
            hkFuturesToggle.setChecked(true);
            currentFilter = ProductAccountType.HKF_FUTURES;
            portfolioFragment.getAdapter().setAccountType(ProductAccountType.HKF_FUTURES);
            portfolioFragment.getAdapter().setProducts(QuoteCache.getInstance().getHkResponse());
            refreshAll();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the info dialog and consumes the key instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInfoDialog();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the trade-list subscription and stops the refresh loop. onResumeSession restarts
        // the loop, and the next toggle click subscribes again.
        redirectToLogin();
        uiHandler.removeCallbacks(refreshTask);

    }

    @Override
    public void unregisterListeners() {
        QuoteCache.getInstance().removeQuoteListener(this);
        ExchangeCache2.getInstance().removeListener(this);
        ExchangeCache.getInstance().removeListener(this);
        EventDispatcher.getInstance().removeAccountListener(this);
    }

    // Pushes the latest positions to the list and reschedules itself
    Runnable refreshTask =  new Runnable() {
        @Override
        public void run() {
            // The adapter receives marginPositions on every tick, but the time label changes only
            // when needsRefresh was set since the last tick.
            portfolioFragment.getAdapter().setMarginPositions(marginPositions);
            if (needsRefresh) {
                lastUpdateView.setText(ServerClock.getInstance().currentTime());
                needsRefresh = false;
            }

            // Removing any pending copy before postDelayed keeps exactly one scheduled run, even
            // if the task was also posted elsewhere.
            uiHandler.removeCallbacks(refreshTask);
            uiHandler.postDelayed(refreshTask, refreshIntervalMs);
        }
    };

    @Override
    public void loadSessionState() {
        titleView.setTextAndResize(getString(R.string.menu_account_info));
        lastUpdateLabel.setText(getString(R.string.last_updat_label));

    }

    @Override
    public void stopServices() {
    }

    @Override
    public void onItemsLoaded() {

    }

    @Override
    public void onQuoteUpdate(MarginInfoParser value) {

        DebugLog.getInstance().logWarning(AccountInfoActivity.class.getSimpleName(), "[onRecvMarginValueUpdate]", 3);
        // The received value is not read here; any quote update rebuilds the margin values for the
        // current filter on the handler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                requestNewSession();
            }
        });
    }

    @Override
    public void onItemUpdated(ExchangeType exchange, String currencyType) {
        // HK futures reacts to HKD, CNY or USD; stock options reacts to HKD or CNY; global futures
        // reacts to any currency. For example, a CNY update with stock options checked triggers a
        // refresh, but a USD update does not.
        if (hkFuturesToggle.isChecked() && ("HKD".equals(currencyType) || "CNY".equals(currencyType) || "USD".equals(currencyType))
                || (stockOptionsToggle.isChecked() && ("HKD".equals(currencyType) || "CNY".equals(currencyType)))
                || globalFuturesToggle.isChecked()) {
            // Runs the same rebuild, cancel, rebuild and subscribe sequence as refreshAll, but
            // leaves response as it is.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    requestNewSession();
                    redirectToLogin();
                    updateMarginPositions();
                    if (positionIds.size() > 0) {
                        RequestSender.getInstance().subscribeTradeList(positionIds);
                    }
                }
            });
        }
    }

    @Override
    public void onAccountUpdate(final ActionQuoteHandler handler) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Message handlers only show the server message dialog with their error numbers,
                // and leave response and the adapter unchanged.
                if ((handler.isInMessage())) {
                    showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorNumbers());
                } else {
                    // Stored so later adapter refreshes use the latest account data; needsRefresh
                    // then stamps the update time on the next tick.
                    response = handler;
                    portfolioFragment.getAdapter().setResponse(response);
                    needsRefresh = true;
                    handler.getSymbol();
                }
            }
        });
    }
}

/*
 * Shows the orders for one product, picked by a search key taken from the launching intent, under
 * a header with the product code, name, a price line and a profit or loss figure. initViews reads
 * the intent extras, looks up the quote and tick for the key and runs the price calculator once to
 * build the header. registerListeners and unregisterListeners attach and detach this one object on
 * the exchange cache and on three dispatchers. Cache updates refill the list, account updates for
 * the same symbol refresh the last price and the profit or loss, and server replies with errors
 * open a message-only dialog. The trade list for the key is subscribed in onResume and cancelled
 * in onPause, so the subscription runs only while the screen is in front.
 */
package com.evvevik.chief.fso.mtrader.position.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.listener.AccountListener
import app.feed.update.ActionQuoteHandler
import app.margin.OrderParams
import app.margin.PositionItem
import app.listener2.ResultCodeListener as DividendListener
import app.listener2.OrderEventListener
import app.listener2.IdleListener as SplitListener
import app.listener2.OrderResultListener as WatchListener
import app.api.response.ExchangeCache2
import app.market.feed.xml.AckParser
import app.market.feed.xml.IdleParser
import app.market.feed.xml.PositionHandler
import app.market.feed.xml.ResultCodeParser
import app.market.cache.DataCache
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator
import com.evvevik.chief.fso.mtrader.position.adapter.PositionOrderAdapter
import com.evvevik.chief.fso.mtrader.util.NumberFormatter
import com.evvevik.top.chief.fso.mtrader.activity.R
import java.math.BigDecimal

/**
 * One instance serves as listener for every source it registers with, and callbacks can arrive off
 * the UI thread, so each callback posts its view work to uiHandler or runOnUiThread.
 */
class PositionOrderListActivity : BaseActivity(), View.OnClickListener, ExchangeCache2.UpdateListener, WatchListener, SplitListener, DividendListener, OrderEventListener, PositionOrderAdapter.OnCoverCallListener, AccountListener {

    private var backButton: Button? = null
    private var titleTextView: TextView? = null
    private var listView: ListView? = null
    /**
     * Created in initViews with this activity as both its context and its cover-call callback;
     * onUpdate and onAccountUpdate feed it later.
     */
    var adapter: PositionOrderAdapter? = null

    /**
     * Holds the last item passed to onCoverCallRequested; onPosition compares its symbol with the
     * reply's symbol.
     */
    private var currentProduct: PositionItem? = null
    private var productInfo: OrderParams? = null
    var positionCalculator: QuotePriceCalculator? = null
    /**
     * Latest account update whose symbol matched the key; until the first one arrives,
     * updatePnlDisplay passes nulls for premiums and prices.
     */
    var position: ActionQuoteHandler? = null
    /**
     * Once set by onPosition, later matching replies no longer start another OrderQuantityTask.
     */
    var productDataRequested: Boolean = false
    /**
     * Read from the intent and reused as the quote lookup key, tick id, adapter product code,
     * subscription key and back-navigation extra; if the extra is absent, null is passed to all of
     * these.
     */
    private var productSearchKey: String? = null
    /**
     * Not read here except to forward it in the back-navigation intent.
     */
    private var prevPositionAccountType: String? = null

    override fun initViews() {
        this.setContentView(R.layout.activity_position_list)

        this.menuButton = findViewById<View>(R.id.btn_action_bar_app_menu) as Button
        this.menuButton!!.setOnClickListener(this)
        if (this.menuButton != null) {
            this.menuButton!!.visibility = View.GONE
        }

        this.backButton = findViewById<View>(R.id.btn_action_bar_back) as Button
        if (this.backButton != null) {
            this.backButton!!.setOnClickListener(this)
        }
        if (this.backButton != null) {
            this.backButton!!.visibility = View.VISIBLE
        }

        this.titleTextView = findViewById<View>(R.id.tv_page_title_bar_title) as AutoResizeTextView
        if (this.titleTextView != null) {
            this.titleTextView!!.text = this.getText(R.string.menu_position)
        }

        this.listView = findViewById<View>(R.id.lv_position_list) as ListView
        this.adapter = PositionOrderAdapter(this, this)

        if (this.listView != null) {
            this.listView!!.adapter = adapter
        }

        // Each extra is read in its own try block, so a failure on one still lets the others be
        // read; a failed read leaves the field as it was.
        try {
            productSearchKey = intent.getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (intent.extras != null) {
                if (intent.extras!!.containsKey("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE")) {
                    prevPositionAccountType = intent!!.extras!!.getString("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // A missing extra makes the cast of null to a non-null list throw, which is caught and
            // leaves registeredActivities unchanged.
            this.registeredActivities = intent!!.getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH") as ArrayList<Class<*>>
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (adapter != null) {
            this.adapter!!.setProductCode(productSearchKey)
        }

        // When no quote exists for the key, productInfo is null and every field below is passed to
        // the calculator as null through the safe calls.
        productInfo = ExchangeCache2.getInstance().findQuote(productSearchKey)

        val dataCache = DataCache.getInstance()
        val Tick = dataCache.getTickById(productSearchKey)

        // calculateReferencePrice has to run before the check below, because that check reads the
        // referencePrice it sets.
        positionCalculator = QuotePriceCalculator(this, Tick)
        if (positionCalculator != null) {
            positionCalculator!!.calculateReferencePrice(productInfo?.account, productInfo?.price, productInfo?.status)
        }

        val referencePrice = if (this.positionCalculator != null) positionCalculator!!.referencePrice else null
        // Only a reference price of exactly zero skips the four ratio steps; fractional prices
        // such as 0.5 or -0.7 still run them. A missing calculator or a null reference price
        // still runs them.
        if (positionCalculator == null || referencePrice == null || referencePrice.toDouble() != 0.0) {
            if (positionCalculator != null) {
                positionCalculator!!.calculateChangeRatio(productInfo?.timeInForce, productInfo?.note)
            }

            if (positionCalculator != null) {
                positionCalculator!!.calculateRatioPairA(productInfo?.account, productInfo?.expiry)
            }

            if (positionCalculator != null) {
                positionCalculator!!.calculateRatioPairB(productInfo?.price, productInfo?.quantity)
            }

            if (positionCalculator != null) {
                positionCalculator!!.calculateRatioPairC(productInfo?.status, productInfo?.reference)
            }
        }

        val productCodeTextView = findViewById<AutoResizeTextView>(R.id.tv_product_code)
        if (productCodeTextView != null) {
            productCodeTextView.text = productInfo?.symbol
        }
        val productNameTextView = findViewById<AutoResizeTextView>(R.id.tv_product_name)
        if (productNameTextView != null) {
            productNameTextView.text = SymbolNameResolver.getInstance().getNameFromItem(Tick)
        }
        var productQtyAndPriceViewText: String
        val productQtyAndPriceTextView = findViewById<AutoResizeTextView>(R.id.tv_product_qty_and_price)
        // The reference price fills the first %s and the formatted change ratio the second; a null
        // reference price prints as "null". For a reference price of 100 the text starts "100@",
        // followed by whatever formatPriceForDisplay returns for the ratio.
        productQtyAndPriceViewText = String.format(
                "%s@%s",
                if (this.positionCalculator != null) positionCalculator!!.referencePrice else
                    null, NumberFormatter.formatPriceForDisplay(
                    this,
                    Tick,
                    positionCalculator?.changeRatio?.toPlainString(),
                    true,
                    true,
                    true
            )
        )

        if (productQtyAndPriceTextView != null) {
            productQtyAndPriceTextView.text = productQtyAndPriceViewText
        }
    }

    /**
     * The same six registrations are undone in unregisterListeners; a listener added here without
     * a matching removal there stays attached to its dispatcher.
     */
    override fun registerListeners() {
        ExchangeCache2.getInstance().addListener(this)
        app.api.response.EventDispatcher.getInstance().addWatchListener(this)
        app.api.response.EventDispatcher.getInstance().addSplitListener(this)
        app.api.response.EventDispatcher.getInstance().addDividendListener(this)
        app.api.response.EventDispatcher.getInstance().addVolumeListener(this)
        app.cache.EventDispatcher.getInstance().addAccountListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)

        // Go back to the last activity recorded in the navigation path
        if (v == this.backButton) {
            val intent: Intent
            // With an empty path the back button does nothing and the screen stays open.
            if (this.registeredActivities!!.size > 0) {
                this.intent.removeExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH")

                // The last class in the path is popped and started, and the shortened list travels
                // on: for a path [A, B], B is started and receives [A], so it can step back to A
                // in turn.
                intent = Intent(this, registeredActivities!!.removeAt(registeredActivities!!.size - 1))
                intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productSearchKey)
                intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities)
                intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_POSITION_ACCOUNT_TYPE", prevPositionAccountType)

                startActivity(intent)
                // The transition is set right after startActivity, and finish removes this screen
                // from the back stack.
                this.overridePendingTransition(R.anim.anim_filp_left_in, R.anim.anim_filp_right_out)
                finish()
            }
        }
    }

    override fun stopServices() {

    }

    override fun pauseServices() {

    }

    override fun loadSessionState() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The hardware back key is consumed and opens the info dialog rather than leaving the screen;
     * leaving this way goes through the back button in onClick.
     */
    open override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInfoDialog()

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Cancels the subscription that onResume opened.
     */
    override fun onPause() {
        super.onPause()

        redirectToLogin()
    }

    override fun onResume() {
        super.onResume()

        app.cache.RequestSender.getInstance().subscribeTradeList(arrayListOf(productSearchKey))
    }

    open override fun unregisterListeners() {
        ExchangeCache2.getInstance().removeListener(this)
        app.api.response.EventDispatcher.getInstance().removeWatchListener(this)
        app.api.response.EventDispatcher.getInstance().removeSplitListener(this)
        app.api.response.EventDispatcher.getInstance().removeDividendListener(this)
        app.api.response.EventDispatcher.getInstance().removeVolumeListener(this)
        app.cache.EventDispatcher.getInstance().removeAccountListener(this)
    }

    /**
     * Cancels the trade list subscription for the search key, the mirror of the subscribe call in
     * onResume.
     */
    fun redirectToLogin() {
        app.cache.RequestSender.getInstance().cancelTradeList(arrayListOf(productSearchKey))
    }

    /**
     * Returns the search key; onUpdate uses it to choose the series, and onAccountUpdate to match
     * the symbol.
     */
    fun requestNewSession(): String? {
        return productSearchKey
    }

    /**
     * Copies the latest premiums and prices from position into the calculator, computes the
     * estimated value against the current quote for the key, and shows it with three digits. With
     * no calculator, a null estimate or any exception on the way, the field shows "-" instead.
     */
    fun updatePnlDisplay() {
        val pnlValue: String
        if (this.positionCalculator != null) {
            try {
                if (positionCalculator != null) {
                    this.positionCalculator!!.setExchangeCode(this.position?.askPremium)
                }
                if (positionCalculator != null) {
                    this.positionCalculator!!.setCurrencyCode(this.position?.bidPremium)
                }
                if (positionCalculator != null) {
                    this.positionCalculator!!.setPrevClose(this.position?.prevClosePrice)
                }
                if (positionCalculator != null) {
                    this.positionCalculator!!.setLastPrice(this.position?.lastPrice)
                }
                if (positionCalculator != null) {
                    this.positionCalculator!!.calculateEstimatedValue(ExchangeCache2.getInstance().findQuote(productSearchKey))
                }
                if (positionCalculator != null && positionCalculator?.estimatedValue != null) {
                    val estimatedValue = if (positionCalculator != null) positionCalculator!!.estimatedValue else null
                    if (estimatedValue != null) {
                        pnlValue = NumberFormatter.formatWithDigits(
                            estimatedValue,
                            3,
                            true
                        )
                        val productProfitAndLossTextView = findViewById<AutoResizeTextView>(R.id.tv_profit_and_loss)
                        if (productProfitAndLossTextView != null) {
                            productProfitAndLossTextView.text = pnlValue
                        }

                        // compareTo judges by numeric value regardless of scale, so 0 and 0.000
                        // both fall to the white branch. An estimate of -12.5 gives the loss
                        // colour on both the label and the value.
                        if (estimatedValue.compareTo(BigDecimal.ZERO) > 0) {
                            val productProfitAndLossTitleTextView = findViewById<AutoResizeTextView>(R.id.tv_label_profit_and_loss)
                            if (productProfitAndLossTitleTextView != null) {
                                productProfitAndLossTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.profit))
                            }
                            if (productProfitAndLossTextView != null) {
                                productProfitAndLossTextView.setTextColor(ContextCompat.getColor(this, R.color.profit))
                            }
                        } else if (estimatedValue.compareTo(BigDecimal.ZERO) < 0) {
                            val productProfitAndLossTitleTextView = findViewById<AutoResizeTextView>(R.id.tv_label_profit_and_loss)
                            if (productProfitAndLossTitleTextView != null) {
                                productProfitAndLossTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.loss))
                            }
                            if (productProfitAndLossTextView != null) {
                                productProfitAndLossTextView.setTextColor(ContextCompat.getColor(this, R.color.loss))
                            }
                        } else {
                            val productProfitAndLossTitleTextView = findViewById<AutoResizeTextView>(R.id.tv_label_profit_and_loss)
                            if (productProfitAndLossTitleTextView != null) {
                                productProfitAndLossTitleTextView.setTextColor(Color.WHITE)
                            }
                            if (productProfitAndLossTextView != null) {
                                productProfitAndLossTextView.setTextColor(Color.WHITE)
                            }
                        }
                    }
                } else {
                    val textView = findViewById<AutoResizeTextView>(R.id.tv_profit_and_loss)
                    if (textView != null) {
                        textView.setText("-")
                    }
                }
            } catch (e: Exception) {
                val textView = findViewById<AutoResizeTextView>(R.id.tv_profit_and_loss)
                if (textView != null) {
                    textView.setText("-")
                }
                e.printStackTrace()
            }
        } else {
            val textView = findViewById<AutoResizeTextView>(R.id.tv_profit_and_loss)
            if (textView != null) {
                textView.setText("-")
            }
        }
    }

    /**
     * Runs on the UI thread because it changes the adapter, and on each cache update it replaces
     * the whole list with the series for the key.
     */
    override fun onUpdate() {
        uiHandler.post {
            if (adapter != null) {
                adapter!!.setOrders(
                    ExchangeCache2.getInstance().getSeries(requestNewSession())
                )
            }
        }
    }

    /**
     * The dialog is shown only when there are errors, but the progress dialog is dismissed in both
     * cases, so a reply without errors still ends the wait.
     */
    override fun onAck(ack: AckParser) {
        if (ack.hasErrors()) {
            this@PositionOrderListActivity.runOnUiThread {
                showServerMessages(
                    TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                    ack.errorCodes
                )
            }
        }

        this.dismissProgressDialog()
    }

    /**
     * Same steps as onAck, applied to result-code replies.
     */
    override fun onResultCode(resultCode: ResultCodeParser) {
        if (resultCode.hasErrors()) {
            this@PositionOrderListActivity.runOnUiThread {
                showServerMessages(
                    TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                    resultCode.errorCodes
                )
            }
        }

        this.dismissProgressDialog()
    }

    /**
     * Same steps as onAck, applied to idle replies.
     */
    override fun onIdle(idle: IdleParser) {
        if (idle.hasErrors()) {
            this@PositionOrderListActivity.runOnUiThread {
                showServerMessages(
                    TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                    idle.errorCodes
                )
            }
        }

        this.dismissProgressDialog()
    }

    override fun onCoverCallRequested(mo: PositionItem?) {
        // The chosen item is kept so onPosition can match the later reply to it by symbol.
        currentProduct = mo
        // The request carries the item's symbol; a null item sends null.
        app.api.response.RequestSender.getInstance().sendRequest(
            mo?.symbol
        )
    }

    override fun onPosition(po: PositionHandler) {
        if (po.hasErrors()) {
            this@PositionOrderListActivity.runOnUiThread {
                showServerMessages(
                        TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                        po.errorCodes
                )
            }
        } else {
            val qty: String? = po.availableQty
            // A reply with a null or empty available quantity opens nothing, so no task starts
            // without a quantity.
            if (qty != null && qty.length > 0) {
                if (currentProduct != null) {
                    // Replies for another symbol are ignored. The flag is set before the task is
                    // posted, so a second matching reply that arrives before the task runs is
                    // ignored too.
                    if (currentProduct!!.symbol.equals(po.symbol) && !productDataRequested) {
                        productDataRequested = true

                        this@PositionOrderListActivity.runOnUiThread(OrderQuantityTask(this@PositionOrderListActivity, currentProduct!!, qty))
                    }
                }
            }
        }
    }

    /**
     * The handler is stored in position before updatePnlDisplay runs, because that method reads
     * the premiums and prices from it. Because the outer block already runs on the UI thread,
     * runOnUiThread runs the inner block at once.
     */
    override fun onAccountUpdate(q: ActionQuoteHandler) {
        uiHandler.post {
            // Updates marked isInMessage are shown as server messages whatever their symbol; other
            // updates act only when their symbol equals the search key.
            if (!q.isInMessage) {
                if (q.symbol == requestNewSession()) {
                    position = q
                    this@PositionOrderListActivity.runOnUiThread {
                        findViewById<TextView>(R.id.tv_nominal_price)?.text = q.lastPrice
                        this@PositionOrderListActivity.positionCalculator?.setLastPrice(q.lastPrice)
                        this@PositionOrderListActivity.updatePnlDisplay()
                        this@PositionOrderListActivity.adapter?.setQuote(q)
                    }
                }
            } else {
                showServerMessages(
                    TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                    q.errorNumbers
                )
            }
        }
    }
}

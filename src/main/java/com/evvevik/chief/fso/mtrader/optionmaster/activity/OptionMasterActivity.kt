/*
 * Lets the user pick a market, an instrument and an expiry through three dialogs, then builds the
 * option chain for that choice and keeps its quotes streaming. Once exchangeSymbol, productCode
 * and expiryDate are all set, redirectToLogin reads call and put records from DataCache and
 * indexes them by strike. It then posts OptionMasterUpdateTask, which reads the results back
 * through the companion getters. Quote subscriptions follow the rows visible in the fragment's
 * list and the underlying code, and listener callbacks send incoming summaries and bid/ask
 * snapshots to the fragment on the UI thread. The selection is copied into companion statics on
 * pause and restored on create.
 */
package com.evvevik.chief.fso.mtrader.optionmaster.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.order.adapter.ProductSpinnerAdapter
import com.evvevik.chief.fso.mtrader.comparators.IndexOrderComparator
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextButton
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView
import com.evvevik.chief.fso.mtrader.dialog.ChoiceListDialog
import com.evvevik.chief.fso.mtrader.dialog.StringListDialog
import com.evvevik.chief.fso.mtrader.dialog.StringSpinnerDialog
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog
import com.evvevik.chief.fso.mtrader.util.ExpiryDateFormatter
import com.evvevik.chief.fso.mtrader.option.OptionBidAskAdapter
import com.evvevik.chief.fso.mtrader.option.OptionChainAdapter
import com.evvevik.chief.fso.mtrader.optionmaster.OptionMasterFragment
import com.evvevik.chief.fso.mtrader.optionlistener.OptionListChangedListener
import com.evvevik.top.chief.fso.mtrader.activity.R

import app.listener.PositionListener
import app.listener.PushEventListener
import app.listener.TradeListener
import app.cache.ConnectionManager
import app.cache.EventDispatcher as QuoteEventDispatcher
import app.cache.RequestSender
import app.feed.update.BidAskSnapshotHandler
import app.feed.update.SummaryHandler
import app.feed.event.LastPriceHandler
import app.trade.protocol.code.ExchangeType
import app.trade.protocol.code.MarketScope
import app.margin.ActiveRecord
import app.margin.CommentRecord
import app.margin.LabelledFlag
import app.margin.TradeRecord
import app.market.cache.DataCache
import app.market.cache.MarketState
import app.listener2.MarketDataListener
import app.listener2.TradingStateListener
import app.api.response.EventDispatcher
import app.api.response.RequestSender as TradeRequestManager
import app.market.feed.xml.SymbolsHandler
import app.market.feed.xml.DerivativeSymbolHandler
import app.time.ServerClock

import java.util.Collections

/**
 * An Activity that shows a list of option chain
 */
class OptionMasterActivity : BaseActivity(),
        View.OnClickListener,
        DialogInterface.OnDismissListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        OptionListChangedListener,
        PositionListener,
        TradeListener,
        MarketDataListener,
        PushEventListener,
        TradingStateListener {

    private var userIdView: AutoResizeTextView? = null
    private var titleView: AutoResizeTextView? = null
    private var lastUpdateLabel: TextView? = null
    private var lastUpdateView: TextView? = null
    private var backButton: Button? = null

    //Options Views
    private var exchangeButton: AutoResizeTextButton? = null
    /**
     * Shows the chosen instrument name and product code; cleared when a new market is picked.
     */
    private var instrumentView: AutoResizeTextView? = null
    /**
     * Shows the formatted expiry. Its text is also parsed in redirectToLogin to build some
     * underlying codes, so changing what is shown here changes those codes.
     */
    private var productView: AutoResizeTextView? = null
    // Dialog box
    private var marketDialog: StringSpinnerDialog? = null
    private var instrumentDialog: StringListDialog? = null
    private var expiryDialog: ChoiceListDialog? = null

    /**
     * Held only for the add-and-commit in initViews; pauseServices drops it.
     */
    private var fragmentTransaction: androidx.fragment.app.FragmentTransaction? = null
    private var optionMasterFragment: OptionMasterFragment? = null

    /**
     * Call and put records for the current selection, cleared and refilled from DataCache on every
     * redirectToLogin; the first record of either list also seeds underlyingProducts.
     */
    private var callProducts: ArrayList<TradeRecord>?
    = ArrayList<TradeRecord>()
    private var putProducts: ArrayList<TradeRecord>?
    = ArrayList<TradeRecord>()
    private var underlyingProducts: ArrayList<TradeRecord>?
    = ArrayList<TradeRecord>()
    /**
     * Union of strike prices across calls and puts. callOptionInfo and putOptionInfo map each
     * strike to an "exchangeCode:id" string, and a later record with the same strike replaces an
     * earlier one.
     */
    private var strikeSet: HashSet<String>?
    = HashSet<String>()
    private var callOptionInfo: HashMap<String, String>?
    = HashMap<String, String>()
    private var putOptionInfo: HashMap<String, String>?
    = HashMap<String, String>()

    /**
     * Quote codes currently subscribed: primaryQuoteCodes for the underlying, callQuoteCodes and
     * putQuoteCodes for the visible rows. resetListState and refreshQuoteSubscriptions cancel
     * whatever these lists hold, so they must reflect the live subscriptions.
     */
    private var primaryQuoteCodes: ArrayList<String>?
    = ArrayList<String>()
    private var callQuoteCodes: ArrayList<String>?
    = ArrayList<String>()
    private var putQuoteCodes: ArrayList<String>?
    = ArrayList<String>()

    /**
     * 0 (SelectionMode.getCode()) for the market dialog, 1 for the instrument dialog, 2 for the
     * expiry dialog. onItemClick handles only lists with the lv_choices id and tells them apart by
     * this value. It is -1 until the first dialog opens.
     */
    private var selectedMode: Int = -1
    /**
     * First call record, or the first put record when there are no calls; read by
     * OptionMasterUpdateTask.
     */
    private var selectedProduct: TradeRecord? = null

    /**
     * Markets offered in the market dialog. The HK code is always added first, so onResumeSession
     * defaults to it.
     */
    private var exchangeSymbols: ArrayList<String>?
    = ArrayList<String>()

    /**
     * Instrument lists handed to the instrument dialog's adapter. onItemClick indexes them by the
     * tapped position, so they must keep the order the dialog received.
     */
    private var hkfInstruments: ArrayList<ActiveRecord>?
    = ArrayList<ActiveRecord>()
    private var nhkInstruments: ArrayList<CommentRecord>?
    = ArrayList<CommentRecord>()

    /**
     * Current selection. Checks throughout the class require exchangeSymbol, productCode and
     * expiryDate all to be non-null before building the chain or refreshing quotes.
     */
    private var exchangeSymbol: String? = null
    private var instrumentType: String? = null
    private var instrumentName: String? = null
    private var productCode: String? = null
    private var expiryDate: LabelledFlag? = null
    /**
     * Underlying quote code, set in redirectToLogin and compared with incoming symbols so
     * underlying updates are kept apart from option rows.
     */
    private var underlyingCode: String? = null

    /**
     * Runs at construction, before onCreate. The market and instrument lists therefore come from
     * whatever MarketState and DataCache hold at that moment, and nothing in this class refreshes
     * them later.
     */
    init {
        exchangeSymbols?.add(ExchangeType.HK_EXCHANGE.getCode())

        val marketState =
                MarketState.getInstance()
        // The global market is offered only when MarketState lists the GLOBAL scope.
        if (marketState.getMarketTypes().contains(MarketScope.GLOBAL)) {
            exchangeSymbols?.add(ExchangeType.GLOBAL_EXCHANGE.getCode())
        }

        val hkfSnapshots = DataCache.getInstance().snapshotList

        // An entry is dropped only when both its name and its code match one of the four pairs
        // below; an entry matching just one of the two is kept.
        for (item in hkfSnapshots) {
            // Exclude these instrument entries
            val errorCode1 = (item.getName() == "00939") && item.getCode() == "CCB"
            val errorCode2 = (item.getName() == "01288") && item.getCode() == "ABC"
            val errorCode3 = (item.getName() == "01398") && item.getCode() == "ICB"
            val errorCode4 = (item.getName() == "03988") && item.getCode() == "BCL"

            if (!errorCode1 && !errorCode2 && !errorCode3 && !errorCode4) {
                hkfInstruments?.add(item)
            }
        }

        val symbols = DataCache.getInstance().symbols
        val global = ExchangeType.GLOBAL_EXCHANGE.getCode()

        // Gathers the quote records of every cached symbol into one list; a symbol whose lookup
        // returns null adds nothing.
        for (i in symbols.indices) {
            val items =
                    DataCache.getInstance().getQuotesBySymbol(symbols[i])
            if (items != null) {
                nhkInstruments?.addAll(items)
            }
        }

        // Sort the instrument lists
        val indexCompare = IndexOrderComparator(true, true)
        val hkStringSize = hkfInstruments!!.size.toString()
        val nhkStringSize = nhkInstruments!!.size.toString()

        // Both lists are sorted with the same comparator before any dialog reads them.
        Collections.sort(hkfInstruments!!, indexCompare)
        Collections.sort(nhkInstruments!!, indexCompare)

    }

    /**
     * Refreshes subscriptions twice. It runs once now with the list's current positions. It runs
     * again after the list's pending layout, once the focus calls have run and
     * firstVisiblePosition and lastVisiblePosition describe the real rows. It needs initViews to
     * have created optionMasterFragment and the fragment to return its list view, or the !!
     * throws.
     */
    override fun resume() {
        super.resume()
        val view = optionMasterFragment?.getOptionListView()!!

        view.clearFocus()
        // Posted to the view's own queue so it runs after the pending layout pass.
        view.post {
            view.requestFocusFromTouch()
            refreshQuoteSubscriptions(view,
                view.firstVisiblePosition, view.lastVisiblePosition)
            view.requestFocus()
        }
        // Listen for quote update
        refreshQuoteSubscriptions(view,
            view.firstVisiblePosition, view.lastVisiblePosition)
        dismissServerConnectionDialog()
    }

    /**
     * When a full selection was restored in onCreate, it shows that selection in the three
     * controls and rebuilds the chain. Otherwise it picks the first market, which init always sets
     * to the HK code, and leaves instrument and expiry empty.
     */
    override fun onResumeSession() {
        super.onResumeSession()

        if (exchangeSymbol != null
                && productCode != null
                && expiryDate != null
        ) {
            exchangeButton?.setTextAndResize(exchangeSymbol)

            // Prefixes the product code with the instrument name when there is one: name "N" and
            // code "C" show "N C", otherwise only "C".
            if (instrumentName != null && instrumentName!!.length != 0) {
                instrumentView?.setTextAndResize(instrumentName + " " + productCode)
            } else {
                instrumentView?.setTextAndResize(productCode)
            }
            productView?.let {
                ExchangeType.fromCode(exchangeSymbol)
                it.setTextAndResize(ExpiryDateFormatter.format(expiryDate))
            }
            redirectToLogin()
        } else {
            if (exchangeSymbols != null && exchangeSymbols!!.size > 0) {
                exchangeSymbol = exchangeSymbols!![0]
                exchangeButton?.setTextAndResize(exchangeSymbol)
            }
        }
    }

    /**
     * Binds the header and the three selector controls, and commits OptionMasterFragment into the
     * call/put frame. It must run before resume, which reads the fragment's list view.
     */
    override fun initViews() {
        setContentView(R.layout.activity_option_master)
        //Page Title Bar
        userIdView = findViewById<View>(R.id.tv_page_title_bar_user_id) as AutoResizeTextView
        userIdView?.visibility = View.INVISIBLE
        //title
        titleView = findViewById<View>(R.id.tv_page_title_bar_title) as AutoResizeTextView
        //Last Update
        lastUpdateLabel = findViewById<View>(R.id.tv_label_last_update) as TextView
        lastUpdateView = findViewById<View>(R.id.tv_last_update) as TextView
        //Back Button
        backButton = findViewById<View>(R.id.btn_action_bar_back) as Button
        backButton?.visibility = View.GONE
        //Menu Button
        menuButton = findViewById<View>(R.id.btn_action_bar_app_menu) as Button
        menuButton.setOnClickListener(this)

        optionMasterFragment = OptionMasterFragment(this, registeredActivities)
        // Add the neccessary fragment
        fragmentTransaction = supportFragmentManager.beginTransaction()

        fragmentTransaction!!.add(
            R.id.layout_option_call_put_frame, optionMasterFragment!!,
                "FragmentConstant.TAG_OPTION_MASTER_LIST"
        )
        fragmentTransaction!!.commit()

        //btn_exchange_id
        exchangeButton =
                findViewById<View>(R.id.btn_exchange_id) as AutoResizeTextButton
        exchangeButton?.setOnClickListener(this)
        //btn_instrument_id
        instrumentView =
                findViewById<View>(R.id.btn_instrument_id) as AutoResizeTextView
        (findViewById<View>(R.id.rl_instrument) as RelativeLayout)
                .setOnClickListener(this)
        //btn_product_id
        productView = findViewById<View>(
                R.id.btn_product_id
        ) as AutoResizeTextView
        (findViewById<View>(R.id.rl_product_options) as RelativeLayout)
                .setOnClickListener(this)

        // 10 dp converted to pixels using the screen density, e.g. 20 px at density 2.0; the same
        // size is used for all three arrows.
        val triangleHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f,
                resources
                        .displayMetrics
        )
                .toInt()
        val triangleWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f, resources.displayMetrics
        )
                .toInt()

        var view = findViewById<View>(R.id.layout_btn_exchange_options)!!
                .findViewById<View>(R.id.v_down_arrow1) as TriangleView
        view.setSize(triangleWidth, triangleHeight)
        view.setColor(Color.WHITE)  // set color
        view.setDirection(1)

        view = findViewById<View>(R.id.rl_instrument)!!
                .findViewById<View>(R.id.v_down_arrow2) as TriangleView
        view.setSize(triangleWidth, triangleHeight)
        view.setColor(Color.WHITE)  // set color
        view.setDirection(1)

        view = findViewById<View>(R.id.rl_product_options)!!
                .findViewById<View>(R.id.v_down_arrow3) as TriangleView
        view.setSize(triangleWidth, triangleHeight)
        view.setColor(Color.WHITE)  // set color
        view.setDirection(1)
    }

    /**
     * Registers with both dispatchers. unregisterListeners removes exactly these four
     * registrations, so the two methods must change together.
     */
    override fun registerListeners() {
        EventDispatcher.getInstance().addRiskListener(this)
        EventDispatcher.getInstance().addSettlementListener(this)
        QuoteEventDispatcher.getInstance().addPositionListener(this)
        QuoteEventDispatcher.getInstance().addTradeListener(this)
    }

    /**
     * Only drops the transaction reference; quote subscriptions are cancelled in onPause through
     * resetListState.
     */
    override fun pauseServices() {
        fragmentTransaction = null
    }

    /**
     * Opens the dialog for the tapped control and records selectedMode, so onItemClick knows which
     * value the tapped row sets. Opening a dialog also calls resetListState(true), which cancels
     * row and underlying subscriptions. Tapping the title layout cancels only the call and put
     * subscriptions.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v === exchangeButton) {
            if (marketDialog == null) {
                selectedMode = SelectionMode.getCode()
                // create a spinner for user to select the market
                if (exchangeSymbols != null && exchangeSymbols!!.size > 0) {
                    uiHandler.post {
                        marketDialog = StringSpinnerDialog(
                                this, this,
                                exchangeSymbols,
                                getString(R.string.market_spinner_title)
                        )
                        marketDialog?.setOnDismissListener(this)
                        marketDialog?.show()
                    }
                    resetListState(true)
                }
            }
        } else if (v === findViewById<View>(R.id.rl_instrument)) {
            if (instrumentDialog == null) {
                // create a String List Dialog for user to select the symbol
                selectedMode = 1
                // The HK market gets hkfInstruments as products, and any other market gets
                // nhkInstruments as entries. onItemClick later reads from the same list by
                // position.
                instrumentDialog = StringListDialog(this, this, "", ExchangeType.fromCode(exchangeSymbol))

                if (ExchangeType.HK_EXCHANGE.getCode() == exchangeSymbol) {
                    instrumentDialog!!.getAdapter().setProducts(hkfInstruments)
                } else {
                    instrumentDialog!!.getAdapter().setEntries(nhkInstruments)
                }
                uiHandler.post {
                    instrumentDialog?.setOnDismissListener(this)
                    instrumentDialog?.show()
                }
                resetListState(true)
            }
        } else if (v === findViewById<View>(R.id.rl_product_options)) {
            if (expiryDialog == null) {
                // create a ChoiceListDialog for user to select the expiry date
                selectedMode = 2
                // Merges expiries from several DataCache lookups, keeping the first item seen for
                // each label. The order of the lookups decides which object stands for a repeated
                // label.
                val items = ArrayList<LabelledFlag>()

                if (ExchangeType.HK_EXCHANGE.getCode() == exchangeSymbol) {
                    // HK lookups run only when the product code is among the cached exchange
                    // codes; otherwise items stays empty and data is requested below.
                    if (DataCache.getInstance().exchangeCodes.contains(productCode)) {
                        val itemsHK1 =
                                DataCache.getInstance().getInfosByName(productCode)
                        val itemsHK2 =
                                DataCache.getInstance().getInfosByCode(productCode)
                        val itemsHK3 =
                                DataCache.getInstance().getInfosByType(productCode)
                        val itemsHK4 =
                                DataCache.getInstance().getInfosByDate(productCode)

                        itemsHK1?.forEach { item ->
                            if (!items.any{ it.getLabel() == item.getLabel()}) { items.add(item) }
                        }
                        itemsHK2?.forEach { item ->
                            if (!items.any{ it.getLabel() == item.getLabel()}) { items.add(item) }
                        }
                        itemsHK3?.forEach { item ->
                            if (!items.any{ it.getLabel() == item.getLabel()}) { items.add(item) }
                        }
                        itemsHK4?.forEach { item ->
                            if (!items.any{ it.getLabel() == item.getLabel()}) { items.add(item) }
                        }
                    }
                } else {
                    // Other markets are looked up by instrument type and product code, and only
                    // when the code is among the cached exchange names.
                    if (DataCache.getInstance().exchangeNames.contains(productCode)) {
                        val itemsMY1 = DataCache.getInstance().getInfoList(
                            instrumentType,
                            productCode)
                        val itemsMY2 = DataCache.getInstance().getInfosFor(
                            instrumentType,
                            productCode)

                        itemsMY1?.forEach { item ->
                            if (!items.any{ it.getLabel() == item.getLabel()}) { items.add(item) }
                        }
                        itemsMY2?.forEach { item ->
                            if (!items.any{ it.getLabel() == item.getLabel()}) { items.add(item) }
                        }
                    }
                }
                if (items.size > 0) {

                    // Sorts by the formatted expiry as text. A formatted value with no hyphen at
                    // all gets "-01" appended first, so "A" is compared as "A-01". Values that
                    // already contain a hyphen are compared unchanged.
                    if (items.size > 1) {
                        items.sortWith(Comparator { o1, o2 ->
                            ExchangeType.fromCode(exchangeSymbol)
                            var o1Date = ExpiryDateFormatter.format(o1)
                            // A date without a day is compared as the first of the month
                            if (o1Date.split("-").size < 2) {
                                o1Date = o1Date + "-01"
                            }
                            ExchangeType.fromCode(exchangeSymbol)
                            var o2Date = ExpiryDateFormatter.format(o2)
                            if (o2Date.split("-").size < 2) {
                                o2Date = o2Date + "-01"
                            }

                            compareValues(o1Date, o2Date)
                        })
                    }

                    uiHandler.post {
                        expiryDialog =
                                ChoiceListDialog(
                                    this, this, items,
                                    ExchangeType.fromCode(exchangeSymbol), ""
                                )
                        expiryDialog?.setOnDismissListener(this)
                        expiryDialog?.show()
                    }
                    resetListState(true)
                } else {
                    // No expiry is cached yet, so it shows progress and requests data for the
                    // product. onDerivativeSymbol clicks this layout again when entries arrive,
                    // which reruns this branch with the new cache contents.
                    showProgressDialog(null)
                    if (ExchangeType.HK_EXCHANGE.getCode() == exchangeSymbol) {
                        DataCache.getInstance().requestExchangeQuote(productCode)
                        DataCache.getInstance().requestHkExchangeTradeTick(productCode)
                    } else {
                        DataCache.getInstance().requestExchangeTradeTick(productCode)
                    }
                }
            }
        } else if (v === optionMasterFragment?.getVisibleTitleLayout()) {
            // Tapping the fragment's visible title layout cancels only the call and put
            // subscriptions and keeps the underlying one.
            resetListState(false)
        }
    }

    /**
     * Restores a selection saved by an earlier onPause. The other saved fields are copied only
     * when savedExchangeSymbol is non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        try {
            if (savedExchangeSymbol != null) {
                exchangeSymbol = savedExchangeSymbol
                instrumentType = savedInstrumentType
                instrumentName = savedInstrumentName
                productCode = savedProductCode
                expiryDate = savedExpiryDate
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // add the activity to registered activity list maintained in the
        // Basetvity
        registeredActivities.add(OptionMasterActivity::class.java)
    }

    /**
     * Clears whichever dialog field matches, so that control can open again. It then rebuilds the
     * chain whenever the selection is complete, so dismissing any dialog, even without picking a
     * row, reloads the current chain.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dialog == marketDialog) {
            marketDialog = null
        } else if (dialog == instrumentDialog) {
            instrumentDialog = null
        } else if (dialog == expiryDialog) {
            expiryDialog = null
        }

        if (exchangeSymbol != null
                && productCode != null && expiryDate != null
        ) {
            redirectToLogin()
        }
    }

    /**
     * Applies the tapped row of the open dialog according to selectedMode. Picking a market clears
     * instrument and expiry, and picking an instrument clears the expiry, so a new choice never
     * pairs with an older downstream one. The chain itself is rebuilt in onDismiss.
     */
    override fun onItemClick(
            arg0: AdapterView<*>, arg1: View, arg2: Int,
            arg3: Long
    ) {

        var adapterView = arg0
        if (adapterView.getId() ==
                R.id.lv_choices
        ) {
            optionMasterFragment?.refreshAdapters()
            if (selectedMode == SelectionMode.getCode()) {
                instrumentView?.setTextAndResize("")
                productView?.setTextAndResize("")
                instrumentType = null
                instrumentName = null
                productCode = null
                expiryDate = null
                // The market text is taken from the adapter item's toString.
                exchangeSymbol = adapterView.getAdapter().getItem(arg2).toString()
                exchangeButton?.setTextAndResize(exchangeSymbol)
            } else if (selectedMode == 1) {
                val symbol = adapterView.getAdapter().getItem(arg2).toString()
                productView?.setTextAndResize("")
                expiryDate = null
                // The adapter's code for the row decides which cached list supplies the name and
                // product code. "HKF" reads hkfInstruments, anything else reads nhkInstruments,
                // both at the tapped position.
                instrumentType = (adapterView.getAdapter() as ProductSpinnerAdapter)
                        .getCode(arg2)

                if ("HKF" == instrumentType) {
                    instrumentName = hkfInstruments!![arg2].getName()
                    productCode = hkfInstruments!![arg2].getCode()
                } else {
                    // Non-HKF instruments carry no name, so onResumeSession shows only the product
                    // code for them.
                    instrumentName = null
                    productCode = nhkInstruments!![arg2].getCode()
                }
                instrumentView?.setTextAndResize(symbol)
            } else if (selectedMode == 2) {
                val product =
                        adapterView.getAdapter().getItem(arg2)
                                as LabelledFlag
                expiryDate = product

                // If formatting the expiry throws, the label is cleared but expiryDate keeps the
                // picked value.
                try {
                    productView?.let {
                        ExchangeType.fromCode(exchangeSymbol)
                        it.setTextAndResize(ExpiryDateFormatter.format(product))
                    }
                } catch (e: Exception) {
                    productView?.setTextAndResize("")
                }
            }
        }
    }

    /**
     * Back is consumed here: it shows the info dialog and returns true instead of passing the key
     * on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showInfoDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Copies the selection into the companion statics so a later instance can restore it in
     * onCreate, then cancels all quote subscriptions.
     */
    override fun onPause() {
        super.onPause()

        savedExchangeSymbol = exchangeSymbol
        savedInstrumentType = instrumentType
        savedInstrumentName = instrumentName
        savedProductCode = productCode
        savedExpiryDate = expiryDate
        resetListState(true)
    }

    override fun onScroll(
            arg0: AbsListView, arg1: Int, arg2: Int,
            arg3: Int
    ) {
    }

    /**
     * When the list goes idle it resubscribes for the rows now visible, and a touch scroll drops
     * the call and put subscriptions while the list moves. Both act only with a complete
     * selection, and the fling state is ignored.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        when (scrollState) {
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                if (exchangeSymbol != null && productCode != null && expiryDate != null) {
                    refreshQuoteSubscriptions(view,
                            view.firstVisiblePosition, view.lastVisiblePosition)
                }
            }

            AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                if (exchangeSymbol != null && productCode != null && expiryDate != null) {
                    this.resetListState(false)
                }
            }
        }
    }


    override fun stopServices() {

    }

    override fun unregisterListeners() {

        EventDispatcher.getInstance().removeRiskListener(this)
        EventDispatcher.getInstance().removeSettlementListener(this)
        QuoteEventDispatcher.getInstance().removePositionListener(this)
        QuoteEventDispatcher.getInstance().removeTradeListener(this)
    }

    override fun loadSessionState() {
        titleView?.setTextAndResize(getString(R.string.option_master_page_title))
        lastUpdateLabel?.setText(getString(R.string.last_updat_label))
    }

    /**
     * List callback for a change of visible rows; refreshes subscriptions for startItem to endItem
     * only when the selection is complete.
     */
    override fun onVisibleRangeChanged(
            list: AbsListView, startItem: Int,
            endItem: Int
    ) {
        if (exchangeSymbol != null && productCode != null
                && expiryDate != null
        ) {
            refreshQuoteSubscriptions(list, startItem, endItem)
        }
    }

    /**
     * Replaces the call and put row subscriptions with those for rows startItem to endItem
     * inclusive, and does nothing while disconnected or without a list. Keys come from
     * OptionBidAskAdapter when the list uses it, otherwise from OptionChainAdapter. With any other
     * adapter type the cast throws for every row, so nothing is added.
     */
    private fun refreshQuoteSubscriptions(
            list: AbsListView?, startItem: Int, endItem: Int
    ) {
        val cm = ConnectionManager.getInstance()

        if (cm.isConnected() && list != null) {
            // Unsubcribe other calls
            if (callQuoteCodes != null && callQuoteCodes!!.size > 0) {
                RequestSender.getInstance().cancelUnsubscribe(callQuoteCodes)
            }
            if (putQuoteCodes != null && putQuoteCodes!!.size > 0) {
                RequestSender.getInstance().cancelUnsubscribe(putQuoteCodes)
            }
            callQuoteCodes?.clear()
            putQuoteCodes?.clear()

            val adapter = list.getAdapter()

            // Each row gives one call code and one put code, each read in its own try, so a
            // missing call key does not stop the put key.
            for (i in startItem..endItem) {
                try {
                    val optionsString = if (adapter is OptionBidAskAdapter) {
                        adapter.getOptionMasterKey(i)
                    } else {
                        (adapter as OptionChainAdapter)
                                .getCallSearchKey(i)
                    }

                    // Keys are colon-separated and the quote code is the second part, e.g. "X:Y"
                    // gives "Y". A null key or a key without a colon throws here, and that row is
                    // skipped.
                    val codes = optionsString!!.split(":".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()

                    val optionCode = codes[0]
                    val quoteCode = codes[1]
                    // Add new quote
                    callQuoteCodes?.add(quoteCode)
                } catch (e: Exception) {
                }

                try {
                    val optionsString = if (adapter is OptionBidAskAdapter) {
                        adapter.getProductKey(i)
                    } else {
                        (adapter as OptionChainAdapter)
                                .getPutSearchKey(i)
                    }

                    val codes = optionsString!!.split(":".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()

                    val optionCode = codes[0]
                    val quoteCode = codes[1]
                    // Add new quote
                    putQuoteCodes?.add(quoteCode)
                } catch (e: Exception) {
                }
            }

            if (callQuoteCodes!!.size > 0) {
                RequestSender.getInstance().subscribeQuoteList(
                        callQuoteCodes)
                RequestSender.getInstance().unsubscribe(
                        callQuoteCodes)
            }
            if (putQuoteCodes!!.size > 0) {
                RequestSender.getInstance().subscribeQuoteList(
                        putQuoteCodes)
                RequestSender.getInstance().unsubscribe(
                        putQuoteCodes)
            }
        }
    }

    /**
     * Cancels the call and put row subscriptions. With all set, it also cancels the underlying
     * subscription, resets the fragment's two scroll flags and hides its ll_top layout. That
     * branch calls requireView, so it needs the fragment's view to exist.
     */
    private fun resetListState(all: Boolean) {
        if (all) {
            // Unsubscribe underlying quote
            if (primaryQuoteCodes!!.size > 0) {
                RequestSender.getInstance().cancelQuoteList(
                        primaryQuoteCodes)
                RequestSender.getInstance().cancelUnsubscribe(
                        primaryQuoteCodes)
            }
        }

        // Unsubcribe call options
        if (callQuoteCodes!!.size > 0) {
            RequestSender.getInstance().cancelQuoteList(callQuoteCodes)
            RequestSender.getInstance().cancelUnsubscribe(callQuoteCodes)
        }
        // Unsubcribe put options
        if (putQuoteCodes!!.size > 0) {
            RequestSender.getInstance().cancelQuoteList(putQuoteCodes)
            RequestSender.getInstance().cancelUnsubscribe(putQuoteCodes)
        }

        if (all) {
            optionMasterFragment?.bidAskScrolled = false
            optionMasterFragment?.priceScrolled = false

            val layout = optionMasterFragment!!.requireView().findViewById<LinearLayout>(R.id.ll_top)!!
            layout.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the option chain for the complete selection; both callers check exchangeSymbol,
     * productCode and expiryDate first. It reloads calls and puts from DataCache, indexes them by
     * strike and posts OptionMasterUpdateTask. Then, while connected, it sets up the underlying
     * quote. The HK market and the other markets use different cache lookups and different
     * underlying handling.
     */
    private fun redirectToLogin() {

        // Cleared first so records from the previous selection never mix into the new chain.
        callProducts?.clear()
        putProducts?.clear()
        underlyingProducts?.clear()

        var isHK = false
        if (ExchangeType.HK_EXCHANGE.getCode() == exchangeSymbol) {
            isHK = true
            // Each lookup has its own try, so a lookup that throws leaves out only its own
            // records.
            try {
                callProducts?.addAll(
                        DataCache.getInstance().getSessionTicks(
                                productCode, expiryDate!!))
            } catch (e: Exception) {
            }

            try {
                callProducts?.addAll(
                        DataCache.getInstance().getPeriodTicks(productCode,
                                expiryDate!!))
            } catch (e: Exception) {
            }

            try {
                putProducts?.addAll(
                        DataCache.getInstance().getIntervalTicks(
                                productCode, expiryDate!!))
            } catch (e: Exception) {
            }

            try {
                putProducts?.addAll(
                        DataCache.getInstance().getDayIntervalTicks(
                                productCode, expiryDate!!))
            } catch (e: Exception) {
            }

            // The first call, or the first put when there are no calls, stands for the underlying.
            try {
                // Get TradeRecord for the underlying product to get market
                if (callProducts!!.size > 0) {
                    underlyingProducts?.add(callProducts!![0])
                } else if (putProducts!!.size > 0) {
                    underlyingProducts?.add(putProducts!![0])
                }
            } catch (e: Exception) {
            }
        } else {
            val markets = DataCache.getInstance().symbols
            val marketSize = markets.size
            var date = expiryDate?.getLabel()!!
            // Keep the first 8 characters
            if (date.length > 8) {
                date = date.substring(0, 8)
            }
            // Every cached market is queried with the same product code and truncated date, and
            // the results from all markets pile up in the same two lists.
            for (i in 0 until marketSize) {
                val market = markets[i]

                try {
                    callProducts?.addAll(
                            DataCache.getInstance().getTicksByTypeKey(
                                    market, productCode, date))
                } catch (e: Exception) {
                }

                try {
                    putProducts?.addAll(
                            DataCache.getInstance().getTicksByTriple(market,
                                    productCode, date))
                } catch (e: Exception) {
                }

                // Runs on every pass. Once any records exist, underlyingProducts gains an entry
                // per market, each being the first call or first put; only index 0 is read later.
                try {
                    // Get TradeRecord for the underlying product to get market
                    if (callProducts!!.size > 0) {
                        underlyingProducts?.add(callProducts!![0])
                    } else if (putProducts!!.size > 0) {
                        underlyingProducts?.add(putProducts!![0])
                    }
                } catch (e: Exception) {
                }
            }
        }

        val callList = callProducts
        val putList = putProducts
        val marketType =
                ExchangeType
                        .fromCode(exchangeSymbol)

        strikeSet?.clear()
        callOptionInfo?.clear()
        putOptionInfo?.clear()

        val builder = StringBuffer()
        var hasCalls = false

        // Each strike goes into strikeSet and maps to "exchangeCode:id". For example, a call with
        // exchange code "E", id "7" and strike "100" stores "100" -> "E:7". A record that throws
        // is skipped, and a repeated strike overwrites the earlier entry.
        if (callList != null && callList.size > 0) {
            selectedProduct = callList[0]
            for (i in 0 until callList.size) {
                try {
                    val productCodeInfo = callList[i].getId()
                    val strike = callList[i].getStrikePrice()
                    strikeSet?.add(strike)
                    builder.setLength(0)
                    builder.append(callList[i].getExchangeCode()).append(":")
                            .append(productCodeInfo)
                    callOptionInfo!![strike] = builder.toString()
                } catch (e: Exception) {
                }
            }
            hasCalls = true
        }

        if (putList != null && putList.size > 0) {
            // selectedProduct falls back to the first put only when there were no calls.
            if (!hasCalls) {
                selectedProduct = putList[0]
            }
            for (i in 0 until putList.size) {
                try {
                    val productCodeInfo = putList[i].getId()
                    val strike = putList[i].getStrikePrice()
                    strikeSet?.add(strike)
                    builder.setLength(0)
                    builder.append(putList[i].getExchangeCode()).append(":")
                            .append(productCodeInfo)
                    putOptionInfo!![strike] = builder.toString()
                } catch (e: Exception) {
                }
            }
        }

        // The update task runs on the UI handler after this method returns and reads the fields
        // just set through the companion getters.
        uiHandler.post(
                OptionMasterUpdateTask(this, marketType)
        )

        val cm = ConnectionManager.getInstance()
        var underlyingMarket: String? = null

        // Underlying quotes are set up only while connected.
        if (cm.isConnected()) {
            if (isHK) {
                if (underlyingProducts != null && underlyingProducts!!.size > 0) {
                    val productCount = underlyingProducts?.size!!
                    // Assign underlying code for quote update
                    for (i in 0 until productCount) {
                        // Uses the first underlying record whose expiry equals the selected expiry
                        // label, then stops. If none matches, underlyingCode keeps its old value
                        // and nothing is subscribed.
                        if (underlyingProducts!![i].getExpiry()
                                        == expiryDate?.getLabel()
                        ) {
                            underlyingCode = underlyingProducts!![i].getUnderlyingCode()
                            underlyingMarket = ExchangeType.HK_EXCHANGE.getCode()
                            // With an underlying quote available it subscribes to it directly.
                            // Otherwise it registers for one push event and queries the symbol,
                            // and onPushEvent removes that listener again.
                            if (underlyingProducts!![i].hasUnderlyingQuote()) {
                                primaryQuoteCodes = ArrayList()

                                // For the listed HKF codes, the quote code is extended from
                                // productView's text. The characters at indexes 5 and 6 pick a
                                // letter from the table ("06" gives "M"), and the character at
                                // index 3 is appended, so "HSI" becomes "HSIM" plus that
                                // character. Text that is too short, or digits outside 01 to 12,
                                // leave the code unchanged.
                                if (underlyingMarket == "HKF"
                                        && underlyingCode in arrayOf("HSI", "HHI", "MHI", "MCH", "CUS")
                                        && expiryDate != null) {
                                    // Append the futures month letter and the year digit
                                    try {
                                        val suffixCode : String?
                                        val productYear =
                                                productView?.text.toString().substring(
                                                        5, 7)

                                        suffixCode = when (productYear) {
                                            "01" -> "F"
                                            "02" -> "G"
                                            "03" -> "H"
                                            "04" -> "J"
                                            "05" -> "K"
                                            "06" -> "M"
                                            "07" -> "N"
                                            "08" -> "Q"
                                            "09" -> "U"
                                            "10" -> "V"
                                            "11" -> "X"
                                            "12" -> "Z"
                                            else -> null
                                        }
                                        if (suffixCode != null) {
                                            val tenorMonth =
                                                    productView?.text.toString()
                                                            .substring(3, 4)

                                            underlyingCode += suffixCode + tenorMonth
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                                primaryQuoteCodes?.add(underlyingCode!!)
                                resetListState(true)
                                // Trigger quote for the underlying
                                RequestSender.getInstance().subscribeQuoteList(
                                        primaryQuoteCodes)
                                RequestSender.getInstance().unsubscribe(
                                        primaryQuoteCodes)
                            } else {
                                QuoteEventDispatcher.getInstance().addPushEventListener(
                                        this)
                                RequestSender.getInstance().querySymbol(
                                        underlyingMarket,
                                        underlyingCode
                                )
                            }
                            break
                        }
                    }
                }
            }
            // Other markets use the first underlying record as is. Instead of subscribing here,
            // they request an option summary with the expiry label cut to 6 characters.
            if (!isHK) {
                if (underlyingProducts != null && underlyingProducts!!.size > 0) {
                    // Assign underlying code for quote update
                    underlyingMarket = underlyingProducts!![0].getExchangeCode()
                    underlyingCode = underlyingProducts!![0].getUnderlyingCode()
                    // Unsubscribe previously subscribed quotes
                    resetListState(true)
                    var date = expiryDate?.getLabel()!!
                    // Keep the first 6 characters
                    if (date.length > 6) {
                        date = date.substring(0, 6)
                    }
                    TradeRequestManager.getInstance().requestOptionSummary(
                        exchangeSymbol, instrumentType,
                        underlyingCode,
                        date)
                }
            }
        }

    }

    /**
     * Hides the progress dialog on the UI thread. If the response added entries, it clicks the
     * expiry control again so onClick builds the expiry list from the refreshed cache.
     */
    override fun onDerivativeSymbol(response: DerivativeSymbolHandler?) {
        runOnUiThread {
            dismissProgressDialog()
            if (response != null
                    && (response.getLastClass() != null)
                    && (response.getAddedCount() > 0)
            ) {
                val button = findViewById<View>(
                        R.id.rl_product_options
                ) as RelativeLayout
                button.performClick()
            }
        }
    }

    /**
     * Runs on the UI handler. A summary for underlyingCode, with an expiry chosen, goes to the
     * fragment's summary; any other symbol updates the option price rows. A message response shows
     * the server messages instead. The last-update time is stamped in every case.
     */
    override fun onPositionUpdate(response: SummaryHandler) {
        uiHandler.post {
            if (!response.isInMessage()) {
                // Update underlying quotes
                if ((response.getSymbol() == underlyingCode)
                        && expiryDate != null
                ) {
                    optionMasterFragment?.setSummary(
                        underlyingCode, response.getLastPrice()
                    )
                } else {
                    optionMasterFragment!!.getPriceAdapter().updateOptionQuote(
                        response
                    )
                }
            } else {
                showServerMessages(
                        TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                        response.getErrorNumbers()
                )
            }
            lastUpdateView?.setText(
                ServerClock.getInstance().currentTime()
            )
        }
    }

    /**
     * Same routing as onPositionUpdate, for bid/ask snapshots. Underlying bid and ask premiums go
     * to setBidAsk, and snapshots for other symbols are added to the bid/ask adapter.
     */
    override fun onTradeUpdate(response: BidAskSnapshotHandler) {
        uiHandler.post(Runnable {
            if (!response.isInMessage()) {
                // Update underlying quotes
                if ((response.getSymbol() == underlyingCode)
                        && expiryDate != null
                ) {
                    optionMasterFragment?.setBidAsk(
                        underlyingCode,
                        response.getBidPremium(), response.getAskPremium()
                    )
                } else {
                    optionMasterFragment!!.getBidAskAdapter().addQuote(
                        response
                    )
                }
            } else {
                showServerMessages(
                        TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,
                        response.getErrorNumbers()
                )
            }
            lastUpdateView?.setText(ServerClock.getInstance().currentTime())
        })
    }

    override fun onPushEvent(response: LastPriceHandler?) {
        try {
            // Removes itself first, so only the first push event after querySymbol is handled; a
            // non-null last price then becomes the fragment's filter on the UI thread.
            QuoteEventDispatcher.getInstance().removePushEventListener(this)
            if ((response != null)
                    && (response.getLastPrice() != null)
            ) {
                uiHandler.post{
                    optionMasterFragment?.setFilter(response.getLastPrice())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success, fills primaryQuoteCodes from the comma list: "A,B" gives [A, B], and a null list
     * gives an empty one. When underlyingCode is set, it replaces that list with just the code and
     * subscribes to it.
     */
    override fun onSymbols(response: SymbolsHandler) {
        uiHandler.post{
            if (!response.hasErrors()) {
                primaryQuoteCodes = ArrayList(response.getSymbols()?.split(",").orEmpty())

                val code = underlyingCode
                if (code != null) {
                    primaryQuoteCodes = ArrayList()
                    primaryQuoteCodes?.add(code)
                    RequestSender.getInstance().subscribeQuoteList(primaryQuoteCodes)
                    RequestSender.getInstance().unsubscribe(primaryQuoteCodes)
                }
            }
        }
    }

    /**
     * A singleton pattern is used for this class.
     */
    object SelectionMode {

        /**
         * Always 0. selectedMode equal to this marks the market dialog, while the literals 1 and 2
         * mark the other two dialogs.
         */
        private val code = 0

        fun getCode(): Int {
            return code
        }
    }

    /**
     * These statics are shared by every instance in the process and outlive a single activity:
     * onPause writes them and onCreate reads them.
     */
    companion object {

        private var savedExchangeSymbol: String? = null

        private var savedInstrumentType: String? = null

        private var savedInstrumentName: String? = null

        private var savedProductCode: String? = null

        private var savedExpiryDate: LabelledFlag? = null

        /**
         * @effects clear the auxiliary option parameters.
         */
        fun clearSavedState() {
            // After this, onCreate finds savedExchangeSymbol null and leaves the selection empty.
            savedExchangeSymbol = null
            savedInstrumentType = null
            savedInstrumentName = null
            savedProductCode = null
            savedExpiryDate = null
        }

        // Read by OptionMasterUpdateTask, which builds the chain on the UI thread from the current
        // selection.
        @JvmStatic
        fun getOptionListFragment(activity: OptionMasterActivity): OptionMasterFragment? = activity.optionMasterFragment

        @JvmStatic
        fun getSelectedProduct(activity: OptionMasterActivity): TradeRecord? = activity.selectedProduct

        @JvmStatic
        fun getProductCode(activity: OptionMasterActivity): String? = activity.productCode

        @JvmStatic
        fun getExpiryDate(activity: OptionMasterActivity): LabelledFlag? = activity.expiryDate

        /**
         * Returns the activity's own set, not a copy, so a later redirectToLogin clears and
         * refills what the caller holds; the same holds for the two maps below.
         */
        @JvmStatic
        fun getStrikes(activity: OptionMasterActivity): HashSet<String>? = activity.strikeSet

        @JvmStatic
        fun getCallOptionInfo(activity: OptionMasterActivity): HashMap<String, String>? = activity.callOptionInfo

        @JvmStatic
        fun getPutOptionInfo(activity: OptionMasterActivity): HashMap<String, String>? = activity.putOptionInfo
    }

}

/*
 * Lets the user pick a market, shows product search results for it in an embedded
 * ProductSearchFragment, and hands a chosen product over to TradeActivity. State arrives through
 * the launching intent in onCreate as a market symbol, a serialized result list and a focus row,
 * and onResumeSession either replays that list into the fragment or runs a fresh search on a
 * default market. Market changes go through a MarketSpinnerDialog whose list clicks come back to
 * onItemClick, and the dialog reference is cleared on dismiss. Tree callbacks from the fragment's
 * adapter either open trading for a product or add it to or remove it from the WatchlistManager.
 */
package com.evvevik.chief.fso.mtrader.trade.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.FragmentTransaction
import app.market.cache.DataCache
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextButton
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView
import com.evvevik.chief.fso.mtrader.dialog.MarketSpinnerDialog
import com.evvevik.chief.fso.mtrader.language.WatchlistManager
import com.evvevik.chief.fso.mtrader.productsearch.dao.OptionProductEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductSearchEntity
import com.evvevik.chief.fso.mtrader.productsearch.fragment.ProductSearchFragment
import com.evvevik.chief.fso.mtrader.productsearch.tree.ProductSearchTreeAdapter
import com.evvevik.top.chief.fso.mtrader.activity.R

/**
 * Serves as click listener for the market button, item click listener for the market dialog's
 * list, dismiss listener for that dialog and tree action listener for the fragment.
 */
class TradeProductSearchActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, ProductSearchTreeAdapter.TreeActionListener {

    private lateinit var backButton: Button

    private lateinit var userIdText: AutoResizeTextView
    private lateinit var titleText: AutoResizeTextView

    /**
     * Held only from the commit in initViews until pauseServices drops it.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    private lateinit var productSearchFragment: ProductSearchFragment

    private lateinit var marketLabel : TextView
    private lateinit var marketButton: AutoResizeTextButton
    /**
     * Non-null only while a market dialog is open, which keeps a second one from being created.
     */
    private var marketDialog: MarketSpinnerDialog? = null
    /**
     * Null until set from the intent, from the default in onResumeSession or from a dialog choice.
     */
    private var marketSymbol: String? = null
    private var focusRowId = 0
    /**
     * List handed in by the launching intent; it is shown once and then set to null.
     */
    private var productSearchList: ArrayList<ProductSearchEntity>? = null

    override fun loadSessionState() {
        titleText.setTextAndResize(getString(R.string.trade_product_search_page_title))
        marketLabel.text = getString(R.string.market_selection_bar_label)
    }

    override fun resume() {
        super.resume()
        dismissServerConnectionDialog()
    }

    /**
     * Only ProductEntity and OptionProductEntity carry a symbol, so any other entity type does
     * nothing.
     */
    override fun onExpandClick(entity: ProductSearchEntity, position: Int) {
        var productSymbol : String? = null
        when(entity) {
            is ProductEntity -> productSymbol = entity.productSymbol

            is OptionProductEntity -> productSymbol = entity.productSymbol
        }

        if(productSymbol != null) {
            val intent = Intent()
            intent.setClass(this, TradeActivity::class.java)

            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productSymbol)
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL", marketSymbol)
            // The whole current tree list and the clicked position go under the same keys that
            // onCreate reads, so a screen that sends them back restores these results and this
            // row.
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST", productSearchFragment.getAdapter().getTreeItemList())
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", position)
            intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", registeredActivities)

            startActivity(intent)
            overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out)

            // Finishing removes this screen, so the trade screen replaces it instead of stacking
            // on top of it.
            finish()
        }
    }

    override fun onResumeSession() {
        super.onResumeSession()

        // Uses views set up in initViews, so that must have run first.
        if(marketSymbol != null) {
            marketButton.setTextAndResize(marketSymbol!!)
            // A non-empty list from the intent is shown as it is, with no new search. Clearing the
            // extras and the field means later calls only refresh the button text. A market passed
            // with an empty or missing list triggers no search.
            if(productSearchList != null && productSearchList!!.size > 0) {
                productSearchFragment.showResults(productSearchList!!, focusRowId)
                intent.removeExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL")
                intent.removeExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST")
                productSearchList = null
            }
        } else {
            // With no market from the intent, a fixed default market is selected and searched.
            marketSymbol = "HKF"
            marketButton.setTextAndResize(marketSymbol!!)
            productSearchFragment.search(marketSymbol!!)
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_trade_product_search)

        // The fragment receives this activity for both constructor arguments.
        productSearchFragment = ProductSearchFragment(this, this)

        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction!!.add(R.id.layout_trade_product_search_frame, productSearchFragment, "FragmentConstant.TAG_TRADE_PRODUCT_SEARCH")
        fragmentTransaction!!.commit()

        menuButton = findViewById(R.id.btn_action_bar_app_menu)
        menuButton.setOnClickListener(this)

        // The back button is hidden; the back key is handled in onKeyDown instead.
        backButton = findViewById(R.id.btn_action_bar_back)!!
        backButton.visibility = View.GONE

        userIdText = findViewById(R.id.tv_page_title_bar_user_id)!!
        userIdText.visibility = View.INVISIBLE
        titleText = findViewById(R.id.tv_page_title_bar_title)!!

        marketLabel = findViewById(R.id.tv_label_market_id)!!
        marketButton = findViewById(R.id.btn_market_id)!!
        marketButton.setOnClickListener(this)

        val triangle = findViewById<TriangleView>(R.id.v_down_arrow)!!
        // Converts 10 dp to pixels, e.g. 20 px at a display density of 2.0.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        triangle.setSize(width, height)
        triangle.setColor(Color.WHITE)
        triangle.setDirection(1.toByte())
    }

    override fun pauseServices() {
        fragmentTransaction = null
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view == marketButton) {
            // Taps while a dialog is already open do nothing.
            if (marketDialog == null) {
                val symbols = DataCache.getInstance().symbols
                val dialogTitle = getString(R.string.market_spinner_title)
                // This activity is passed as the item click listener, so a chosen market arrives
                // in onItemClick.
                marketDialog = MarketSpinnerDialog(this, this, symbols, dialogTitle, true)
                marketDialog!!.setOnDismissListener(this)
                marketDialog!!.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // A missing extra gives null, and casting null to the non-null list type throws, so
            // the catch leaves the list null.
            val obj = intent.getSerializableExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST")
            productSearchList = obj as ArrayList<ProductSearchEntity>
        } catch (e: Exception) {
            productSearchList = null
        }

        try {
            // Stays null when the extra is absent, which makes onResumeSession fall back to the
            // default market.
            marketSymbol = intent.getStringExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_MARKET_SYMBOL")
        } catch (e: Exception) { }

        try {
            focusRowId = intent.getIntExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_LIST_FOCUS_ROW_ID", 0)
        } catch (e: Exception) { }

        // Added here so that onExpandClick can pass this class on to the next screen.
        registeredActivities.add(TradeProductSearchActivity::class.java)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)

        // Only the market dialog's reference is cleared; other dialogs are handled by the
        // superclass alone.
        if (dialogInterface == marketDialog) {
            marketDialog = null
        }
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        if (adapterView.id == R.id.lv_choices) {
            if (marketDialog!!.isShowing) {
                marketDialog!!.dismiss()
            }

            // The chosen market symbol is the adapter item's string form.
            val symbol = adapterView.adapter.getItem(position).toString()

            marketSymbol = symbol
            marketButton.setTextAndResize(symbol)

            // Every selection starts a new search, even if the same market is chosen again.
            productSearchFragment.search(symbol)
        }
    }

    override fun registerListeners() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so it shows the info dialog instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInfoDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun stopServices() {

    }

    override fun unregisterListeners() {

    }

    /**
     * A checked toggle adds the symbol unless the watchlist already holds it, and an unchecked
     * toggle removes it. Empty symbols and other entity types are ignored. When addSymbol returns
     * 2, the toggle is set back to unchecked. Exceptions are printed and not rethrown.
     */
    override fun onToggleChecked(view: ToggleButton?, entity: ProductSearchEntity) {
        var symbol : String? = null
        try {
            when(entity) {
                is ProductEntity -> symbol = entity.productSymbol
                is OptionProductEntity -> symbol = entity.productSymbol
            }

            if (symbol != null) {
                if (symbol.isEmpty())
                    return

                if (view != null) {
                    if (view.isChecked) {
                        val watchlistManager = WatchlistManager.getInstance()
                        if (!watchlistManager.containsSymbol(symbol)) {
                            val result = watchlistManager.addSymbol(this, symbol)
                            if (result == 2)
                                view.isChecked = false
                        }
                    } else {
                        val watchlistManager = WatchlistManager.getInstance()
                        watchlistManager.removeSymbol(symbol)
                    }
                } else {
                    throw NullPointerException()
                }
            } else {
                return
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}

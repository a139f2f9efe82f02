package com.evvevik.chief.fso.mtrader.productsearch.tree

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ToggleButton
import app.api.response.EventDispatcher
import app.margin.ActiveRecord
import app.margin.BaseRecord
import app.margin.LabelledFlag
import app.margin.TradeRecord
import app.market.cache.DataCache
import app.market.feed.xml.DerivativeSymbolHandler
import app.time.ServerClock
import app.trade.protocol.code.ExchangeType
import app.trade.protocol.code.InstrumentType
import app.listener2.MarketDataListener
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView
import com.evvevik.chief.fso.mtrader.comparators.IndexOrderComparator
import com.evvevik.chief.fso.mtrader.comparators.MultiKeyComparator
import com.evvevik.chief.fso.mtrader.labels.ProductType
import com.evvevik.chief.fso.mtrader.language.DebugLog
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver
import com.evvevik.chief.fso.mtrader.language.WatchlistManager
import com.evvevik.chief.fso.mtrader.productsearch.dao.CallPutEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.ExpiryDateEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.InstrumentEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.InstrumentTypeEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.OptionProductEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductEntity
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductSearchEntity
import com.evvevik.top.chief.fso.mtrader.activity.R
import java.util.Collections
import java.util.Comparator

/**
 * [BaseAdapter] class for the product search tree.
 *
 * Levels:
 *   0 - Index / Stock presence node
 *   1 - Instrument root
 *   2 - Instrument type subgroup (futures, options, spread)
 *   3 - Option call/put distribution
 *   4 - Expiry date node
 *   5 - Product node (leaf)
 */
class ProductSearchTreeAdapter(private val activity: BaseActivity,
                               private val listener: TreeActionListener) : BaseAdapter(), MarketDataListener {

    /**
     * The list is the tree flattened in display order: every opened node is followed directly by
     * its visible descendants. expandRow inserts children right after the parent row, and
     * collapseChildren removes rows right after it. Both depend on this layout and on each node's
     * direct child size.
     */
    private var treeItemList: ArrayList<ProductSearchEntity>? = ArrayList()

    private val sorter = MultiKeyComparator(0)

    /**
     * Indent per tree level in pixels. Example: at density 2.0 the step is 20 px, so a level-3
     * row's expand button gets a left margin of 60 px.
     */
    private val indentStepPx: Int = Math.round(BASE_INDENT_DP * activity.resources.displayMetrics.density)

    // State flag: whether a product data load is pending
    private var loadPending: Boolean = false

    // The view whose click started the pending load
    private var convertView: View? = null

    /**
     * Returns the item count of this adapter.
     * @return The item count of this adapter.
     */
    override fun getCount(): Int {
        return treeItemList?.size ?: 0
    }

    /**
     * Returns an item at a specific position in the adapter data set.
     * @param position The position of the item to be retrieved.
     *
     * @return The [ProductSearchEntity] object at the specified position of the data set,
     * null if there is no data set.
     */
    override fun getItem(position: Int): ProductSearchEntity? {
        // Returns null only when the list is null. An out-of-range position throws instead.
        return treeItemList?.get(position)
    }

    /**
     * Returns the id of an item at a specific position in the adapter data set.
     * @param position The position of the item whose data is to be retrieved.
     *
     * @return The id of the item at the specified position in the adapter data set.
     */
    override fun getItemId(position: Int): Long {
        // Ids are positions and change whenever rows are inserted or removed above, so they do not
        // identify a node.
        return position.toLong()
    }

    /**
     * Returns the tree item list.
     * @return The tree item list.
     */
    fun getTreeItemList(): ArrayList<ProductSearchEntity>? {
        return treeItemList
    }

    /**
     * Provides a view for an adapter view.
     * @param position The position of the item within the adapter's data set.
     * @param convertView An old view to reuse if possible; its tag holds the [RowViewHolder].
     * @param parent The parent that this view will eventually be attached to.
     *
     * @return An [View] corresponding to the data at the specified position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var newConvertView = convertView
        var rowViewHolder: RowViewHolder
        // --- Create / recycle the row view ---
        try {
            // A recycled view must carry a RowViewHolder tag. Any other tag makes the cast throw,
            // and the view is returned unbound.
            if (newConvertView != null) {
                // Check if a view holder already exists
                rowViewHolder = newConvertView.tag as RowViewHolder
            } else {
                // A view holder does not exist, create a new one
                rowViewHolder = RowViewHolder()

                val inflater = activity.layoutInflater
                newConvertView = inflater.inflate(R.layout.layout_row_product_search, parent, false)
                try {
                    rowViewHolder.setRowLayout(newConvertView.findViewById(R.id.layout_row_product_search))
                    // Listeners are attached once, when the view is inflated. Recycled views keep
                    // them, so per-row data must come from the holder at click time.
                    rowViewHolder.getRowLayout()?.setOnClickListener(TreeRowClickListener(CLICK_TYPE_ROW_LAYOUT, this, rowViewHolder))

                    val realCodeAndNameLayout = newConvertView.findViewById<LinearLayout>(R.id.layout_code_and_name)

                    // Set code view and name view
                    rowViewHolder.setCodeView(newConvertView.findViewById(R.id.tv_code))
                    rowViewHolder.setNameView(newConvertView.findViewById(R.id.tv_name))

                    // Set expand button
                    rowViewHolder.setExpandButton(newConvertView.findViewById(R.id.btn_expand_shrink))
                    rowViewHolder.getExpandButton()?.setOnClickListener(TreeRowClickListener(CLICK_TYPE_EXPAND, this, rowViewHolder))

                    // Set add-to-watchlist toggle button
                    rowViewHolder.setAddToggle(newConvertView.findViewById(R.id.tbtn_add))
                    rowViewHolder.getAddToggle()?.setOnClickListener(TreeRowClickListener(CLICK_TYPE_ADD_TOGGLE, this, rowViewHolder))

                    // Set the row view holder as the tag of the row view
                    newConvertView.tag = rowViewHolder
                } catch (error: Exception) {
                    error.printStackTrace()
                    // Return the newly created view
                    return newConvertView
                }
            }
        } catch (error: Exception) {
            error.printStackTrace()
            return newConvertView
        }
        // Must run on every bind, recycled or new, because the click listeners read this position
        // to find their entity.
        rowViewHolder.setPosition(position)
        // --- Initialize row view metadata ---
        val item: ProductSearchEntity
        // getItem returns null only when the list is null; the !! turns that into an exception,
        // which returns the view unbound. An out-of-range position throws as well.
        try {
            // Retrieve item
            item = getItem(position)!!
        } catch (error: Exception) {
            error.printStackTrace()
            return newConvertView
        }
        // Used by code view of expiry dates
        var dateFormat = ""

        try {
            // --- Set up expand button state ---
            if (item.hasChild()) {
                // Set button visibility to visible
                rowViewHolder.getExpandButton()?.visibility = View.VISIBLE
                // A row with children offers expansion only, so the watchlist toggle is hidden
                // even at product level.
                rowViewHolder.getAddToggle()?.visibility = View.INVISIBLE
                // Set the background drawable id based on whether the row is opened or not
                if (!item.isOpened()) {
                    rowViewHolder.getExpandButton()?.setBackgroundResource(R.drawable.btn_tree_expand)
                } else {
                    rowViewHolder.getExpandButton()?.setBackgroundResource(R.drawable.btn_tree_collapse)
                }
                // Enable the button
                rowViewHolder.getExpandButton()?.isEnabled = true
            } else {
                // Set button visibility to invisible
                rowViewHolder.getExpandButton()?.visibility = View.INVISIBLE

                // Set the add-to-watchlist toggle button state
                if (item.getLevel() == LEVEL_PRODUCT) {
                    // Set button visibility to visible
                    rowViewHolder.getAddToggle()?.visibility = View.VISIBLE
                    // Get the product symbol
                    val productSymbol = when (item) {
                        is ProductEntity -> item.getProductSymbol()
                        is OptionProductEntity -> item.getProductSymbol()
                        else -> {
                            ""
                        }
                    }
                    // Set toggle checked state
                    rowViewHolder.getAddToggle()?.isChecked = WatchlistManager.getInstance().containsSymbol(productSymbol)
                } else {
                    // Set button visibility to invisible
                    rowViewHolder.getAddToggle()?.visibility = View.INVISIBLE
                }
                // Set button visibility to invisible
                rowViewHolder.getExpandButton()?.visibility = View.INVISIBLE
                // Disable the button
                rowViewHolder.getExpandButton()?.isEnabled = false
            }
            // Get current level of item
            val level: Int = item.getLevel()
            // Set the layout indent
            (rowViewHolder.getExpandButton()?.layoutParams as RelativeLayout.LayoutParams).leftMargin = level * indentStepPx
            // Apply layout parameters
            rowViewHolder.getExpandButton()?.layoutParams = rowViewHolder.getExpandButton()?.layoutParams

            // Every level returns from inside this when block except LEVEL_EXPIRY_DATE. Only
            // expiry rows go on to the date conversion below, which relies on that by casting item
            // to ExpiryDateEntity.
            when (level) {
                // Presence node
                LEVEL_PRESENCE -> {
                    // Apply background drawable
                    rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_1)
                    // Apply layout parameters
                    (rowViewHolder.getCodeView()?.layoutParams as LinearLayout.LayoutParams).weight = 10.0f
                    (rowViewHolder.getNameView()?.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
                    // Get section name
                    try {
                        // Index rows were created with LOCAL_INDEX and stock rows with LOCAL_INDEX
                        // + 1. The label is chosen from the isLocalIndex flag, using the same
                        // indices into SECTION_NAME_RES_IDS.
                        rowViewHolder.getCodeView()?.setTextAndResize(if (item.isLocalIndex()) {
                            activity.getString(SECTION_NAME_RES_IDS[LOCAL_INDEX])
                        } else {
                            activity.getString(SECTION_NAME_RES_IDS[LOCAL_INDEX + 1])
                        })
                    } catch (error: Exception) {
                        // Set empty string
                        rowViewHolder.getCodeView()?.setTextAndResize("")
                    }
                    // Set empty string
                    rowViewHolder.getNameView()?.setTextAndResize("")
                    return newConvertView
                }

                // Instrument node
                LEVEL_INSTRUMENT -> {
                    // Apply layout parameters
                    (rowViewHolder.getCodeView()?.layoutParams as LinearLayout.LayoutParams).weight = 4.0f
                    (rowViewHolder.getNameView()?.layoutParams as LinearLayout.LayoutParams).weight = 6.0f

                    val marketSymbol: String = item.getMarketSymbol()
                    // Level-1 rows must be InstrumentEntity. Any other type throws here, and the
                    // outer catch returns the row half-bound.
                    val instrumentSymbol: String = (item as InstrumentEntity).getInstrumentSymbol()

                    // These cache lookups run on every bind of an instrument row, not only on
                    // expansion.
                    val spreadSize: Int = countSpreads(marketSymbol, instrumentSymbol, item.isLocalIndex())
                    val expiries: java.util.ArrayList<LabelledFlag>? = getExpiryDates(marketSymbol, instrumentSymbol, item.isLocalIndex())
                    val optionExpiries: java.util.ArrayList<LabelledFlag>? = getOptionExpiryDates(marketSymbol, instrumentSymbol, item.isLocalIndex())

                    // Prepare code string
                    try {
                        // Check if exchange is Hong Kong exchange
                        if (ExchangeType.HK_EXCHANGE == item.getExchange() && !item.isLocalIndex()) {
                            // Prepare from stock symbol and instrument symbol
                            val buffer = StringBuilder()
                            // Append stock symbol
                            buffer.append(item.getStockSymbol())
                            // Append space
                            buffer.append(" ")
                            // Append instrument symbol
                            buffer.append(item.getInstrumentSymbol())
                            // Set code
                            rowViewHolder.getCodeView()?.setTextAndResize(buffer.toString())
                        } else {
                            // Set instrument symbol
                            rowViewHolder.getCodeView()?.setTextAndResize(item.getInstrumentSymbol())
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                        // Set empty string
                        rowViewHolder.getCodeView()?.setTextAndResize("")
                    }

                    // Keep track of the instrument type
                    val instrumentType: InstrumentType

                    // Check if there are spreads
                    if (spreadSize > 0) {
                        // The type is only used to pick the displayed name. Spreads take priority,
                        // then call expiries, then put expiries, with futures as the fallback when
                        // nothing else is cached.
                        instrumentType = InstrumentType.SPREAD
                    } else if (expiries != null && expiries.size > 0) {
                        instrumentType = InstrumentType.CALL_OPTION
                    } else if (optionExpiries != null && optionExpiries.size > 0) {
                        instrumentType = InstrumentType.PUT_OPTION
                    } else {
                        instrumentType = InstrumentType.FUTURES
                    }

                    var instrumentName: String? = null

                    // Check if market is Hong Kong
                    if ("HKF" == marketSymbol) {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_2)
                        // Get HKF instrument name
                        instrumentName = SymbolNameResolver.getInstance().getHkfInstrumentName((item as InstrumentEntity).getInstrumentSymbol(),
                                instrumentType)
                    } else {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_1)
                        // Get instrument name
                        instrumentName = SymbolNameResolver.getInstance().getInstrumentName(marketSymbol,
                                (item as InstrumentEntity).getInstrumentSymbol(), instrumentType)
                    }

                    try {
                        // Set instrument name
                        rowViewHolder.getNameView()?.setTextAndResize(instrumentName)
                    } catch (error: Exception) {
                        rowViewHolder.getNameView()?.setTextAndResize("")
                    }
                    return newConvertView
                }

                // Instrument type node
                LEVEL_INSTRUMENT_TYPE -> {
                    // Apply specific background
                    if ("HKF" == item.getMarketSymbol()) {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_3)
                    } else {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_2)
                    }
                    // Apply layout parameters
                    (rowViewHolder.getCodeView()?.layoutParams as LinearLayout.LayoutParams).weight = 10.0f
                    (rowViewHolder.getNameView()?.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
                    // Get instrument name
                    try {
                        // Find the instrument name id
                        val instrumentNameId = INSTRUMENT_TYPE_NAME_RES_IDS[(item as InstrumentTypeEntity).getInstrumentType()]!!
                        // Set instrument name
                        rowViewHolder.getCodeView()?.setText(instrumentNameId)
                    } catch (error: Exception) {
                        // Set empty string
                        rowViewHolder.getCodeView()?.setTextAndResize("")
                    }
                    // Set empty string
                    rowViewHolder.getNameView()?.setTextAndResize("")
                    return newConvertView
                }

                // Call and put descriptor node
                LEVEL_CALL_PUT -> {
                    // Apply specific background
                    if ("HKF" == item.getMarketSymbol()) {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_4)
                    } else {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_3)
                    }
                    // Apply layout parameters
                    (rowViewHolder.getCodeView()?.layoutParams as LinearLayout.LayoutParams).weight = 10.0f
                    (rowViewHolder.getNameView()?.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
                    try {
                        rowViewHolder.getCodeView()?.setTextAndResize(if ((item as CallPutEntity).isCall()) {
                            activity.getString(R.string.product_search_tree_call)
                        } else {
                            activity.getString(R.string.product_search_tree_put)
                        })
                    } catch (error: Exception) {
                        // Set empty string
                        rowViewHolder.getCodeView()?.setTextAndResize("")
                    }
                    // Set empty string
                    rowViewHolder.getNameView()?.setTextAndResize("")
                    return newConvertView
                }

                // Product expiry date node
                LEVEL_EXPIRY_DATE -> {
                    // Apply specific background
                    if ("HKF" == item.getMarketSymbol()) {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_4)
                    } else {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_4)
                    }
                    // Apply layout parameters
                    (rowViewHolder.getCodeView()?.layoutParams as LinearLayout.LayoutParams).weight = 10.0f
                    (rowViewHolder.getNameView()?.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
                    // Set default date format
                    dateFormat = "yyyy-MM"
                    // Check if enabled
                    val expiryDate: LabelledFlag = (item as ExpiryDateEntity).getExpiryDate()
                    // Expiry rows show year and month by default. They show the full date only
                    // when the label's flag is enabled. This format is the output format for the
                    // conversion after the when block.
                    if (expiryDate.isEnabled()) {
                        // Set full date format
                        dateFormat = "yyyy-MM-dd"
                    }
                }

                // Product node
                LEVEL_PRODUCT -> {
                    // Apply specific background
                    val exchangeType: ExchangeType

                    // Check if market is Hong Kong
                    if ("HKF" == item.getMarketSymbol()) {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_5)
                        exchangeType = ExchangeType.HK_EXCHANGE
                    } else {
                        // Apply specific background
                        rowViewHolder.getRowLayout()?.setBackgroundResource(R.drawable.bg_tree_list_lvl_5)
                        exchangeType = ExchangeType.GLOBAL_EXCHANGE
                    }
                    // Apply layout parameters
                    (rowViewHolder.getCodeView()?.layoutParams as LinearLayout.LayoutParams).weight = 4.0f
                    (rowViewHolder.getNameView()?.layoutParams as LinearLayout.LayoutParams).weight = 6.0f

                    // Row types other than these two leave both texts null.
                    var productSymbol: String? = null
                    var productName: String? = null
                    // Get product symbol and name
                    if (item is ProductEntity) {
                        // Get product symbol
                        productSymbol = item.getProductSymbol()
                        // Get product name
                        productName = SymbolNameResolver.getInstance().getName(item.getProductSymbol())
                    } else if (item is OptionProductEntity) {
                        // Get product symbol
                        productSymbol = item.getProductSymbol()
                        // Get product name
                        productName = SymbolNameResolver.getInstance().getName(item.getProductSymbol())
                    }
                    try {
                        // Set product symbol
                        rowViewHolder.getCodeView()?.setTextAndResize(productSymbol)
                    } catch (error: Exception) {
                        // Set empty string
                        rowViewHolder.getCodeView()?.setTextAndResize("")
                    }
                    try {
                        // Set product name
                        rowViewHolder.getNameView()?.setTextAndResize(productName)
                    } catch (error: Exception) {
                        // Set empty string
                        rowViewHolder.getNameView()?.setTextAndResize("")
                    }
                    return newConvertView
                }

                else -> {
                    return newConvertView
                }
            }
        } catch (error: Exception) {
            error.printStackTrace()
            // Any failure while binding returns the row as it stands, possibly still showing data
            // from its previous position.
            return newConvertView
        }

        // Only expiry date rows reach this point
        try {
            // Check if date string is 17 characters long
            if ((item as ExpiryDateEntity).getExpiryDate().getLabel().length == 17) {
                // Set date as code
                rowViewHolder.getCodeView()?.setTextAndResize(ServerClock.getInstance().convertDateFormat((item as ExpiryDateEntity).
                        getExpiryDate().getLabel(), "yyyyMMddHHmmssSSS", dateFormat))
            } else {
                // Check if date string is 8 characters long
                if ((item as ExpiryDateEntity).getExpiryDate().getLabel().length == 8) {
                    // Set date as code
                    rowViewHolder.getCodeView()?.setTextAndResize(ServerClock.getInstance().convertDateFormat((item as ExpiryDateEntity).
                            getExpiryDate().getLabel(), "yyyyMMdd", dateFormat))
                } else {
                    // The label's input format is chosen by its length. 17 characters are parsed
                    // as yyyyMMddHHmmssSSS, 8 as yyyyMMdd, and anything else as yyyy-MM-dd. A
                    // label that fails to parse lands in the catch and blanks the code view.
                    rowViewHolder.getCodeView()?.setTextAndResize(ServerClock.getInstance().convertDateFormat((item as ExpiryDateEntity).
                            getExpiryDate().getLabel(), "yyyy-MM-dd", dateFormat))
                }
            }
        } catch (error: Exception) {
            // If blanking the code view also fails, the name view is left untouched.
            try {
                rowViewHolder.getCodeView()?.setTextAndResize("")
            } catch (error2: Exception) {
                error2.printStackTrace()
                return newConvertView
            }
        }
        try {
            rowViewHolder.getNameView()?.setTextAndResize("")
        } catch (error: Exception) {
            error.printStackTrace()
        }
        // Return the row view
        return newConvertView
    }

    /**
     * Collapses all branches that are nested beneath the specified position.
     *
     * @param index The row whose children are removed.
     */
    private fun collapseChildren(index: Int) {
        // Children sit at index + 1 onward. Each removal shifts the next sibling into removeIndex,
        // so the same index is reused for every direct child. Example: row 3 has 2 children and
        // the first is opened with 4 rows. The recursion removes rows 5–8, then row 4 is removed,
        // and the second child moves up to row 4.
        val removeIndex = index + 1
        // getDirectChildSize() must equal the number of direct children that were actually
        // inserted under this row. If it is larger, rows belonging to following siblings are
        // removed or the index runs past the end. If it is smaller, orphaned rows stay behind.
        val childSize = treeItemList!![index].getDirectChildSize()
        for (i in 0 until childSize) {
            // Collapse opened children first
            if (treeItemList!![removeIndex].isOpened()) {
                // Opened grandchildren are collapsed first, because their rows sit between this
                // child and the next sibling. Removing only the direct child would leave them in
                // place.
                collapseChildren(removeIndex)
            }
            treeItemList?.removeAt(removeIndex)
        }
        // Runs once per recursion level. The list is only redrawn on a later layout pass, so
        // repeated calls cost little more than one.
        notifyDataSetChanged()
    }

    /**
     * Retrieves the call expiry date information from the data cache for the specified market and instrument.
     *
     * @param marketSymbol The market symbol.
     * @param symbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     *
     * @return The expiry date list, null if none exists.
     */
    private fun getExpiryDates(marketSymbol: String, symbol: String, isLocalIndex: Boolean): java.util.ArrayList<LabelledFlag>? {
        try {
            // Check if market is Hong Kong
            return if ("HKF" == marketSymbol) {
                // Check if it relates to a local index
                if (isLocalIndex)
                    // Any exception in the cache lookup is swallowed, and the caller sees null,
                    // the same as "no expiries".
                    DataCache.getInstance().getInfosByName(symbol)
                else
                    DataCache.getInstance().getInfosByCode(symbol)
            } else DataCache.getInstance().getInfoList(marketSymbol, symbol)
        } catch (error: Exception) {
        }
        // Callers treat null as empty. In LEVEL_INSTRUMENT, though, a non-null empty list counts
        // as present.
        return null
    }

    /**
     * Retrieves the put expiry date information from the data cache for the specified market and instrument.
     *
     * @param marketSymbol The market symbol.
     * @param symbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     *
     * @return The expiry date list, null if none exists.
     */
    private fun getOptionExpiryDates(marketSymbol: String, symbol: String, isLocalIndex: Boolean): java.util.ArrayList<LabelledFlag>? {
        try {
            // Check if market is Hong Kong
            return if ("HKF" == marketSymbol) {
                // Check if it relates to a local index
                if (isLocalIndex) {
                    DataCache.getInstance().getInfosByType(symbol)
                } else {
                    DataCache.getInstance().getInfosByDate(symbol)
                }

            } else {
                DataCache.getInstance().getInfosFor(marketSymbol, symbol)
            }
        } catch (error: Exception) {
        }
        return null
    }

    /**
     * Counts the spread products for the specified market and instrument.
     *
     * @param marketSymbol The market symbol.
     * @param symbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     *
     * @return The number of spread products, 0 if none exists.
     */
    private fun countSpreads(marketSymbol: String, symbol: String, isLocalIndex: Boolean): Int {
        // Get spreads
        val spreads = getInstrumentProducts(null, null, marketSymbol, symbol, isLocalIndex)
        // Return the size of the spreads
        return spreads?.size ?: 0
    }

    /**
     * Retrieves the spread product records from the data cache for the specified market and instrument.
     * NOTE: This method does not request data that is not loaded yet.
     *
     * @param exchange The exchange type, nullable.
     * @param atsCode The ATS code, nullable.
     * @param marketSymbol The market symbol.
     * @param symbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     *
     * @return A record list, null if none exists.
     */
    private fun getInstrumentProducts(exchange: ExchangeType?, atsCode: String?,
                                      marketSymbol: String, symbol: String, isLocalIndex: Boolean): ArrayList<TradeRecord>? {
        var records: ArrayList<TradeRecord>? = null
        try {
            // Check if market is Hong Kong
            if ("HKF" == marketSymbol) {
                // Check if it relates to a local index
                if (isLocalIndex) {
                    records = DataCache.getInstance().getMonthTicks(symbol)
                } else {
                    records = DataCache.getInstance().getCodeTicks(symbol)
                }
            } else {
                // Non-HKF markets use one lookup with no index/stock distinction.
                records = DataCache.getInstance().getDetailTicks(marketSymbol, symbol)
            }
            // Check if exchange type and ATS code exists
            if (records != null && exchange != null && atsCode != null) {
                // Sort the items based on the exchange type
                sorter.setExchange(exchange, atsCode)
                // Sorting happens only when both exchange and ATS code are given. Callers that
                // only count, such as countSpreads, pass nulls and get the cache order.
                Collections.sort(records, sorter)
            }
        } catch (error: Exception) {
            // Any cache error is reported as "no spreads", so the instrument simply gets no spread
            // node.
            return null
        }

        return records
    }

    /**
     * Looks up the record of the specified instrument and instrument type and returns its code.
     *
     * @param exchange The exchange type.
     * @param marketSymbol The market symbol.
     * @param symbol The instrument symbol.
     * @param instrumentType The instrument type.
     *
     * @return The code of the record, null if none exists.
     */
    private fun getProductSymbol(exchange: ExchangeType, marketSymbol: String,
                                 symbol: String, instrumentType: InstrumentType): String? {
        try {
            // Declare object
            val record: BaseRecord?
            // Check if market is Hong Kong
            if (ExchangeType.HK_EXCHANGE == exchange) {
                // Get status
                record = DataCache.getInstance().getStatus(symbol, instrumentType)
            } else {
                // Get quote
                record = DataCache.getInstance().getQuote(marketSymbol, symbol, instrumentType)
            }

            // The record's name is used as the ATS code of the type node, with an empty string
            // when there is no record.
            return record?.getName() ?: null
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return null
    }

    /**
     * Retrieves the futures product records from the data cache for the specified market and instrument.
     * If the data is not loaded yet, a request is sent and null is returned.
     *
     * @param exchange The exchange type, nullable.
     * @param atsCode The ATS code, nullable.
     * @param marketSymbol The market symbol.
     * @param symbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     *
     * @return A record list, null if none exists.
     */
    private fun loadProducts(exchange: ExchangeType?, atsCode: String?,
                             marketSymbol: String, symbol: String, isLocalIndex: Boolean): ArrayList<TradeRecord>? {
        // Only this loader can start a network request. If the symbol is not yet in exchangeCodes
        // (HKF) or exchangeNames (other markets), a request goes out and null is returned. The
        // expanded branch then gets no futures node until onDerivativeSymbol replays the
        // click.
        try {
            // Declare object
            val records: ArrayList<TradeRecord>?
            // Check if market is Hong Kong
            if ("HKF" == marketSymbol) {
                // Check if it relates to a local index
                if (isLocalIndex) {
                    // Check if the exchange code list contains the symbol
                    if (DataCache.getInstance().exchangeCodes.contains(symbol)) {
                        // Get the day ticks for the symbol
                        records = DataCache.getInstance().getDayTicks(symbol)
                    } else {
                        // Have load pending flag
                        if (!loadPending) {
                            // Raise load pending flag
                            loadPending = true
                            // Show progress dialog
                            activity.showProgressDialog(null)
                            // Add listener to monitor for data changes
                            EventDispatcher.getInstance().addRiskListener(this)
                            // Send the quote request
                            DataCache.getInstance().requestExchangeQuote(symbol)
                        }
                        // Set null as data is currently loading
                        records = null
                    }
                } else {
                    // Check if the exchange code list contains the symbol
                    if (DataCache.getInstance().exchangeCodes.contains(symbol)) {
                        // Get date ticks
                        records = DataCache.getInstance().getDateTicks(symbol)
                    } else {
                        // Have load pending flag
                        if (!loadPending) {
                            // Raise load pending flag
                            loadPending = true
                            // Show progress dialog
                            activity.showProgressDialog(null)
                            // Add listener to monitor for data changes
                            EventDispatcher.getInstance().addRiskListener(this)
                            // Send the snapshot request
                            DataCache.getInstance().requestHkExchangeTradeTick(symbol)
                        }
                        // Set null as data is currently loading
                        records = null
                    }
                }
            } else {
                // Check if the exchange name list contains the symbol
                if (DataCache.getInstance().exchangeNames.contains(symbol)) {
                    // Get the tick values from the data cache
                    records = DataCache.getInstance().getTicksByKey(marketSymbol, symbol)
                } else {
                    // Have load pending flag
                    if (!loadPending) {
                        // Raise load pending flag
                        loadPending = true
                        // Show the progress dialog
                        activity.showProgressDialog(null)
                        // Add listener to monitor for data changes
                        EventDispatcher.getInstance().addRiskListener(this)
                        // Send quote request
                        DataCache.getInstance().requestExchangeTradeTick(symbol)
                    }
                    // Set null as data is currently loading
                    records = null
                }
            }

            // Check if exchange and atsCode objects are not null
            if (records != null && exchange != null && atsCode != null) {
                // Sort the items using the sorter
                sorter.setExchange(exchange, atsCode)
                // The shared sorter is reconfigured just before each use, because the settings
                // from the previous call stay on the instance. The ItemComparator pass below goes
                // through java.util.Collections.sort, which is stable. The final order is
                // therefore by sort key, and the sorter's order is kept only among records with
                // equal keys.
                Collections.sort(records, sorter)
            }

            // Check if record count is greater 1
            if (records != null && records.size > 1) {
                // Sort the records by their sort key
                records.sortWith(ItemComparator())
            }

            // May be null when a request was just sent; a second call while loadPending is raised
            // returns null without requesting again.
            return records
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return null
    }

    /**
     * Retrieves the call product records from the data cache for the specified market, instrument and expiry.
     * NOTE: This method does not request data that is not loaded yet.
     *
     * @param exchange The exchange type, nullable.
     * @param atsCode The ATS code, nullable.
     * @param marketSymbol The market symbol.
     * @param instrumentSymbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     * @param expiry The expiry date.
     *
     * @return A record list, null if none exists.
     */
    private fun loadProductsForExpiry(exchange: ExchangeType?, atsCode: String?, marketSymbol: String,
                                      instrumentSymbol: String, isLocalIndex: Boolean, expiry: LabelledFlag): ArrayList<TradeRecord>? {
        try {
            // Declare object
            var records: ArrayList<TradeRecord>? = null
            // Check if market is Hong Kong
            if ("HKF" == marketSymbol) {
                // Check if it relates to a local index
                if (isLocalIndex) {
                    // Get session ticks
                    records = DataCache.getInstance().getSessionTicks(instrumentSymbol, expiry)
                } else {
                    // Get period ticks
                    records = DataCache.getInstance().getPeriodTicks(instrumentSymbol, expiry)
                }
            } else {
                // Call data cache method
                records = DataCache.getInstance().getTicksByTypeKey(marketSymbol, instrumentSymbol, expiry.getLabel())
            }
            // Check if exchange and atsCode objects are not null
            if (records != null && exchange != null && atsCode != null) {
                // Sort the items using the sorter
                sorter.setExchange(exchange, atsCode)
                // Skipped when exchange or ATS code is null, so counting calls get the cache
                // order.
                Collections.sort(records, sorter)
            }
            // Return the items
            return records
        } catch (error: Exception) {
        }

        return null
    }

    /**
     * Retrieves the put product records from the data cache for the specified market, instrument and expiry.
     * NOTE: This method does not request data that is not loaded yet.
     *
     * @param exchange The exchange type, nullable.
     * @param atsCode The ATS code, nullable.
     * @param marketSymbol The market symbol.
     * @param instrumentSymbol The instrument symbol.
     * @param isLocalIndex A flag indicating if the index is local.
     * @param expiry The expiry date.
     *
     * @return A record list, null if none exists.
     */
    private fun getProductsByExpiry(exchange: ExchangeType?, atsCode: String?, marketSymbol: String,
                                    instrumentSymbol: String, isLocalIndex: Boolean, expiry: LabelledFlag): ArrayList<TradeRecord>? {
        try {
            var items: ArrayList<TradeRecord>?
            if ("HKF" == marketSymbol) {
                if (isLocalIndex) {
                    // Call data cache method
                    items = DataCache.getInstance().getIntervalTicks(instrumentSymbol, expiry)
                } else {
                    // Get day interval ticks
                    items = DataCache.getInstance().getDayIntervalTicks(instrumentSymbol, expiry)
                }
            } else {
                // Call data cache method
                items = DataCache.getInstance().getTicksByTriple(marketSymbol, instrumentSymbol, expiry.getLabel())
            }
            // Check if exchange and atsCode objects are not null
            if (items != null && exchange != null && atsCode != null) {
                // Sort the items using the sorter
                sorter.setExchange(exchange, atsCode)
                // Same rule as above: without exchange and ATS code the list keeps the cache
                // order.
                Collections.sort(items, sorter)
            }
            return items
        } catch (error: Exception) {
        }

        return null
    }

    /**
     * Updates the tree item list with a new list provided as a parameter value.
     * @param treeItems The tree item list to be applied.
     */
    fun setTreeItemList(treeItems: ArrayList<ProductSearchEntity>) {
        // Reset the tree item list
        treeItemList = treeItems
        // Flag the view to be repainted
        notifyDataSetChanged()
    }

    /**
     * Adds the root nodes of the specified market to the tree.
     *
     * @param marketSymbol The market symbol.
     */
    fun loadMarket(marketSymbol: String) {
        // Check if market is Hong Kong
        if ("HKF" == marketSymbol) {
            // Hong Kong index roots get 1000 and stock roots 1001; other markets use 1002 below.
            // expandRow passes the parent's getUnderlyingType() to every child, so this value
            // reaches the whole subtree.
            val marketUnderlyerOrder = 1000
            // Retrieve the local index status results
            val statusResultList = DataCache.getInstance().snapshotsByBrokerTag
            // Check if the size is greater 0
            if (statusResultList != null && statusResultList.size > 0) {
                // Add the new entity to the list
                treeItemList?.add(ProductSearchEntity(ExchangeType.HK_EXCHANGE,
                        marketSymbol, LEVEL_PRESENCE, LOCAL_INDEX, statusResultList.size,
                        marketUnderlyerOrder, true, true, false))
            }
            // Retrieve the stock status results
            val stockStatusResultList = DataCache.getInstance().snapshotsByKey
            // Check if size greater than 0
            if (stockStatusResultList != null && stockStatusResultList.size > 0) {
                // Add to entity list
                treeItemList?.add(ProductSearchEntity(ExchangeType.HK_EXCHANGE,
                        marketSymbol, LEVEL_PRESENCE, LOCAL_INDEX + 1,
                        stockStatusResultList.size, marketUnderlyerOrder + 1, false, true, false))
            }
            // Notify data set changed
            notifyDataSetChanged()
        } else {
            // Retrieve all the global codes
            val globalCodes: java.util.ArrayList<String>? = DataCache.getInstance().getSymbolsFor(marketSymbol)
            // Check if symbol list is null
            if (globalCodes != null) {
                // Check if symbol list size is greater enough to perform sort
                if (globalCodes.size > 1) {
                    // Sort the global code list
                    Collections.sort(globalCodes)
                }
                // Start the index counter
                var index = 0
                // Define underlyer order
                val marketUnderlyerOrder = 1002

                // Loop through the global codes to construct the product search entities
                for (instrumentSymbol in globalCodes) {
                    // Add entity to the tree item list
                    treeItemList?.add(InstrumentEntity(ExchangeType.GLOBAL_EXCHANGE,
                            marketSymbol, LEVEL_INSTRUMENT, index++, 0,
                            marketUnderlyerOrder, false, true, false, instrumentSymbol, ""))
                }
                // Notify data set changed
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears all tree items and notifies the data set is changed.
     */
    fun clearTreeItems() {
        // Clear the tree items
        treeItemList?.clear()
        // Notify that the data set is changed
        notifyDataSetChanged()
    }

    /**
     * Called when the requested product data has been received.
     *
     * @param response The received response.
     */
    override fun onDerivativeSymbol(response: DerivativeSymbolHandler) {
        // Remove market data listener
        EventDispatcher.getInstance().removeRiskListener(this)

        // Check if last class is not null
        if (response.getLastClass() != null && convertView != null) {
            // Run on UI thread
            activity.runOnUiThread {
                // Click twice to collapse the branch and expand it again with the loaded data
                val view = convertView
                // performClick invokes the TreeRowClickListener of the stored sender. The first
                // click finds the branch marked opened and collapses it. The second click expands
                // it again, and this time the cache holds the requested data. Each click reads the
                // holder's current position at click time.
                view?.performClick()
                // convertView is read again here because the expand step inside the first click
                // may reassign it.
                val view1 = convertView
                // If this callback already runs on the UI thread, runOnUiThread executes both
                // clicks immediately, while loadPending is still raised. Any request those clicks
                // would trigger is then skipped.
                view1?.performClick()
            }
        }
        // Dismiss the progress dialog
        activity.dismissProgressDialog()
        // Lower load pending flag
        loadPending = false
    }

    /**
     * An interface that encapsulates the event listeners that are set on the row view objects of the
     * product search tree.
     */
    interface TreeActionListener {

        /**
         * Event that is triggered when the add-to-watchlist toggle is clicked.
         *
         * @param toggle The [ToggleButton] object that is clicked to trigger the event.
         * @param item The [ProductSearchEntity] object that is associated with the toggle button.
         */
        fun onToggleChecked(toggle: ToggleButton?, item: ProductSearchEntity)

        /**
         * Event that is triggered when a product row is clicked.
         *
         * @param entity The [ProductSearchEntity] object associated with the row.
         * @param row The current row id of the table.
         */
        fun onExpandClick(entity: ProductSearchEntity, row: Int)
    }

    /**
     * An [View.OnClickListener] implementation for row click.
     *
     * @param clickType The receiver's click type id, row click [CLICK_TYPE_ROW_LAYOUT],
     * expand button click [CLICK_TYPE_EXPAND], add-watchlist toggle button [CLICK_TYPE_ADD_TOGGLE].
     * @param adapter The [ProductSearchTreeAdapter] object associated with the click listener.
     * @param rowViewHolder The [RowViewHolder] object associated with this click listener.
     */
    private class TreeRowClickListener(private val clickType: Int,
                                       private val adapter: ProductSearchTreeAdapter,
                                       private val rowViewHolder: RowViewHolder) : View.OnClickListener {

        /**
         * An on click listener invoked on the row view, the expand button and the add toggle of the row.
         * @param view The calling [View] object.
         *
         * @throws NullPointerException
         */
        override fun onClick(view: View?) {
            // Each listener is bound to one holder, not to a row. The row index comes from the
            // holder's position, which the most recent getView set.
            when (clickType) {
                CLICK_TYPE_ROW_LAYOUT -> {
                    // Retrieve the row index
                    val row = rowViewHolder.getPosition()
                    // Retrieve the tree item list from the adapter
                    val treeItems = adapter.getTreeItemList()!!
                    // Retrieve the entity object belonging to the row
                    val entity = treeItems[row]
                    // Check if row has children
                    if (entity.hasChild()) {
                        // Check if it has been opened
                        if (entity.isOpened()) {
                            // Close the branch
                            adapter.collapseChildren(row)
                            // Set opened flag
                            entity.setOpened(false)
                        } else {
                            // Set the sender
                            adapter.convertView = rowViewHolder.getRowLayout()
                            // Open the branch
                            expandRow(adapter, row)
                            // Set opened flag
                            entity.setOpened(true)
                        }
                    } else {
                        // Check if this is the product level
                        if (entity.getLevel() == LEVEL_PRODUCT) {
                            // A leaf row is reported to the listener only at product level. Leaves
                            // at other levels ignore row clicks.
                            adapter.listener.onExpandClick(entity, row)
                        }
                    }
                }

                // Has no hasChild() check. It relies on getView disabling and hiding the expand
                // button for rows without children.
                CLICK_TYPE_EXPAND -> {
                    // Retrieve the row index
                    val row = rowViewHolder.getPosition()
                    // Retrieve the tree item list from the adapter
                    val treeItems = adapter.getTreeItemList()!!
                    // Retrieve the entity object belonging to the row
                    val entity = treeItems[row]
                    // Check if it has been opened
                    if (entity.isOpened()) {
                        // Close the branch
                        adapter.collapseChildren(row)
                        // Set opened flag
                        entity.setOpened(false)
                    } else {
                        // Set the sender
                        adapter.convertView = rowViewHolder.getExpandButton()
                        // Open the branch
                        expandRow(adapter, row)
                        // Set opened flag
                        entity.setOpened(true)
                    }
                }

                // The checked state is not changed here; the listener receives the toggle itself.
                CLICK_TYPE_ADD_TOGGLE -> {
                    // Retrieve the row index
                    val row = rowViewHolder.getPosition()
                    // Retrieve the tree item list from the adapter
                    val treeItems = adapter.getTreeItemList()!!
                    // Retrieve the entity object belonging to the row
                    val entity = treeItems[row]
                    // Call underlying listener
                    adapter.listener.onToggleChecked(rowViewHolder.getAddToggle(), entity)
                }
            }
        }
    }

    /**
     * A view holder class for the product search tree table row view.
     */
    private class RowViewHolder {

        // The layout of the row
        private var rowLayout: RelativeLayout? = null

        // The expand button
        private var expandButton: Button? = null

        // The add to watchlist toggle button
        private var addToggle: ToggleButton? = null

        // The resizable text views
        private var codeView: AutoResizeTextView? = null
        /**
         * Both text views share one row; getView sets their layout weights per level, and the
         * weights sum to 10.
         */
        private var nameView: AutoResizeTextView? = null

        // The table row
        private var position: Int = 0

        /**
         * Retrieves the row layout object.
         * @return The [RelativeLayout] object.
         */
        fun getRowLayout(): RelativeLayout? {
            return rowLayout
        }

        /**
         * Sets the row layout object.
         *
         * @param rowLayout The [RelativeLayout] object.
         */
        fun setRowLayout(rowLayout: RelativeLayout?) {
            this.rowLayout = rowLayout
        }

        /**
         * Retrieves the expand button object.
         * @return The [Button] object.
         */
        fun getExpandButton(): Button? {
            return expandButton
        }

        /**
         * Sets the expand button object.
         *
         * @param expandButton The [Button] object.
         */
        fun setExpandButton(expandButton: Button?) {
            this.expandButton = expandButton
        }

        /**
         * Retrieves the add-toggle button object.
         * @return The [ToggleButton] object.
         */
        fun getAddToggle(): ToggleButton? {
            return addToggle
        }

        /**
         * Sets the add-toggle button object.
         *
         * @param toggle The [ToggleButton] object.
         */
        fun setAddToggle(toggle: ToggleButton?) {
            this.addToggle = toggle
        }

        /**
         * Retrieves the code view object.
         * @return The [AutoResizeTextView] object.
         */
        fun getCodeView(): AutoResizeTextView? {
            return codeView
        }

        /**
         * Sets the code view object.
         *
         * @param codeView The [AutoResizeTextView] object.
         */
        fun setCodeView(codeView: AutoResizeTextView?) {
            this.codeView = codeView
        }

        /**
         * Retrieves the name view object.
         * @return The [AutoResizeTextView] object.
         */
        fun getNameView(): AutoResizeTextView? {
            return nameView
        }

        /**
         * Sets the name view object.
         *
         * @param nameView The [AutoResizeTextView] object.
         */
        fun setNameView(nameView: AutoResizeTextView?) {
            this.nameView = nameView
        }

        /**
         * Retrieves the position parameter value.
         * @return The position parameter value.
         */
        fun getPosition(): Int {
            return position
        }

        /**
         * Sets the position parameter value.
         * @param position The position parameter value.
         */
        fun setPosition(position: Int) {
            // Overwritten on every bind. Once a view is recycled it refers to its new row.
            this.position = position
        }

    }

    /**
     * A [Comparator] implementation for the [TradeRecord] item.
     */
    internal class ItemComparator<T : TradeRecord> : Comparator<T> {

        /**
         * Compares the two specified [TradeRecord] objects for order.
         *
         * @param o1 The first object to be compared.
         * @param o2 The second object to be compared.
         * @return A negative integer, zero, or a positive integer as the first argument is less than,
         * equal to, or greater than the second.
         */
        override fun compare(o1: T, o2: T): Int {
            // Retrieve the sort keys
            val key1 = o1.getExpiry()
            // compareValues orders a null key before any non-null key. Non-null keys must be
            // mutually comparable.
            val key2 = o2.getExpiry()

            // Compare keys and return result
            return compareValues(key1, key2)
        }
    }

    /**
     * These tables and constants are shared by all adapter instances; the lists are filled once,
     * in the static initializer.
     */
    companion object {

        // Base indentation step in density-independent pixels
        private const val BASE_INDENT_DP = 10.0f

        // Symbol name resource identifier list
        private val SECTION_NAME_RES_IDS = java.util.ArrayList<Int>()
        private val INSTRUMENT_TYPE_NAME_RES_IDS = java.util.HashMap<ProductType, Int>()


        // --- Click type Identifiers ---
        // The click type is used by the table row click listener to determine the type of click
        // that has been performed
        // Row layout
        private const val CLICK_TYPE_ROW_LAYOUT = 0
        // Expand button
        private const val CLICK_TYPE_EXPAND = 1
        // Add-toggle button
        private const val CLICK_TYPE_ADD_TOGGLE = 2


        /**
         * Index into SECTION_NAME_RES_IDS for the index section. The stock section uses
         * LOCAL_INDEX + 1.
         */
        private const val LOCAL_INDEX = 0


        // Product sort order
        private const val OPTIONS_SORT_ORDER = 0
        /**
         * Futures and call nodes use 0. Options type nodes, put nodes and spread nodes use the
         * literals 1, 1 and 3 in expandRow.
         */
        private const val FUTURES_SORT_ORDER = 0

        // --- Tree levels ---
        private const val LEVEL_PRESENCE = 0
        /**
         * Levels double as indentation multipliers and as the branch selector in getView and
         * expandRow. A new level needs handling in both places.
         */
        private const val LEVEL_INSTRUMENT = 1
        private const val LEVEL_INSTRUMENT_TYPE = 2
        private const val LEVEL_CALL_PUT = 3
        private const val LEVEL_EXPIRY_DATE = 4
        private const val LEVEL_PRODUCT = 5

        // Static initializer
        init {
            // Set up the section name list
            SECTION_NAME_RES_IDS.add(R.string.product_search_tree_index)
            // The order matters: position LOCAL_INDEX is the index label and the next position is
            // the stock label.
            SECTION_NAME_RES_IDS.add(R.string.product_search_tree_stock)
            // Only these three types have a label. Any other type makes the lookup in getView
            // fail, and that row shows an empty code.
            INSTRUMENT_TYPE_NAME_RES_IDS[ProductType.FUTURES] = R.string.product_search_tree_futures
            INSTRUMENT_TYPE_NAME_RES_IDS[ProductType.OPTIONS] = R.string.product_search_tree_options
            INSTRUMENT_TYPE_NAME_RES_IDS[ProductType.SPREAD] = R.string.product_search_tree_spread
        }

        /**
         * Expands a single branch of the tree, with respect to the row position in the table.
         *
         * @param position The row in the table that was clicked.
         */
        private fun expandRow(adapter: ProductSearchTreeAdapter, position: Int) {

            // Shadowed so the level branches can advance an insert cursor from the clicked row.
            var position = position
            // --- Initialize tree item processing ---
            // Retrieve the tree item list from the adapter
            val treeItems = adapter.getTreeItemList()!!
            // Retrieve the entity object belonging to the row
            val entity = treeItems[position]
            // Prepare object
            var expiryDates: java.util.ArrayList<LabelledFlag>? = null
            // Retrieve the tree level of the entity item
            when (entity.getLevel()) {
                // Children are inserted directly after the presence row with sort orders 0, 1, 2…
                // in comparator order. Afterwards the direct child size equals the map size; it is
                // 0 when the map is null.
                LEVEL_PRESENCE -> {
                    // Fetch the appropriate hash map based on local index
                    val statusData: java.util.HashMap<String, ActiveRecord>? = if (entity.isLocalIndex()) {
                        DataCache.getInstance().snapshotsByBrokerTag
                    } else {
                        DataCache.getInstance().snapshotsByKey
                    }

                    // A null or empty map adds no rows but still marks the node opened, with zero
                    // children.
                    if (statusData != null && statusData.size > 0) {
                        // Sort the status data results
                        val statusValues = java.util.ArrayList(statusData.values)

                        if (entity.isLocalIndex()) {
                            Collections.sort(statusValues, IndexOrderComparator(false, false))
                        } else {
                            Collections.sort(statusValues, IndexOrderComparator(true, false))
                        }

                        // instrumentPosition - (position + 1) is the zero-based child index.
                        // Example: with the parent at row 2, the first child goes to row 3 with
                        // sort order 0.
                        var instrumentPosition = position
                        // Loop through the status results to construct the instrument entities
                        for (statusResult in statusValues) {
                            // Increment position
                            instrumentPosition++
                            // Add entity to the tree item list
                            adapter.treeItemList?.add(instrumentPosition, InstrumentEntity(entity.getExchange(),
                                    "HKF", LEVEL_INSTRUMENT,
                                    instrumentPosition - (position + 1), 0,
                                    entity.getUnderlyingType(), entity.isLocalIndex(), true, false,
                                    statusResult.getCode(), statusResult.getRef()))
                        }
                    }

                    // Set the direct child size to be the size of the status data results
                    entity.setDirectChildSize(statusData?.size ?: 0)
                }

                // Up to three type nodes are inserted directly after the instrument, in the order
                // futures, options, spread. currentPosition holds the last insert index, or -1 if
                // nothing has been inserted yet. Example: the instrument is at row 5, so futures
                // go to row 6, options to 7 and spread to 8. Without futures, options go to row 6
                // and spread to 7.
                LEVEL_INSTRUMENT -> {
                    // Insert position of the last added child, -1 if none has been added
                    var currentPosition = -1
                    // Number of direct children added so far
                    var numChildren = 0
                    // Have product size tracker
                    var numProducts = 0

                    // --- Attempt to construct futures node ---
                    try {
                        // Retrieve the products for this instrument
                        val products = adapter.loadProducts(null, null, entity.getMarketSymbol(),
                                (entity as InstrumentEntity).getInstrumentSymbol(), entity.isLocalIndex())
                        // Set num products
                        numProducts = products?.size ?: 0
                        // loadProducts may have just sent a request and returned null. In that
                        // case no futures node is added on this pass.
                        if (numProducts > 0) {
                            numChildren = 1
                            // The direct child size is updated after each insert, so it matches
                            // the rows added so far even if a later step throws.
                            entity.setDirectChildSize(1)
                            // Get the code of the futures
                            val atsCode = adapter.getProductSymbol(entity.getExchange(),
                                    entity.getMarketSymbol(), entity.getInstrumentSymbol(), InstrumentType.FUTURES)
                            // Adjust position
                            currentPosition = position + 1
                            // Create the instrument type entity, containing the corresponding level and instrument type
                            adapter.treeItemList?.add(currentPosition, InstrumentTypeEntity(entity.getExchange(),
                                    entity.getMarketSymbol(), LEVEL_INSTRUMENT_TYPE, FUTURES_SORT_ORDER,
                                    numProducts, entity.getUnderlyingType(),
                                    entity.isLocalIndex(), numProducts > 0, false, entity.instrumentSymbol, entity.stockSymbol,
                                    ProductType.FUTURES, atsCode ?: ""))
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                    // Retrieve all expiry date records that belong to this instrument
                    try {
                        val instrumentSymbol = (entity as InstrumentEntity).getInstrumentSymbol()
                        // Retrieve the call expiry dates for this instrument
                        expiryDates = adapter.getExpiryDates(entity.getMarketSymbol(), instrumentSymbol, entity.isLocalIndex())
                        // Retrieve the put expiry dates for this instrument
                        val optionExpiryDates = adapter.getOptionExpiryDates(entity.getMarketSymbol(), instrumentSymbol, entity.isLocalIndex())

                        // Count the expiry date lists that are not null
                        numProducts = 0
                        // numProducts becomes the number of non-empty expiry lists (0 to 2), not
                        // the number of expiries. That count becomes the options node's direct
                        // child size.
                        if (expiryDates != null && expiryDates.size > 0) {
                            numProducts++
                        }
                        // A put list counts even when the call list is null.
                        if (optionExpiryDates != null && optionExpiryDates.size > 0) {
                            numProducts++
                        }

                        // Determine if child size is greater than 0
                        if (numProducts > 0) {
                            // Increment the size of the direct children
                            numChildren++
                            entity.setDirectChildSize(numChildren)
                            // Move the position to the next entry
                            currentPosition = if (currentPosition < 0) position + 1 else currentPosition + 1

                            // Create the instrument type entity
                            adapter.treeItemList?.add(currentPosition, InstrumentTypeEntity(entity.getExchange(),
                                    entity.getMarketSymbol(), LEVEL_INSTRUMENT_TYPE, 1, numProducts, entity.getUnderlyingType(),
                                    entity.isLocalIndex(), numProducts > 0, false, entity.instrumentSymbol,
                                    entity.stockSymbol, ProductType.OPTIONS, ""))
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                    // Perform spread check
                    try {
                        // Retrieve the spread size for this instrument
                        val numSpreads = adapter.countSpreads(entity.getMarketSymbol(),
                                (entity as InstrumentEntity).getInstrumentSymbol(), entity.isLocalIndex())
                        // Determine if spread count is greater than 0
                        if (numSpreads > 0) {
                            // Increment the size of the direct children
                            entity.setDirectChildSize(numChildren + 1)
                            // Move the position to the next entry
                            val spreadPosition = if (currentPosition < 0) position + 1 else currentPosition + 1
                            // Retrieve the code of the spread
                            val atsCode = adapter.getProductSymbol(entity.getExchange(), entity.getMarketSymbol(),
                                    entity.getInstrumentSymbol(), InstrumentType.SPREAD)
                            // Create the instrument type entity
                            adapter.treeItemList?.add(spreadPosition, InstrumentTypeEntity(entity.getExchange(),
                                    entity.getMarketSymbol(), LEVEL_INSTRUMENT_TYPE, 3, numSpreads,
                                    entity.getUnderlyingType(), entity.isLocalIndex(),
                                    numSpreads > 0, false, entity.instrumentSymbol,
                                    entity.stockSymbol, ProductType.SPREAD, atsCode ?: ""))
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                }

                // Type nodes never set their direct child size here. Collapsing uses the count
                // passed to the constructor in the LEVEL_INSTRUMENT branch.
                LEVEL_INSTRUMENT_TYPE -> {
                    val instrumentType: ProductType? = (entity as InstrumentTypeEntity).getInstrumentType()

                    if (instrumentType == ProductType.FUTURES) {
                        // Retrieve products
                        var products: java.util.ArrayList<TradeRecord>? = adapter.loadProducts(entity.getExchange(), entity.atsCode,
                                entity.getMarketSymbol(), entity.getInstrumentSymbol(), entity.isLocalIndex())

                        // A null list from loadProducts, for example while a request is pending,
                        // adds no rows.
                        if (products != null) {
                            for (index in products.indices) {
                                // Increment position
                                position++
                                // Create product entity
                                adapter.treeItemList?.add(position, ProductEntity(entity.getExchange(), entity.getMarketSymbol(),
                                        LEVEL_PRODUCT, index, 0, entity.getUnderlyingType(),
                                        entity.isLocalIndex(), false, false, entity.instrumentSymbol,
                                        entity.stockSymbol, instrumentType, entity.atsCode, products[index].getId()))
                            }
                        }
                    } else if (instrumentType == ProductType.OPTIONS) {
                        // Retrieve the call expiry dates for this instrument
                        expiryDates = adapter.getExpiryDates(entity.getMarketSymbol(), entity.getInstrumentSymbol(), entity.isLocalIndex())
                        // Retrieve the put expiry dates for this instrument
                        val optionExpiryDates = adapter.getOptionExpiryDates(entity.getMarketSymbol(), entity.getInstrumentSymbol(), entity.isLocalIndex())

                        // Prepare entity
                        var entry: CallPutEntity

                        // Have size tracker for expiry dates
                        var numExpiryDates = 0
                        // Both counts stay 0 for a null or empty list, so that side gets no node.
                        var numOptionExpiryDates = 0

                        // Check if expiry dates is not null
                        if (expiryDates != null && expiryDates.size > 0) {
                            // Update num expiry dates
                            numExpiryDates = expiryDates.size
                        }

                        // Check if option expiry dates is not null
                        if (optionExpiryDates != null && optionExpiryDates.size > 0) {
                            // Update size
                            numOptionExpiryDates = optionExpiryDates.size
                        }
                        // Check if there are expiry dates
                        if (numExpiryDates > 0) {
                            // Increment position
                            position++
                            // Retrieve the code of the call option
                            val instrumentSymbol = adapter.getProductSymbol(entity.getExchange(),
                                    entity.getMarketSymbol(), entity.getInstrumentSymbol(), InstrumentType.CALL_OPTION)
                            // Construct call entity and add it to tree table entity array
                            entry = CallPutEntity(entity.getExchange(),
                                    entity.getMarketSymbol(), LEVEL_CALL_PUT, OPTIONS_SORT_ORDER,
                                    numExpiryDates, entity.getUnderlyingType(), entity.isLocalIndex(),
                                    true, false, entity.instrumentSymbol, entity.stockSymbol,
                                    entity.instrumentType, instrumentSymbol ?: "", true)
                            // After this the call node sits at position. The put node is inserted
                            // at position + 1, which puts it right after the call node if there is
                            // one, and right after the options node otherwise.
                            adapter.treeItemList?.add(position, entry)
                        }
                        // Check if there are option expiry dates
                        if (numOptionExpiryDates > 0) {
                            // Retrieve the code of the put option
                            val instrumentSymbol = adapter.getProductSymbol(entity.getExchange(),
                                    entity.getMarketSymbol(), entity.getInstrumentSymbol(), InstrumentType.PUT_OPTION)
                            // Create put entity and add it to tree table entity array
                            adapter.treeItemList?.add(position + 1, CallPutEntity(entity.getExchange(),
                                    entity.getMarketSymbol(), LEVEL_CALL_PUT, 1, numOptionExpiryDates,
                                    entity.getUnderlyingType(), entity.isLocalIndex(), true, false,
                                    entity.instrumentSymbol, entity.stockSymbol, entity.instrumentType,
                                    instrumentSymbol ?: "", false))
                        }
                    } else if (instrumentType == ProductType.SPREAD) {
                        // Retrieve products
                        var products: java.util.ArrayList<TradeRecord>? = adapter.getInstrumentProducts(entity.getExchange(),
                                entity.atsCode, entity.getMarketSymbol(),
                                entity.getInstrumentSymbol(), entity.isLocalIndex())

                        if (products != null) {
                            for (index in products.indices) {
                                // Increment position
                                position++
                                // Create product entity
                                adapter.treeItemList?.add(position, ProductEntity(entity.getExchange(), entity.getMarketSymbol(),
                                        LEVEL_PRODUCT, index, 0, entity.getUnderlyingType(),
                                        entity.isLocalIndex(), false, false, entity.instrumentSymbol,
                                        entity.stockSymbol, instrumentType, entity.atsCode, products[index].getId()))
                            }
                        }
                    }
                }

                // Call nodes read expiries from getExpiryDates and put nodes from
                // getOptionExpiryDates. The product loaders below are paired the same way.
                LEVEL_CALL_PUT -> {
                    // Retrieve true if item is call, false if put
                    val isCall = (entity as CallPutEntity).isCall()
                    // Row of the call/put node, used to count the inserted expiry rows
                    val startPosition = position
                    // Prepare loaded expiry date list
                    val loadedExpiryDateList: java.util.ArrayList<LabelledFlag>?
                    // Get instrument symbol
                    val instrumentSymbol = entity.getInstrumentSymbol()
                    val marketSymbol = entity.getMarketSymbol()

                    // Check if it is call
                    if (isCall) {
                        // Retrieve call expiry dates
                        loadedExpiryDateList = adapter.getExpiryDates(marketSymbol, instrumentSymbol, entity.isLocalIndex())
                    } else {
                        // Retrieve put expiry dates
                        loadedExpiryDateList = adapter.getOptionExpiryDates(marketSymbol, instrumentSymbol, entity.isLocalIndex())
                    }

                    // Check if we can proceed with the expiry date list construction
                    if (loadedExpiryDateList != null && loadedExpiryDateList.size > 0) {
                        // Sort the expiry dates
                        if (loadedExpiryDateList.size > 1) {
                            // EntryComparator sorts the cached list itself in place, not a copy.
                            loadedExpiryDateList.sortWith(EntryComparator())
                        }
                        for (i in loadedExpiryDateList.indices) {
                            // Retrieve expiry date
                            val labelledFlag = loadedExpiryDateList[i]

                            // Products are only counted here; null exchange and ATS code skip the
                            // sort. An expiry with no products gets no row, but i still comes from
                            // the sorted list, so sort orders can have gaps.
                            var numChildren = 0
                            // Count the products of the expiry date
                            try {
                                // Retrieve the product list from the data cache
                                val products: java.util.ArrayList<TradeRecord>? = if (isCall) {
                                    // Load the products for the expiry date
                                    adapter.loadProductsForExpiry(null, null, marketSymbol,
                                            instrumentSymbol, entity.isLocalIndex(), labelledFlag)
                                } else {
                                    adapter.getProductsByExpiry(null, null, marketSymbol,
                                            instrumentSymbol, entity.isLocalIndex(), labelledFlag)
                                }
                                // If the lookup throws, numChildren stays 0 and the expiry is left
                                // out rather than aborting the expansion.
                                numChildren = if (products != null) products.size else 0
                            } catch (error: Exception) {
                            }

                            // Check number of children
                            if (numChildren > 0) {
                                // Increment position
                                position++
                                // Construct expiry entity and add it to tree table entity array
                                adapter.treeItemList?.add(position, ExpiryDateEntity(entity.getExchange(),
                                        marketSymbol, LEVEL_EXPIRY_DATE, i, numChildren,
                                        entity.getUnderlyingType(), entity.isLocalIndex(),
                                        true, false, instrumentSymbol, entity.stockSymbol,
                                        entity.instrumentType, entity.atsCode, isCall, loadedExpiryDateList[i]))
                            }
                        }
                    }
                    // The direct child size is the number of expiry rows actually inserted
                    entity.setDirectChildSize(position - startPosition)
                }

                // Both loaders receive the expiry node's exchange and ATS code, so the product
                // rows are sorted by the sorter.
                LEVEL_EXPIRY_DATE -> {
                    val expiryEntity = entity as ExpiryDateEntity
                    // The same ExpiryDateEntity object is also read as a CallPutEntity to get its
                    // ATS code and instrument symbol. This cast requires that relationship, and
                    // nothing in expandRow catches a ClassCastException.
                    val callPutEntry = entity as CallPutEntity

                    // Null from either loader leaves the expiry node opened with no product rows.
                    var products: java.util.ArrayList<TradeRecord>?
                    // Check if it is call
                    if (expiryEntity.isCall()) {
                        // Load the products for expiry date
                        products = adapter.loadProductsForExpiry(entity.getExchange(), callPutEntry.atsCode,
                                entity.getMarketSymbol(), callPutEntry.getInstrumentSymbol(),
                                entity.isLocalIndex(), expiryEntity.expiryDate)
                    } else {
                        // Load the products for expiry date
                        products = adapter.getProductsByExpiry(entity.getExchange(), callPutEntry.atsCode,
                                entity.getMarketSymbol(), callPutEntry.getInstrumentSymbol(),
                                entity.isLocalIndex(), expiryEntity.expiryDate)
                    }

                    if (products != null) {
                        for (t in products.indices) {
                            // Increment position
                            position++
                            // Add items to product array
                            val productEntry = OptionProductEntity(entity.getExchange(),
                                    entity.getMarketSymbol(), LEVEL_PRODUCT, t, 0,
                                    entity.getUnderlyingType(), entity.isLocalIndex(),
                                    false, false, expiryEntity.instrumentSymbol, expiryEntity.stockSymbol,
                                    expiryEntity.instrumentType, expiryEntity.atsCode, expiryEntity.isCall(),
                                    expiryEntity.expiryDate, products[t].getId())
                            // One warning is logged per product row, tagged so the product code,
                            // the expiry node's ATS code and the display name can be traced
                            // together.
                            DebugLog.getInstance()
                                    .logWarning(ProductSearchTreeAdapter::class.java.simpleName, "[TREE_OPTION_PRODUCT_ATSCODE] " +
                                            products[t].getId() + " | " +
                                            expiryEntity.getAtsCode() + " | " +
                                            products[t].getNameEn(), 3)
                            // Products go right after the expiry row, in the order returned by the
                            // loader: first the sorter's order, and within that the position of
                            // each record.
                            adapter.treeItemList?.add(position, productEntry)
                        }
                    }
                }
                else -> {
                }
            }
            // Notify data changed
            adapter.notifyDataSetChanged()
        }
    }

}

/*
 * Feeds a ListView of option rows, each with call quotes on one side, the strike in the middle and
 * put quotes on the other. setData loads and sorts the strikes and key maps. addQuote files each
 * incoming BidAskSnapshotHandler under its strike as a call or a put. getView draws a row from
 * those maps and tags the call and put layouts with the keys onRowClick needs to open a quote
 * screen, or an action dialog for HK_EXCHANGE. count, not strikes.size(), sets the row count, so
 * resetRows can show ten placeholder rows with no strikes. updateStrike, setData and addQuote are
 * synchronized on the adapter.
 */
package com.evvevik.chief.fso.mtrader.option;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feed.update.BidAskSnapshotHandler;
import app.market.cache.DataCache;
import app.market.cache.MarketState;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;
import app.trade.protocol.code.SpeedType;
import app.api.response.RequestSender;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.comparators.DecimalComparator;
import com.evvevik.chief.fso.mtrader.dialog.OptionMasterActionDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.MessageFormatter;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.quote.activity.QuoteActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter showing the call and put bid/ask quotes for each option strike
 */
public class OptionBidAskAdapter extends BaseAdapter {
    /**
     * Row count reported to the ListView: strikes.size() after setData, 10 after resetRows and 0
     * after clear, so it can differ from strikes.size().
     */
    private int count = 0;

    private Activity activity = null;
    private ArrayList<Class<?>> previousActivityClasses = null;

    /**
     * Sorted strike strings; a strike's index is its row position.
     */
    private ArrayList<String> strikes = null;
    /**
     * Strike-to-key maps from setData. This one tags the call side and productSearchKeys the put
     * side, each using the part after ':'.
     */
    private HashMap<String, String> optionMasterKeys = null;

    private HashMap<String, String> productSearchKeys = null;
    /**
     * A ConcurrentHashMap, so the unsynchronized getView can read while the synchronized addQuote
     * writes.
     */
    private ConcurrentHashMap<String, BidAskSnapshotHandler> callQuotes = null;
    private ConcurrentHashMap<String, BidAskSnapshotHandler> putQuotes = null;

    /**
     * Empty string rather than null, because updateStrike calls equals on it.
     */
    private String selectedStrike = "";
    /**
     * Set only by updateStrike and reset to null by clear.
     */
    private String nearestStrike = null;

    private String underlyingKey = null;
    private String sessionKey = null;

    private TradeRecord productInfo = null;
    private ExchangeType exchange = null;

    private DecimalComparator strikeComparator = null;

    public OptionBidAskAdapter(Activity activity, ArrayList<Class<?>> previousActivityClasses) {

        this.activity = activity;
        this.previousActivityClasses = previousActivityClasses;

        this.strikes = new ArrayList<>();
        this.callQuotes = new ConcurrentHashMap<>();
        this.putQuotes = new ConcurrentHashMap<>();

        this.strikeComparator = new DecimalComparator();

    }

    /**
     * Stores a new selection and derives nearestStrike; nothing happens if the value is unchanged
     * or count is 0. A positive value is scaled by tens toward the last strike. With 25 and a last
     * strike of 1000, the loop reaches 2500 and the division returns 250. A value of 2000 skips
     * the loop and becomes 200.
     */
    public synchronized void updateStrike(String selectedStrike) {
        try {
            if (!this.selectedStrike.equals(selectedStrike)) {

                if (count > 0) { //Option is available
                    // Set before parsing, so a non-numeric value is still remembered and repeating
                    // it returns at once.
                    this.selectedStrike = selectedStrike;
                    BigDecimal b = new BigDecimal(this.selectedStrike);

                    if (b.compareTo(BigDecimal.ZERO) > 0) { //positive strike
                        if (strikes.size() > 0) {
                            BigDecimal maxStrike = new BigDecimal(strikes.get(strikes.size() - 1));

                            while (b.compareTo(maxStrike) < 0) {
                                b = b.multiply(new BigDecimal(10));
                            }

                            b = b.divide(new BigDecimal(10), RoundingMode.HALF_UP);

                        } else {
                            b = null;
                        }

                    } else if (strikes.size() > 0) {
                        // For zero or a negative value at or below the first strike, the loop
                        // never runs and the value is only divided by ten, so -5 at scale 0 rounds
                        // HALF_UP to -1. Above the first strike, the value is kept as it is.
                        BigDecimal minStrike = new BigDecimal(strikes.get(0));

                        if (b.compareTo(minStrike) <= 0) {
                            while (b.compareTo(minStrike) > 0) {
                                b = b.multiply(new BigDecimal(10));
                            }

                            b = b.divide(new BigDecimal(10), RoundingMode.HALF_UP);
                        }

                    } else {
                        b = null;
                    }

                    if (b != null) {
                        // Scanning from the last row down, later matches overwrite earlier ones,
                        // so the lowest-index strike above b wins. If no strike is above b,
                        // nearestStrike keeps its old value.
                        int idx = count - 1;

                        while (idx >= 0) {
                            BigDecimal t = new BigDecimal(strikes.get(idx));

                            if (t.compareTo(b) > 0) {
                                nearestStrike = String.valueOf(t);
                            }

                            idx--;
                        }
                    }

                    this.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getNearestStrike() {
        return this.nearestStrike;
    }

    /**
     * Empties strikes and both quote maps yet reports ten rows, which getView draws blank through
     * its no-strikes branch. The selection and the key maps are kept.
     */
    public void resetRows() {
        this.strikes.clear();
        this.clearQuotes();

        ArrayList<String> blankRows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            blankRows.add("");
        }

        this.count = blankRows.size();

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * Needs a loaded strike at position. During resetRows' placeholder rows strikes is empty, and
     * get throws IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return this.strikes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row and wires both side layouts to onRowClick only when no convertView is
     * recycled. With strikes loaded it sets the strike text and then handles each side in turn. It
     * blanks the side, tags it with a product search key and the option master key, and fills
     * prices and quantities from that side's quote map when a quote exists.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_row_option_bid_ask, parent, false);

            viewHolder.callLayout = (LinearLayout) convertView.findViewById(R.id.layout_call_option);
            viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(v);
                }
            });

            viewHolder.putLayout = (LinearLayout) convertView.findViewById(R.id.layout_put_option);
            viewHolder.putLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(v);
                }
            });

            viewHolder.callBidPrice = (TextView) convertView.findViewById(R.id.tv_call_bid_price);
            viewHolder.callBidQty = (TextView) convertView.findViewById(R.id.tv_call_bid_qty);
            viewHolder.callAskPrice = (TextView) convertView.findViewById(R.id.tv_call_ask_price);
            viewHolder.callAskQty = (TextView) convertView.findViewById(R.id.tv_call_ask_qty);

            viewHolder.strikeText = (AutoResizeTextView) convertView.findViewById(R.id.tv_strike);

            viewHolder.putBidPrice = (TextView) convertView.findViewById(R.id.tv_put_bid_price);
            viewHolder.putBidQty = (TextView) convertView.findViewById(R.id.tv_put_bid_qty);
            viewHolder.putAskPrice = (TextView) convertView.findViewById(R.id.tv_put_ask_price);
            viewHolder.putAskQty = (TextView) convertView.findViewById(R.id.tv_put_ask_qty);

            // Kept on the view so a recycled row skips the lookups.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        if (this.strikes != null && this.strikes.size() > 0) {
            //Strike column
            String strike = this.strikes.get(position);

            try {
                String displayStrike = NumberFormatter.formatPriceForDisplay(activity, productInfo, strike, false, false, false);
                viewHolder.strikeText.setTextAndResize(displayStrike);
            } catch (Exception e) {
                viewHolder.strikeText.setTextAndResize("");
            }

            if (strike.equals(nearestStrike)) {
            }

            //Blank call option row
            clearRow(viewHolder, true);

            MessageFormatter pair = MessageFormatter.getInstance();

            ExchangeType exchangeCode = exchange;
            // productInfo comes from setData and must be non-null for any loaded row.
            String productCode = productInfo.getId();
            String underlyingCode = productInfo.getUnderlyingCode();

            // A null underlyingKey becomes an empty string; this one key tags both sides of the
            // row.
            String optionMasterKey = pair.format(exchangeCode, productCode, (underlyingKey != null ? underlyingKey : ""), underlyingCode, sessionKey);

            try {
                if (getOptionMasterKey(position) != null) {
                    // Takes the second ':'-separated part, so 'X:Y' gives 'Y'. A value without ':'
                    // throws, the exception is printed, and no key tag is set here.
                    String selectedKey = getOptionMasterKey(position).split(":")[1];
                    viewHolder.callLayout.setTag(R.string.tag_id_product_search_key, selectedKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.callLayout.setTag(R.string.tag_id_option_master_key, optionMasterKey);

            if (this.callQuotes != null) {

                BidAskSnapshotHandler quoteCall = this.callQuotes.get(strike);

                DebugLog.getInstance().logWarning(OptionBidAskAdapter.class.getSimpleName(), "strike = " + strike + " | quoteCall = " + quoteCall, 3);

                if (quoteCall != null) {
                    String symbol = quoteCall.getSymbol();
                    // A quote's symbol overrides the key taken from the map.
                    viewHolder.callLayout.setTag(R.string.tag_id_product_search_key, symbol);

                    DebugLog.getInstance().logWarning(OptionBidAskAdapter.class.getSimpleName(), quoteCall.getBidPremium() + " | " + quoteCall.getBidDemand() + " | " + quoteCall.getAskPremium() + " | " + quoteCall.getAskDemand(), 3);

                    try {
                        String bidPrice = NumberFormatter.formatPriceForDisplay(activity, productInfo, quoteCall.getBidPremium(), false, false, false);
                        viewHolder.callBidPrice.setText(bidPrice);
                    } catch (Exception e) {
                        viewHolder.callBidPrice.setText("");
                    }

                    try {
                        String bidDemand = quoteCall.getBidDemand();
                        if (bidDemand != null && !bidDemand.isEmpty()) {
                            // Quantities are shown in brackets, so 50 appears as [50]; null or
                            // empty shows nothing.
                            viewHolder.callBidQty.setText(String.format("[%s]", bidDemand));
                        } else {
                            viewHolder.callBidQty.setText("");
                        }
                    } catch (Exception e) {
                        viewHolder.callBidQty.setText("");
                    }

                    try {
                        String askPrice = NumberFormatter.formatPriceForDisplay(activity, productInfo, quoteCall.getAskPremium(), false, false, false);
                        viewHolder.callAskPrice.setText(askPrice);
                    } catch (Exception e) {
                        viewHolder.callAskPrice.setText("");
                    }

                    try {
                        String askDemand = quoteCall.getAskDemand();
                        if (askDemand != null && !askDemand.isEmpty()) {
                            viewHolder.callAskQty.setText(String.format("[%s]", askDemand));
                        } else {
                            viewHolder.callAskQty.setText("");
                        }
                    } catch (Exception e) {
                        viewHolder.callAskQty.setText("");
                    }

                } else {
                    clearRow(viewHolder, true);

                }

            }

            //Blank put option row
            clearRow(viewHolder, false);

            try {
                if (getProductKey(position) != null) {
                    // The put side takes its key from productSearchKeys with the same split.
                    String selectedKey = getProductKey(position).split(":")[1];
                    viewHolder.putLayout.setTag(R.string.tag_id_product_search_key, selectedKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.putLayout.setTag(R.string.tag_id_option_master_key, optionMasterKey);

            if (this.putQuotes != null) {

                BidAskSnapshotHandler quotePut = this.putQuotes.get(strike);

                if (quotePut != null) {
                    String symbol = quotePut.getSymbol();
                    viewHolder.putLayout.setTag(R.string.tag_id_product_search_key, symbol);

                    try {
                        String bidPrice = NumberFormatter.formatPriceForDisplay(activity, productInfo, quotePut.getBidPremium(), false, false, false);
                        viewHolder.putBidPrice.setText(bidPrice);
                    } catch (Exception e) {
                        viewHolder.putBidPrice.setText("");
                    }

                    try {
                        String bidDemand = quotePut.getBidDemand();
                        if (bidDemand != null && !bidDemand.isEmpty()) {
                            viewHolder.putBidQty.setText(String.format("[%s]", bidDemand));
                        } else {
                            viewHolder.putBidQty.setText("");
                        }
                    } catch (Exception e) {
                        viewHolder.putBidQty.setText("");
                    }

                    try {
                        String askPrice = NumberFormatter.formatPriceForDisplay(activity, productInfo, quotePut.getAskPremium(), false, false, false);
                        viewHolder.putAskPrice.setText(askPrice);
                    } catch (Exception e) {
                        viewHolder.putAskPrice.setText("");
                    }

                    try {
                        String askDemand = quotePut.getAskDemand();
                        if (askDemand != null && !askDemand.isEmpty()) {
                            viewHolder.putAskQty.setText(String.format("[%s]", askDemand));
                        } else {
                            viewHolder.putAskQty.setText("");
                        }
                    } catch (Exception e) {
                        viewHolder.putAskQty.setText("");
                    }
                } else {
                    clearRow(viewHolder, false);
                }

            }

        } else {
            viewHolder.strikeText.setTextAndResize("");

            clearRow(viewHolder, true);

            clearRow(viewHolder, false);
        }

        return convertView;
    }

    /**
     * Keeps the product context and key maps, then appends the strikes and re-sorts the whole
     * list. Strikes from an earlier call remain unless clear or resetRows ran first. count follows
     * the new size.
     */
    public synchronized void setData(HashSet<String> strikes, HashMap<String, String> optionMasterKeys, HashMap<String, String> productSearchKeys, TradeRecord productInfo, String underlyingKey, String sessionKey, ExchangeType exchange) {
        this.productInfo = productInfo;
        this.underlyingKey = underlyingKey;
        this.sessionKey = sessionKey;
        this.exchange = exchange;

        this.optionMasterKeys = optionMasterKeys;
        this.productSearchKeys = productSearchKeys;

        this.strikes.addAll(strikes);

        // updateStrike's first and last bounds and its scan rely on this sorted order.
        Collections.sort(this.strikes, this.strikeComparator);

        this.count = this.strikes.size();

        this.notifyDataSetChanged();
    }

    /**
     * Files a quote under its strike. The symbol finds the tick record in DataCache, and its
     * strike price becomes the key. CALL_OPTION selects the call map; every other type goes to the
     * put map. A later quote replaces the earlier one for that strike and side. Any exception is
     * printed and the quote is dropped.
     */
    public synchronized void addQuote(BidAskSnapshotHandler quote){
        try {
            String dataKey = quote.getSymbol(); //Symbol ID
            String productKey = DataCache.getInstance().getTickById(dataKey).getStrikePrice();

            TradeRecord tickRecord = DataCache.getInstance().getTickById(dataKey);

            if (InstrumentType.CALL_OPTION.equals(tickRecord.getInstrumentType())) {
                this.callQuotes.put(productKey, quote);

            } else {
                this.putQuotes.put(productKey, quote);
            }

            this.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets rows, quotes and selection state, while productInfo, exchange and the key maps stay.
     * selectedStrike returns to empty, so the next updateStrike with any other value proceeds.
     */
    public void clear() {
        this.count = 0;
        this.strikes.clear();
        this.callQuotes.clear();
        this.putQuotes.clear();

        this.selectedStrike = "";
        this.underlyingKey = null;
        this.nearestStrike = null;
        this.sessionKey = null;

        this.notifyDataSetChanged();
    }

    /**
     * Drops quotes only, keeping strikes and count, and does not redraw.
     */
    public void clearQuotes() {
        this.callQuotes.clear();
        this.putQuotes.clear();
    }

    /**
     * Returns the productSearchKeys value for the strike at index. It returns null if no strikes
     * are loaded, the map is null or empty, or the strike has no entry. index must be in range.
     */
    public String getProductKey(int index) {
        if (this.strikes.size() > 0) {
            String strike = this.strikes.get(index);

            if (this.productSearchKeys != null && this.productSearchKeys.size() > 0) {
                return this.productSearchKeys.get(strike);
            }

        }

        return null;
    }

    /**
     * Matches by exact string, so '10' and '10.0' differ; returns -1 when the strike is absent or
     * nothing is loaded.
     */
    public int indexOfStrike(String strike) {
        if (this.strikes.size() > 0) {
            return this.strikes.indexOf(strike);
        }

        return -1;
    }

    public String getOptionMasterKey(int index) {
        if (this.strikes.size() > 0) {
            String strike = this.strikes.get(index);

            if (this.optionMasterKeys != null && this.optionMasterKeys.size() > 0) {
                return optionMasterKeys.get(strike);
            }

        }

        return null;
    }

    /**
     * Opens QuoteActivity with the row keys, the previous-activity list and the option page title,
     * then finishes this activity. overridePendingTransition is called right after startActivity
     * and finish so the flip animation applies to this switch.
     */
    private void openQuote(String productSearchKey, String optionMasterKey) {
        Intent intent = new Intent();
        intent.setClass(activity, QuoteActivity.class);
        intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productSearchKey);
        intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", previousActivityClasses);
        intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SET_PAGE_TITLE", R.string.quote_page_title_option);
        intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", optionMasterKey);

        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
    }

    /**
     * Acts only when getView has set both tags. For HK_EXCHANGE it looks up the tick record and
     * shows a dialog. The dialog's quote action sends a mobile-speed quote request, and its trade
     * action opens the quote screen. Other exchanges open the quote screen directly.
     */
    private void onRowClick(View view) {
        Object productSearchKeyObj = view.getTag(R.string.tag_id_product_search_key);
        Object optionMasterKeyObj = view.getTag(R.string.tag_id_option_master_key);

        if (productSearchKeyObj != null && optionMasterKeyObj != null) {
            if (ExchangeType.HK_EXCHANGE == exchange) { //HKEX only
                final TradeRecord record = DataCache.getInstance().getTickById(productSearchKeyObj.toString());
                OptionMasterActionDialog dialog = new OptionMasterActionDialog(activity, record, new OptionMasterActionDialog.OptionActionListener() {

                    @Override
                    public void onQuote() {
                        RequestSender.getInstance().sendQuoteRequest(record.getExchangeType(), record.getId(), "1", SpeedType.MOBILE_SPEED, MarketState.getInstance().getClientVersion());

                    }

                    @Override
                    public void onTrade() {
                        openQuote(productSearchKeyObj.toString(), optionMasterKeyObj.toString());

                    }

                });
                dialog.show();

            } else {
                openQuote(productSearchKeyObj.toString(), optionMasterKeyObj.toString());

            }

        }

    }

    /**
     * Blanks one side's four cells and re-enables its layout; isCall selects the call side,
     * otherwise the put side.
     */
    private void clearRow(ViewHolder viewHolder, boolean isCall) {

        if (isCall) {
            viewHolder.callLayout.setEnabled(true);

            viewHolder.callBidPrice.setText("");
            viewHolder.callBidQty.setText("");
            viewHolder.callAskPrice.setText("");
            viewHolder.callAskQty.setText("");

        } else {
            viewHolder.putLayout.setEnabled(true);

            viewHolder.putBidPrice.setText("");
            viewHolder.putBidQty.setText("");
            viewHolder.putAskPrice.setText("");
            viewHolder.putAskQty.setText("");

        }

    }

    /**
     * Row views cached once per inflation and kept in the view's tag.
     */
    private static class ViewHolder {

        private LinearLayout callLayout;
        private LinearLayout putLayout;

        private TextView callBidPrice, callBidQty, callAskPrice, callAskQty;
        private AutoResizeTextView strikeText;
        private TextView putBidPrice, putBidQty, putAskPrice, putAskQty;

    }

}

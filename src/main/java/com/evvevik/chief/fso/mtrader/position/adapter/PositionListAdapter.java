/*
 * Shows a scrollable list of held positions, one row each, with symbol, name, net quantity at a
 * reference figure, last price, price change and estimated profit or loss. updatePositionList
 * rebuilds the rows from a two-level map of positions and creates one QuotePriceCalculator per
 * symbol, dropping positions whose reference price has a zero integer part. updateQuote and
 * refreshPositionQuoteInfo push live quote fields into those calculators. onBindViewHolder reads
 * the same shared calculators when it draws a row. The mutating methods are synchronized on the
 * adapter, and each one asks RecyclerView to redraw once its maps are updated.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.update.ActionQuoteHandler;
import app.margin.OrderParams;
import app.margin.TradeRecord;
import app.market.cache.DataCache;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.listeners.DataListener;
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PositionListAdapter extends RecyclerView.Adapter {

    final DataListener controller;
    private final BaseActivity activity;
    /**
     * Used only in onCreateViewHolder to turn the arrow's 10 dp size into pixels.
     */
    private final DisplayMetrics displayMetrics;
    /**
     * Filtered rows in display order; a row index from RecyclerView maps straight to an index
     * here.
     */
    private final ArrayList<OrderParams> positions;
    /**
     * One calculator per symbol, kept across rebuilds so a symbol's calculator and its ratios are
     * computed once and then reused. Only calculators with a nonzero integer reference price are
     * stored.
     */
    private final ConcurrentHashMap<String, QuotePriceCalculator> quoteInfoMap;
    /**
     * Most recent quote per symbol, stored even when the symbol has no calculator yet, so
     * refreshPositionQuoteInfo can replay it later.
     */
    private final ConcurrentHashMap<String, ActionQuoteHandler> latestQuotes;
    /**
     * Row count reported to RecyclerView; it follows positions.size() after a rebuild but can be
     * zeroed on its own by clearPositions.
     */
    private int itemCount;
    /**
     * Reused scratch buffer for the percentage text; onBindViewHolder empties it with setLength(0)
     * before each use.
     */
    private final StringBuffer changeText = new StringBuffer();

    /**
     * Starts with no rows; nothing is shown until updatePositionList runs.
     */
    public PositionListAdapter(BaseActivity activity, DataListener controller) {
        displayMetrics = activity.getResources().getDisplayMetrics();
        this.activity = activity;
        this.controller = controller;
        this.positions = new ArrayList<OrderParams>();
        this.quoteInfoMap = new ConcurrentHashMap<String, QuotePriceCalculator>();
        this.latestQuotes = new ConcurrentHashMap<String, ActionQuoteHandler>();
    }

    /**
     * Returns null only when the list is empty; otherwise the index must be in range, or ArrayList
     * throws IndexOutOfBoundsException.
     */
    public OrderParams getPosition(int index) {
        if (positions.size() > 0) {
            return positions.get(index);
        }
        return null;
    }

    /**
     * Hides all rows by zeroing the count and forgets stored quotes, but keeps the position list
     * and the calculators, so a later refresh has no quotes to replay until new ones arrive.
     */
    public void clearPositions() {
        this.itemCount = 0;
        this.latestQuotes.clear();
        notifyDataSetChanged();
    }

    /**
     * Replays stored quotes into the calculators for the visible rows. This covers calculators
     * that updatePositionList created after their quote had already arrived, because updateQuote
     * only stores the quote when no calculator exists yet.
     */
    public synchronized void refreshPositionQuoteInfo() {
        DebugLog.getInstance().logWarning(this.getClass().getSimpleName(),
                "[refreshPositionQuoteInfo]", 3);
        for (int i = 0; i < itemCount; i++) {
            OrderParams position = positions.get(i);
            String key = position.getSymbol();
            ActionQuoteHandler quote = latestQuotes.get(key);
            // No quote has been received for this symbol yet.
            if (quote == null) continue;

            // Symbols filtered out for a zero reference price have no calculator, so there is
            // nothing to update.
            if (!quoteInfoMap.containsKey(key)) continue;

            DebugLog.getInstance().logWarning(this.getClass().getSimpleName(),
                    "[refreshPositionQuoteInfo] Set PnL for " + key,
                    3);

            QuotePriceCalculator estimatedPnL = quoteInfoMap.get(key);
            if (estimatedPnL != null) {
                try {
                    // Unlike updateQuote, each field is applied only when non-null, so a partial
                    // quote keeps the calculator's earlier values for the missing fields.
                    if (quote.getBidPremium() != null) {
                        estimatedPnL.setCurrencyCode(quote.getBidPremium());
                    }

                    if (quote.getAskPremium() != null) {
                        estimatedPnL.setExchangeCode(quote.getAskPremium());
                    }

                    // Runs after the bid and ask premiums are applied and before the last price
                    // and previous close are set.
                    estimatedPnL.calculateEstimatedValue(position);

                    if (quote.getLastPrice() != null) {
                        estimatedPnL.setLastPrice(quote.getLastPrice());
                    }

                    if (quote.getPrevClosePrice() != null) {
                        estimatedPnL.setPrevClose(quote.getPrevClosePrice());
                    }
                    // Uses the last price and previous close applied just above.
                    estimatedPnL.calculatePriceChange();
                    notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Redraws even when no symbol was updated in the loop.
        notifyDataSetChanged();
    }

    /**
     * Flattens the outer map and then each inner map in key order (both are TreeMaps) into the row
     * list. For each position it reuses the symbol's stored calculator or builds a new one from
     * the cached tick. Positions whose reference price truncates to 0 are dropped, so 0.6 is
     * dropped and -3 is kept.
     */
    public synchronized void updatePositionList(TreeMap<String, TreeMap<String, OrderParams>> latestPositions) {
        positions.clear();
        int count = 0;
        Iterator<TreeMap<String, OrderParams>> iter1 = latestPositions.values().iterator();

        while (iter1.hasNext()) {
            TreeMap<String, OrderParams> subMap = iter1.next();
            Iterator<OrderParams> iter2 = subMap.values().iterator();

            while (iter2.hasNext()) {
                OrderParams subItem = iter2.next();
                // Counts every position seen, including the dropped ones, only for the summary
                // log.
                count++;

                String key = subItem.getSymbol();
                QuotePriceCalculator calculator;
                boolean hasNullPrice = false;

                // The reuse path does not recompute the reference price or ratios for this
                // position; the stored calculator keeps what was computed when it was created.
                if (quoteInfoMap.containsKey(key)) {
                    calculator = quoteInfoMap.get(key);
                    // intValue truncates, so any reference price strictly between -1 and 1 counts
                    // as zero here.
                    if (calculator == null ||
                            calculator.getReferencePrice().intValue() == 0) {
                        hasNullPrice = true;
                    }
                } else {
                    // The tick may be absent from the cache; it is passed to the calculator as
                    // returned.
                    TradeRecord tick = DataCache.getInstance().getTickById(key);
                    calculator = new QuotePriceCalculator(activity, tick);
                    calculator.calculateReferencePrice(subItem.getAccount(),
                            subItem.getPrice(),
                            subItem.getStatus());
                    // Zero-reference calculators are not stored, so the same symbol builds a fresh
                    // calculator on the next rebuild.
                    if (calculator.getReferencePrice().intValue() == 0) {
                        hasNullPrice = true;
                    } else {
                        // Ratios are computed only once the reference price is known to be
                        // nonzero.
                        calculator.calculateChangeRatio(subItem.getTimeInForce(),
                                subItem.getNote());

                        calculator.calculateRatioPairA(subItem.getAccount(),
                                subItem.getExpiry());
                        calculator.calculateRatioPairB(subItem.getPrice(),
                                subItem.getQuantity());
                        calculator.calculateRatioPairC(subItem.getStatus(),
                                subItem.getReference());
                        // Stored only after all ratios are computed, so other methods never see a
                        // half-built calculator.
                        quoteInfoMap.put(key, calculator);
                    }
                }

                DebugLog.getInstance().logWarning(this.getClass().getSimpleName(),
                        "[updatePositionList] quoteInfoMap: " + quoteInfoMap.keySet(),
                        3);
                // Only positions with a usable reference price become rows.
                if (!hasNullPrice) {
                    positions.add(subItem);
                }
            }
        }
        // Row count reflects the filtered list, not the raw count.
        itemCount = positions.size();
        DebugLog.getInstance().logWarning(this.getClass().getSimpleName(),
                "[updatePositionList] Position Summary List Size (Filtered): " + itemCount
                        + " | (Origin): " + count, 6);

        notifyDataSetChanged();
    }

    /**
     * Stores the quote first, so it can be replayed later. It then applies bid premium, ask
     * premium, last price and previous close to the symbol's calculator without null checks, so
     * null fields are passed straight through. The list is redrawn only when the symbol already
     * has a calculator.
     */
    public synchronized void updateQuote(ActionQuoteHandler quote) {
        String key = quote.getSymbol();
        latestQuotes.put(key, quote);

        if (quoteInfoMap.containsKey(key)) {
            QuotePriceCalculator estimatedPnL = quoteInfoMap.get(key);
            if (estimatedPnL != null) {
                estimatedPnL.setCurrencyCode(quote.getBidPremium());
                estimatedPnL.setExchangeCode(quote.getAskPremium());
                estimatedPnL.setLastPrice(quote.getLastPrice());
                estimatedPnL.setPrevClose(quote.getPrevClosePrice());
                estimatedPnL.calculatePriceChange();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reports itemCount rather than positions.size(), so after clearPositions the list shows empty
     * even though positions still holds data.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Returns null when the list is empty or when the row's symbol has no stored calculator.
     */
    public QuotePriceCalculator getQuoteInfo(int position) {
        if (positions.size() > 0) {
            OrderParams positionItem = positions.get(position);
            return quoteInfoMap.get(positionItem.getSymbol());
        }
        return null;
    }

    /**
     * The row index serves as the id, so ids change whenever the list is rebuilt.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Row index 0 takes the bg_list_odd_row colour, so even indexes use the "odd" resource and odd
     * indexes the "even" one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PositionViewHolder holder = (PositionViewHolder) viewHolder;

        if (position % 2 == 0) {
            //bg_list_odd_row
            holder.rowLayout.setBackgroundColor
                    (androidx.core.content.ContextCompat.getColor(activity, R.color.bg_list_odd_row));
        } else {
            holder.rowLayout.setBackgroundColor
                    (androidx.core.content.ContextCompat.getColor(activity, R.color.bg_list_even_row));
        }

        holder.lastPriceLabel.setText(activity.getString(R.string.position_last_price));
        holder.profitLossLabel.setTextAndResize
                (activity.getString(R.string.position_profit_and_loss));

        // Position must be below itemCount, which matches positions.size() after a rebuild.
        OrderParams positionItem = positions.get(position);
        QuotePriceCalculator    quote       = quoteInfoMap.get(positionItem.getSymbol());
        // Tick may be null; the buttons record that as a boolean tag for their click handlers.
        TradeRecord tick  = DataCache.getInstance().getTickById(positionItem.getSymbol());

        String productCode = positionItem.getSymbol();
        // Buy, sell and details views each carry the symbol and the tick-exists flag as tags,
        // which their listeners read instead of row state.
        holder.buyButton.setTag(R.string.tag_id_product_search_key, productCode);
        holder.buyButton.setTag(R.string.tag_id_product_exist, tick != null);
        holder.sellButton.setTag(R.string.tag_id_product_search_key, productCode);
        holder.sellButton.setTag(R.string.tag_id_product_exist, tick != null);
        holder.detailsIcon.setTag(R.string.tag_id_product_search_key, productCode);
        holder.detailsIcon.setTag(R.string.tag_id_product_exist, tick != null);

        // New listeners are created on every bind; the row listener captures this bind's position.
        holder.itemView.setOnClickListener(new PositionRowClickListener(this, position));
        holder.buyButton.setOnClickListener(new SearchClickListener(this));
        holder.sellButton.setOnClickListener(new AddClickListener(this));
        holder.detailsIcon.setOnClickListener(new RemoveClickListener(this));

        // Any failure blanks the text instead of leaving a recycled row's old value.
        try {
            holder.productCode.setTextAndResize(positionItem.getSymbol());
        } catch (Exception ex) {
            holder.productCode.setTextAndResize("");
        }

        try {
            holder.productName.setTextAndResize(
                    SymbolNameResolver.getInstance().getNameFromItem(tick));
        } catch (Exception ex) {
            holder.productName.setTextAndResize("");
        }

        // INVISIBLE rather than GONE, so the row layout keeps the indicator's space.
        if (positionItem.isSuspended()) {
            holder.suspendedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.suspendedIndicator.setVisibility(View.INVISIBLE);
        }

        // Cover Qty
        try {
            // The cover quantity block is removed from the layout (GONE) when the position has no
            // cover quantity.
            if (positionItem.getCoverQty() != null) {
                holder.coverQtyLayout.setVisibility(View.VISIBLE);
                holder.coverQtyText.setTextAndResize(positionItem.getCoverQty());
            } else {
                holder.coverQtyLayout.setVisibility(View.GONE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // check quote exist or not
        if (null != quote) {
            // set qty (+/-)
            try {
                // Only the integer part of the reference price is used as the net quantity. If it
                // is positive, sell carries it as the copy quantity and buy is cleared. If it is
                // negative, buy carries the absolute value, so -5 becomes "5", and sell is
                // cleared. At 0 both tags keep whatever a recycled row had.
                BigDecimal netQty = quote.getReferencePrice();
                if (netQty.intValue() > 0) {
                    holder.sellButton.setTag(R.string.tag_id_copy_qty, String.valueOf(netQty.intValue()));
                    holder.buyButton.setTag(R.string.tag_id_copy_qty, null);
                } else if (netQty.intValue() < 0) {
                    holder.buyButton.setTag(R.string.tag_id_copy_qty, String.valueOf(netQty.intValue() * (-1)));
                    holder.sellButton.setTag(R.string.tag_id_copy_qty, null);
                }

                // set reference price
                BigDecimal rawChange = quote.getChangeRatio();
                String formattedChange = NumberFormatter.
                        formatPriceForDisplay(activity, tick, rawChange.toPlainString(),
                                true, true, true);
                holder.productQtyAndPrice.setTextAndResize
                        (String.format("%s@%s", netQty.intValue(), formattedChange));
            } catch (Exception ex) {
                ex.printStackTrace();
                // -1 is opaque white as an ARGB colour int; the failure path resets colours and
                // blanks the text.
                holder.productCode.setTextColor(-1);
                holder.productQtyAndPrice.setTextColor(-1);
                holder.productQtyAndPrice.setTextAndResize("");
            }

            // Suspended positions get dashes and grey styling for change and P&L; the nominal
            // price view is not touched in that case.
            if (!positionItem.isSuspended()) {
                // get nominal price
                try {
                    BigDecimal lastPrice = quote.getLastPrice();
                    String formattedPrice = NumberFormatter.formatPriceForDisplay(
                            activity, tick, lastPrice.toPlainString(),
                            false, true, true);
                    holder.nominalPrice.setText(formattedPrice);
                } catch (Exception ex) {
                    holder.nominalPrice.setText("-");
                }

                // get price change
                try {
                    BigDecimal chg  = quote.getPriceChange();
                    String formattedChange = NumberFormatter.
                            formatPriceForDisplay(activity, tick, chg.toPlainString(),
                                    false, true, true);
                    holder.chgText.setTextAndResize(formattedChange);

                    BigDecimal chgRate = quote.getPriceChangeRate();
                    // A "+" is prefixed only for a strictly positive rate; the formatted rate then
                    // gets a trailing "%", so 1.234 becomes "+" followed by the 2-digit formatting
                    // and "%".
                    changeText.setLength(0);
                    if (chgRate.floatValue() > 0) {
                        changeText.append("+");
                    }
                    changeText.append(NumberFormatter.formatWithDigitsAlt(chgRate, 2, false));
                    holder.pctChgText.setTextAndResize(
                            String.format("%s%%", changeText.toString()));
                    // The sign of the rate picks the arrow direction and the background: above
                    // zero gives direction 0 and green, below zero gives direction 1 and red, and
                    // exactly zero hides the arrow on grey.
                    if (chgRate.floatValue() > 0) {
                        holder.arrow.setDirection((byte) 0);
                        holder.arrow.setVisibility(View.VISIBLE);
                        holder.chgLayout.setBackgroundResource(R.drawable.bg_chg_green);
                    } else if (chgRate.floatValue() < 0) {
                        holder.arrow.setDirection((byte) 1);
                        holder.arrow.setVisibility(View.VISIBLE);
                        holder.chgLayout.setBackgroundResource(R.drawable.bg_chg_red);
                    } else {
                        holder.arrow.setVisibility(View.INVISIBLE);
                        holder.chgLayout.setBackgroundResource(R.drawable.bg_chg_grey);
                    }
                } catch (Exception ex) {
                    // Any failure in the change block, such as a null rate, resets the nominal
                    // price, change and percentage to neutral values.
                    holder.nominalPrice.setText("-");
                    holder.chgText.setTextAndResize("0");
                    holder.pctChgText.setTextAndResize(
                            String.format("%s%%",
                                    NumberFormatter.formatWithDigitsAlt(BigDecimal.ZERO, 2, false)));
                    holder.arrow.setVisibility(View.INVISIBLE);
                    holder.chgLayout.setBackgroundResource(R.drawable.bg_chg_grey);
                }

                // get profit & loss (P&L)
                try {
                    // compareTo ignores scale, so a P&L of 0.000 is treated as zero and drawn
                    // white.
                    BigDecimal rawPnl = quote.getEstimatedValue();
                    String formattedValue = NumberFormatter.formatWithDigits(rawPnl, 3, true);
                    holder.profitLoss.setTextAndResize(formattedValue);
                    if (rawPnl.compareTo(BigDecimal.ZERO) > 0) {
                        holder.profitLossLabel.setTextColor
                                (androidx.core.content.ContextCompat.getColor(activity, R.color.profit));
                        holder.profitLoss.setTextColor
                                (androidx.core.content.ContextCompat.getColor(activity, R.color.profit));
                    } else if (rawPnl.compareTo(BigDecimal.ZERO) < 0) {
                        holder.profitLossLabel.setTextColor
                                (androidx.core.content.ContextCompat.getColor(activity, R.color.loss));
                        holder.profitLoss.setTextColor
                                (androidx.core.content.ContextCompat.getColor(activity, R.color.loss));
                    } else {
                        holder.profitLossLabel.setTextColor(-1);
                        holder.profitLoss.setTextColor(-1);
                    }
                } catch (Exception ex) {
                    holder.profitLoss.setTextAndResize("-");
                    holder.profitLossLabel.setTextColor(-1);
                    holder.profitLoss.setTextColor(-1);
                }
            } else {
                holder.chgText.setTextAndResize("-");
                holder.pctChgText.setTextAndResize("-");
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.chgLayout.setBackgroundResource(R.drawable.bg_chg_grey);
                holder.profitLoss.setTextAndResize("-");
                holder.profitLossLabel.setTextColor(-1);
                holder.profitLoss.setTextColor(-1);
            }
        }
    }

    /**
     * Inflates one row and looks up every child view once, so binding never calls findViewById.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View positionRowView = inflater.inflate(R.layout.layout_row_position, parent, false);

        PositionViewHolder viewHolder = new PositionViewHolder(positionRowView);
        viewHolder.rowLayout = (RelativeLayout) positionRowView.findViewById(R.id.layout_row);
        viewHolder.productCode = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_product_code);
        viewHolder.productName = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_product_name);
        viewHolder.productQtyAndPrice = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_product_qty_and_price);
        viewHolder.lastPriceLabel = (TextView) positionRowView.findViewById(R.id.tv_label_nominal_price);
        viewHolder.nominalPrice = (TextView) positionRowView.findViewById(R.id.tv_nominal_price);
        viewHolder.profitLossLabel = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_label_profit_and_loss);
        viewHolder.profitLoss = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_profit_and_loss);
        viewHolder.buyButton = (Button) positionRowView.findViewById(R.id.btn_buy);
        viewHolder.sellButton = (Button) positionRowView.findViewById(R.id.btn_sell);
        viewHolder.chgLayout = (RelativeLayout) positionRowView.findViewById(R.id.layout_chg);
        viewHolder.chgText = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_chg);
        viewHolder.pctChgText = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_pct_chg);
        viewHolder.suspendedIndicator = (ImageView) positionRowView.findViewById(R.id.iv_indicator_suspended_contract);
        viewHolder.coverQtyText = (AutoResizeTextView) positionRowView.findViewById(R.id.tv_cover_qty);
        viewHolder.coverQtyLayout = (LinearLayout) positionRowView.findViewById(R.id.layout_cover_qty);
        viewHolder.detailsIcon = (ImageView) positionRowView.findViewById(R.id.iv_position_details);

        // 10 dp is converted to pixels and truncated, so at density 2.0 the arrow is 20 by 20
        // pixels.
        int triangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, displayMetrics);
        int triangleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, displayMetrics);
        viewHolder.arrow = (TriangleView) positionRowView.findViewById(R.id.v_arrow);
        viewHolder.arrow.setSize(triangleWidth, triangleHeight);
        viewHolder.arrow.setColor(-1);

        // The row view also carries its holder as a tag.
        positionRowView.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Plain field holder filled only in onCreateViewHolder; onBindViewHolder assumes every field
     * has been set.
     */
    static class PositionViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowLayout;
        AutoResizeTextView productCode;
        AutoResizeTextView productName;
        AutoResizeTextView productQtyAndPrice;
        TextView lastPriceLabel;
        TextView nominalPrice;
        AutoResizeTextView profitLossLabel;
        AutoResizeTextView profitLoss;
        Button buyButton;
        Button sellButton;
        RelativeLayout chgLayout;
        AutoResizeTextView chgText;
        AutoResizeTextView pctChgText;
        TriangleView    arrow;
        ImageView suspendedIndicator;
        AutoResizeTextView coverQtyText;
        LinearLayout coverQtyLayout;
        ImageView detailsIcon;

        PositionViewHolder(View itemView) {
            super(itemView);
        }
    }
}

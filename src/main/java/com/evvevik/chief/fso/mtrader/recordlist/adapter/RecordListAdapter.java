/*
 * Feeds one RecyclerView with two kinds of row: margin values first, then positions, each taken
 * from its own list with the row index shifted by the margin count. The margin and position
 * setters replace their list wholesale and redraw every row. Quote pushes only add or overwrite a
 * last price per symbol, in a map the position rows look up when bound, so a price may arrive
 * before or after its position. Account type and products are only stored here.
 */
package com.evvevik.chief.fso.mtrader.recordlist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.market.feed.xml.MarginAccountHandler;
import app.feed.update.ActionQuoteHandler;
import app.margin.OrderParams;
import app.portfolio.xmlparse.MarginInfoParser;
import app.trade.protocol.code.ProductAccountType;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Portfolio list of the account info screen: one row per margin value (currency and client
 * margin) of the chosen account type, then one row per position (symbol and quantity, with the
 * last price of the latest quote push for that symbol).
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.RowHolder> {

    private final Activity activity;
    private ProductAccountType accountType = null;
    private MarginAccountHandler products = null;
    /**
     * Rows 0 to size-1. The elements are copied into this list, so later changes to the caller's
     * list do not reach the adapter until the next call.
     */
    private final ArrayList<MarginInfoParser> marginValues = new ArrayList<>();
    /**
     * Flattened from the grouped map, group by group, in TreeMap key order at both levels. These
     * rows follow right after the margin rows.
     */
    private final ArrayList<OrderParams> positions = new ArrayList<>();
    /**
     * Symbol to the last price of its newest push; a later push for the same symbol replaces the
     * earlier price.
     */
    private final TreeMap<String, String> lastPrices = new TreeMap<>();

    public RecordListAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Clears the position rows; the margin rows stay until the next margin values. */
    public void clear() {
        positions.clear();
        // Dropping the prices as well means a position set afterwards shows only its net until its
        // symbol is pushed again.
        lastPrices.clear();
        notifyDataSetChanged();
    }

    public void setAccountType(ProductAccountType accountType) {
        this.accountType = accountType;
    }

    public void setProducts(MarginAccountHandler products) {
        this.products = products;
    }

    public void setMarginValues(ArrayList<MarginInfoParser> values) {
        // The list is cleared before copying, so a null argument empties the margin rows instead
        // of keeping the old ones.
        marginValues.clear();
        if (values != null) {
            marginValues.addAll(values);
        }
        notifyDataSetChanged();
    }

    public void setMarginPositions(TreeMap<String, TreeMap<String, OrderParams>> positionMap) {
        positions.clear();
        if (positionMap != null) {
            // Only the inner values are kept. Entries under different group keys each get their
            // own row, even when they are equal.
            for (Map.Entry<String, TreeMap<String, OrderParams>> group : positionMap.entrySet()) {
                positions.addAll(group.getValue().values());
            }
        }
        notifyDataSetChanged();
    }

    public void setResponse(ActionQuoteHandler response) {
        // A push without a symbol is ignored with no redraw. A null last price is still stored,
        // and the row then shows the bare net.
        if (response != null && response.getSymbol() != null) {
            lastPrices.put(response.getSymbol(), response.getLastPrice());
            notifyDataSetChanged();
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.layout_row_cash_detail, parent, false);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        String label;
        String value;
        // Index split: with 2 margin values and 3 positions, getItemCount is 5, rows 0 and 1 are
        // margin rows, and row 4 binds positions.get(2).
        if (position < marginValues.size()) {
            MarginInfoParser margin = marginValues.get(position);
            label = margin.getCurrency();
            value = margin.getClientMargin();
        } else {
            OrderParams item = positions.get(position - marginValues.size());
            label = item.getSymbol();
            String last = lastPrices.get(item.getSymbol());
            String net = netPosition(item);
            // Example: net "3" and last "25010" give "3 @ 25010". Before any push for that symbol,
            // only "3" is shown.
            value = (last == null) ? net : net + " @ " + last;
        }
        // Null becomes an empty string, so every bind writes text into the recycled row.
        holder.label.setTextAndResize(label == null ? "" : label);
        holder.value.setTextAndResize(value == null ? "" : value);
        // The stripe follows the overall position, not the row kind, so margin and position rows
        // share one alternating pattern.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
                position % 2 == 0 ? R.color.bg_list_even_row : R.color.bg_list_odd_row));
    }

    /** The net position: previous net plus today's long less today's short. */
    private static String netPosition(OrderParams item) {
        // BigDecimal keeps the sum exact. stripTrailingZeros with toPlainString turns "2.50" + "1"
        // - "0.5" into "3", and avoids scientific notation. A null or non-numeric part throws, and
        // the row then shows an empty value.
        try {
            return new BigDecimal(item.getAccount()).add(new BigDecimal(item.getPrice())).subtract(new BigDecimal(item.getStatus()))
                    .stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return marginValues.size() + positions.size();
    }

    /**
     * Looks up both text views once per inflated row, so binding does not search the view tree
     * each time.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final AutoResizeTextView label;
        final AutoResizeTextView value;

        RowHolder(View row) {
            super(row);
            label = (AutoResizeTextView) row.findViewById(R.id.tv_field_label);
            value = (AutoResizeTextView) row.findViewById(R.id.tv_field_value);
        }
    }
}

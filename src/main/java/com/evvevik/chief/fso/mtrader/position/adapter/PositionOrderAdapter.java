/*
 * Lists the individual open orders for one product, showing order number, signed quantity at the
 * open price, trade date, trade number, a yes/no flag, an estimated P&L and the cover quantity.
 * setProductCode loads the orders and the cached tick for a code, and setQuote supplies the quote
 * that enables the P&L column. getView reuses row views through a holder kept in the view tag.
 * Cover-call controls show only for items whose buy/sell value is "2" when three flag characters
 * of the tick are all '1'. Clicks on them are passed to OnCoverCallListener.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.api.response.ExchangeCache2;
import app.feed.update.ActionQuoteHandler;
import app.margin.PositionItem;
import app.margin.TradeRecord;
import app.market.cache.DataCache;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PositionOrderAdapter extends BaseAdapter {

    private BaseActivity           activity            = null;
    private String                  productCode;
    /**
     * Set by setProductCode; it is used for price formatting, the P&L calculation and the
     * cover-call flags, and is null before the first call.
     */
    private TradeRecord tick;
    /**
     * While null, every row shows "-" for P&L.
     */
    private ActionQuoteHandler quote               = null;

    /**
     * Holds the caller's list itself; setOrders replaces the reference rather than copying the
     * contents.
     */
    private ArrayList<PositionItem> orders = new ArrayList<PositionItem>();
    private OnCoverCallListener     coverCallListener;

    /**
     * Receives the row's item when its cover-call button is clicked.
     */
    public interface OnCoverCallListener {
        void onCoverCallRequested(PositionItem positionItem);
    }

    public PositionOrderAdapter(BaseActivity activity, OnCoverCallListener coverCallListener) {
        this.activity = activity;
        this.coverCallListener = coverCallListener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; row data is read only inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder = null;

        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            holder = new OrderViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_row_position_order, parent, false);

            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_row);
            holder.orderNo = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_no);
            holder.productQtyAndPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_product_qty_and_price);
            holder.tradeDate = (AutoResizeTextView) convertView.findViewById(R.id.tv_trade_date);
            holder.tradeNo = (AutoResizeTextView) convertView.findViewById(R.id.tv_trade_no);
            holder.fifo = (AutoResizeTextView) convertView.findViewById(R.id.tv_fifo);
            holder.pnl = (AutoResizeTextView) convertView.findViewById(R.id.tv_pnl);
            holder.pnlLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_pnl);
            holder.coverQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_cover_qty);
            holder.coverCallButton = (Button) convertView.findViewById(R.id.btn_cover_call_request);
            holder.coverCallLayout = (LinearLayout) convertView.findViewById(R.id.ll_cover_call);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // Row index 0 gets the "odd" dialog colour, so the colour names are offset from the
        // indexes by one.
        if (position % 2 == 0) {
            holder.rowLayout.setBackgroundColor
                    (androidx.core.content.ContextCompat.
                            getColor(activity, R.color.bg_list_odd_row_dialog));
        } else {
            holder.rowLayout.setBackgroundColor
                    (androidx.core.content.ContextCompat.
                            getColor(activity, R.color.bg_list_even_row_dialog));
        }

        final PositionItem item = this.orders.get(position);
        holder.orderNo.setTextAndResize(item.getOrderNo());
        // Buy/sell "1" shows the open quantity as stored; any other value negates it through
        // parseInt, so "3" becomes "-3@price". A non-integer quantity makes parseInt throw.
        if (item.getBuySell().equals("1")) {
            String formattedPrice = NumberFormatter.
                    formatPriceForDisplay(activity, tick, item.getOpenPrice(), true, true, true);
            holder.productQtyAndPrice.setTextAndResize
                    (String.format("%s@%s", item.getOpenQty(), formattedPrice));
        } else {
            String formattedPrice = NumberFormatter.
                    formatPriceForDisplay(activity, tick, item.getOpenPrice(), true, true, true);
            holder.productQtyAndPrice.setTextAndResize
                    (String.format("%s@%s", Integer.parseInt(item.getOpenQty()) * (-1), formattedPrice));
        }

        String unformattedDate = item.getTradeDate();
        // Reformats an 8-digit year-month-day string into the dashed year-month-day form.
        holder.tradeDate.setTextAndResize(ServerClock.getInstance().
                convertDateFormat(unformattedDate, "yyyyMMdd", "yyyy-MM-dd"));

        holder.tradeNo.setTextAndResize(item.getTradeNo());
        // Cover price "1" shows yes, any other non-null value shows no, and null leaves the field
        // blank.
        holder.fifo.setTextAndResize
                ((item.getCoverPrice() == null) ? "" :
                        ((item.getCoverPrice().equals("1")) ? activity.getString(R.string.display_yes) :
                                activity.getString(R.string.display_no)));

        if (quote != null) {
            BigDecimal pnl = BigDecimal.ZERO;
            // Without an open price or quantity the P&L stays zero and is drawn in the neutral
            // colour.
            if ((item.getOpenPrice() != null) && (item.getOpenQty() != null)) {
                BigDecimal amt = new BigDecimal(item.getOpenQty());
                int buy_sell;
                if (item.getBuySell().equals("1")) {
                    buy_sell = 1;
                } else {
                    buy_sell = -1;
                }
                // The quantity is signed, positive for "1" and negative otherwise, before it is
                // passed into the calculation.
                amt = amt.multiply(new BigDecimal(buy_sell));

                BigDecimal chg_ratio =
                        androidx.core.app.c_2.a(activity, amt, quote.getBidPremium(), quote.getAskPremium(), tick);
                // The formatted open price is parsed back with new BigDecimal, so formatValue must
                // return a plain numeric string here.
                String fPrice = NumberFormatter.formatValue(activity, tick, item.getOpenPrice(), false);

                // P&L is the value returned above minus the open price, times the symbol P&L
                // factor, then signed by side. For example, 105 minus 100 times 10 gives 50, which
                // becomes -50 for a side other than "1".
                pnl = (chg_ratio.subtract(new BigDecimal(fPrice))).
                        multiply(new BigDecimal(item.getSymbolPL()));

                if (item.getBuySell().equals("1")) {
                    buy_sell = 1;
                } else {
                    buy_sell = -1;
                }
                pnl = pnl.multiply(new BigDecimal(buy_sell));
            }
            holder.pnl.setTextAndResize(NumberFormatter.formatWithDigits(pnl, 3, true));
            // Sign picks profit, loss or white (-1) for both the value and its label.
            if (pnl.compareTo(BigDecimal.ZERO) > 0) {
                holder.pnlLabel.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.profit));
                holder.pnl.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.profit));
            } else if (pnl.compareTo(BigDecimal.ZERO) < 0) {
                holder.pnlLabel.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.loss));
                holder.pnl.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.loss));
            } else {
                holder.pnlLabel.setTextColor(-1);
                holder.pnl.setTextColor(-1);
            }
        } else {
            holder.pnl.setTextAndResize("-");
        }

        holder.pnl.setHasTransientState(true);
        holder.coverQty.setTextAndResize((item.getCoverQty() == null)?"0":item.getCoverQty());

        // The layout and the button use the same condition, so both show only together.
        if ((isCoverCallAllowed()) && (item.getBuySell().equals("2"))) {
            holder.coverCallLayout.setVisibility(View.VISIBLE);
        } else {
            holder.coverCallLayout.setVisibility(View.GONE);
        }

        if ((!isCoverCallAllowed()) || (!item.getBuySell().equals("2"))) {
            holder.coverCallButton.setVisibility(View.GONE);
        } else {
            holder.coverCallButton.setVisibility(View.VISIBLE);
        }

        // A new listener is installed on every bind and captures this row's item.
        holder.coverCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverCallListener.onCoverCallRequested(item);
            }
        });

        return convertView;
    }

    /**
     * Swaps in the given list and redraws; later changes to that list by the caller show up here
     * too.
     */
    public synchronized void setOrders(ArrayList<PositionItem> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Loads the product's series through setOrders and then looks up the tick; every later getView
     * uses that tick.
     */
    public synchronized void setProductCode(String productCode) {
        this.productCode = productCode;
        setOrders(ExchangeCache2.getInstance().getSeries(this.productCode));
        tick = DataCache.getInstance().getTickById(this.productCode);
    }

    /**
     * Checks characters 0, 2 and 3 of the tick's flags and returns true only when all three are
     * '1'. A null tick or a flag string that is too short makes that check print its exception and
     * count as false.
     */
    private Boolean isCoverCallAllowed() {
        boolean coverCallSutitable = false;

        boolean tse_flag = false;
        try {
            tse_flag = ('1' == tick.getFlags().charAt(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean is_hsce = false;
        try {
            is_hsce = ('1' == tick.getFlags().charAt(3));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean is_shehk = false;
        try {
                is_shehk = (tick.getFlags().charAt(2) == '1');
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        if ((tse_flag) && (is_hsce) && (is_shehk)) {
            coverCallSutitable = true;
        }
        return coverCallSutitable;
    }

    /**
     * Fields are filled once when a row is inflated and then reused on every later bind of that
     * row.
     */
    private static class OrderViewHolder {
        private RelativeLayout rowLayout;
        private LinearLayout coverCallLayout;
        private AutoResizeTextView orderNo ;
        private AutoResizeTextView productQtyAndPrice ;
        private AutoResizeTextView tradeDate ;
        private AutoResizeTextView tradeNo ;
        private AutoResizeTextView fifo ;
        private AutoResizeTextView pnl ;
        private AutoResizeTextView pnlLabel ;
        private AutoResizeTextView coverQty;
        private Button coverCallButton;
    }

    /**
     * Replaces the quote and redraws; passing null switches every row's P&L back to "-".
     */
    public void setQuote(ActionQuoteHandler quote) {
        this.quote = quote;
        notifyDataSetChanged();
    }

}

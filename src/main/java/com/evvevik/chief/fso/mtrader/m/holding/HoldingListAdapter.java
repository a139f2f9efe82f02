/*
 * Binds a list of Holding records to rows of a ListView, one row per record, showing a symbol and
 * four share counts. setItems stores the caller's list by reference and asks the list to redraw.
 * getCount and getView then read that same list, so the list must stay unchanged while it is
 * shown. Rows are inflated once, and their text views are cached in a ViewHolder stored as the
 * row's tag, so recycled rows skip the view lookups.
 */
package com.evvevik.chief.fso.mtrader.m.holding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.margin.Holding;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HoldingListAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    /**
     * Starts as an empty list so getCount returns 0 before setItems is called; setItems may also
     * store null, which getCount treats as empty.
     */
    private List<Holding> items = null;


    public HoldingListAdapter(BaseActivity activity){
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy; notifyDataSetChanged makes the ListView call
     * getCount and getView again.
     */
    public void setItems(List<Holding> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View rowView = convertView;

        // A null convertView means there is no recycled row, so the row is inflated and its views
        // are looked up once; otherwise the cached holder is read back from the tag.
        if (rowView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_row_stock_holding, parent, false);

            holder.rowLayout = (LinearLayout)rowView.findViewById(R.id.layout_row);
            holder.symbolView = (AutoResizeTextView)rowView.findViewById(R.id.tv_symbol);
            holder.holdShareView = (AutoResizeTextView)rowView.findViewById(R.id.tv_hold_share);
            holder.ledgerShareView = (AutoResizeTextView)rowView.findViewById(R.id.tv_ledger_share);
            holder.onHandShareView = (AutoResizeTextView)rowView.findViewById(R.id.tv_on_hand_share);
            holder.coverShareView = (AutoResizeTextView)rowView.findViewById(R.id.tv_cover_share);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        // Alternates row colours by index: positions 0, 2 and 4 take bg_list_odd_row_dialog, and
        // 1, 3 and 5 take bg_list_even_row_dialog. The colour is set on every call because a
        // recycled row keeps the colour its last position gave it.
        if (position % 2 == 0) {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_list_odd_row_dialog));
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_list_even_row_dialog));
        }

        Holding item = this.items.get(position);
        // A null entry leaves the row's texts as they were, which for a recycled row means the
        // data of an earlier position.
        if (item != null) {
            // Joins market and stock code with a space and trims the result: market "HK" and stock
            // "00005" give "HK 00005", and an empty stock code gives "HK" without the trailing
            // space.
            String ric = String.format("%s %s", item.getMarketCode(), item.getStockCode()).trim();
            holder.symbolView.setTextAndResize(ric);
            // A null share field is shown as "0", never left blank.
            holder.holdShareView.setTextAndResize(item.getHoldShare() !=null? item.getHoldShare(): "0");
            holder.ledgerShareView.setTextAndResize(item.getLedgerShare()!=null? item.getLedgerShare() :"0");
            holder.onHandShareView.setTextAndResize(item.getOnHandShare()!=null? item.getOnHandShare() :"0");
            holder.coverShareView.setTextAndResize(item.getCoverShare()!=null? item.getCoverShare() :"0");
        }

        return rowView;
    }

    private static class ViewHolder {
        private LinearLayout rowLayout;
        private AutoResizeTextView symbolView;
        private AutoResizeTextView holdShareView;
        private AutoResizeTextView ledgerShareView;
        private AutoResizeTextView onHandShareView;
        private AutoResizeTextView coverShareView;
    }
}

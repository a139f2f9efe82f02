/*
 * Shows a sorted list of Holding records in a ListView backed by a HoldingListAdapter. The adapter
 * is made in the constructor, so showRecords can fill it before or after the view exists.
 * onCreateView attaches the adapter and an empty-state TextView, and showRecords sorts the records
 * and hands them to the adapter.
 */
package com.evvevik.chief.fso.mtrader.m.records;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.margin.Holding;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.order.OrderListSorter;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.m.holding.HoldingListAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.List;

public class RecordListFragment extends BaseFragment {

    private ListView recordList = null;
    private TextView emptyView= null;
    private HoldingListAdapter adapter = null;

    public RecordListFragment(BaseActivity activity) {
        this.adapter = new HoldingListAdapter(activity);
    }

    @Override
    public void refreshLanguage() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View contentView = inflater.inflate(R.layout.fragment_record_list, container, false);

        this.recordList = (ListView)contentView.findViewById(R.id.lv_records);
        this.recordList.setAdapter(this.adapter);
        // No dividers are drawn; HoldingListAdapter separates rows by alternating background
        // colours instead.
        this.recordList.setDivider(null);
        this.recordList.setDividerHeight(0);

        this.emptyView = (TextView)contentView.findViewById(R.id.tv_empty_list_msg);
        // Blank at first so no empty-list message shows before data arrives; showRecords sets the
        // real text.
        this.emptyView.setText("");
        this.recordList.setEmptyView(emptyView);

        return contentView;
    }

    public void showRecords(List<Holding> records) {

        // If emptyView or activity is still null because onCreateView or onAttach has not run, the
        // exception is swallowed and the records are still sorted and passed on.
        try {
            this.emptyView.setText(this.activity.getString(R.string.empty_list_msg));
        } catch(Exception ex){

        }

        // The sorted list replaces the adapter's list by reference, so it must not be changed
        // afterwards while shown.
        List<Holding> sortedList = OrderListSorter.instance.sort(true, records);
        this.adapter.setItems(sortedList);
    }

}

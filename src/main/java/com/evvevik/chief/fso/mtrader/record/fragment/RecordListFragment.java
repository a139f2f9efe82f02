/*
 * Shows order records in a divider-free list backed by an order history adapter and forwards row
 * clicks to the hosting activity. The host must implement AdapterView.OnItemClickListener, which
 * onAttach checks, and it supplies data through showRecords, which clears the adapter before
 * loading a non-empty list. The empty view starts with no text and gets the empty-list message
 * only once records have been requested, so nothing is shown before the first load.
 */
package com.evvevik.chief.fso.mtrader.record.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ClassInfoFormatter;
import app.margin.OrderDetail;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.record.adapter.OrderHistoryAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class RecordListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView recordList = null;
	private OrderHistoryAdapter adapter = null;
	
	private AdapterView.OnItemClickListener itemClickListener = null;
	
	private TextView emptyMessageView = null;
	
	public RecordListFragment() {
		super();
	}
	
	/**
	 * Creates the adapter up front; the no-argument path leaves it null until onAttach builds one.
	 */
	public RecordListFragment(BaseActivity activity) {
		super();
		
		this.adapter = new OrderHistoryAdapter(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the host in the activity field inherited from BaseFragment, which is used below
		// to build the adapter and later to read strings.
		this.activity = (BaseActivity)activity;
		if (this.adapter == null) {
			this.adapter = new OrderHistoryAdapter(this.activity);
		}
		
		// Make sure that container activity implement the callback interface
		if (activity instanceof AdapterView.OnItemClickListener) {
			
			this.itemClickListener = (AdapterView.OnItemClickListener)activity;
		} else {
			// A host that cannot take item clicks fails at attach time instead of on the first
			// tap.
			throw new ClassCastException(ClassInfoFormatter.buildMessage(activity, new StringBuilder(),
					" must implement OnItemClickListener"));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Each click is passed straight through to the host with its original arguments.
		this.itemClickListener.onItemClick(parent, view, position, id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_record_list, container, false);
		
		this.recordList = (ListView)view.findViewById(R.id.lv_records);
		this.recordList.setOnItemClickListener(this);
		this.recordList.setAdapter(this.adapter);
		// Together with the null divider, this removes the separators between rows.
		this.recordList.setDivider(null);
		this.recordList.setDividerHeight(0);
		
		this.emptyMessageView = (TextView)view.findViewById(R.id.tv_empty_list_msg);
		// Blank until showRecords runs, so the empty view does not announce an empty list before
		// any data arrives.
		this.emptyMessageView.setText("");
		this.recordList.setEmptyView(this.emptyMessageView);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void showRecords(ArrayList<OrderDetail> orders) {
		
		// Errors here are ignored, for example when the view has not been created yet, so the
		// adapter update below still runs.
		try {
			this.emptyMessageView.setText(this.activity.getString(R.string.empty_list_msg));
		} catch (Exception e) {
			
		}
		
		// Clearing first means a null or empty argument leaves zero rows and the empty-list
		// message visible.
		this.adapter.clear();
		
		if (orders != null && orders.size() > 0) {
			adapter.setOrders(orders);
		}
	}

	@Override
	public void refreshLanguage() {
		
	}
}

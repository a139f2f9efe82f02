/*
 * Shows cash balances for a set of currencies through CashBalanceAdapter and passes row taps to
 * the host activity. onAttach keeps the activity and requires it to implement OnItemClickListener.
 * onCreateView binds the list, its click handler and an empty-view message. updateRecords then
 * resets the adapter and loads the given currencies for one account type. The empty message starts
 * blank and is only filled by updateRecords, so an empty list shows no text before the first
 * update.
 */
package com.evvevik.chief.fso.mtrader.cash.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.protocol.code.ProductAccountType;

import com.evvevik.chief.fso.mtrader.cash.adapter.CashBalanceAdapter;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class CashRecordListFragment extends BaseFragment implements
		OnItemClickListener {
	private ListView listView = null;
	private CashBalanceAdapter adapter = null;

	private OnItemClickListener itemClickListener = null;
	private TextView emptyView = null;

	/**
	 * The adapter exists from construction, so getAdapter works before the view is created.
	 */
	public CashRecordListFragment(BaseActivity activity) {
		adapter = new CashBalanceAdapter(activity);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}


	public CashBalanceAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
		// A host that does not implement OnItemClickListener fails here at attach time rather than
		// on the first tap.
		if (!(activity instanceof OnItemClickListener)) {
			throw new ClassCastException(activity
					+ " must implement OnItemClickListener");
		}
		itemClickListener = (OnItemClickListener) activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Forwards the tap unchanged, with the same list, view, position and id.
		itemClickListener.onItemClick(parent, view, position, id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.fragment_record_list,
				container, false);

		// 1) Listview for balance list

		listView = (ListView) baseView.findViewById(R.id.lv_records);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		// 1)a) Empty view of list
		emptyView = (TextView) baseView.findViewById(R.id.tv_empty_list_msg);
		// Left blank so no message shows before data is first requested.
		emptyView.setText("");
		listView.setEmptyView(emptyView);
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	public void updateRecords(ArrayList<String> currencies, ProductAccountType accountType) {

		// The try swallows any failure here, such as emptyView still being null when this runs
		// before onCreateView.
		try {
			emptyView.setText(activity.getString(R.string.empty_list_msg));
		} catch (Exception e) {
		}

		// Clear runs before the size check, so a null or empty currency list only clears the
		// adapter and sets no new currencies.
		adapter.clear();

		if (currencies != null && currencies.size() > 0) {
			adapter.setCurrencies(currencies , accountType);
		}
	}

	@Override
	public void refreshLanguage() {

	}
}

/*
 * Shows a list of CashVoucher records through a CashVoucherAdapter and passes each row tap to the
 * host activity. onAttach rejects any host that does not implement OnItemClickListener. The
 * empty-list text starts blank and is set to the real message only when showRecords first runs, so
 * no empty notice shows before data is loaded.
 */
package com.evvevik.chief.fso.mtrader.cash.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.margin.CashVoucher;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.cash.adapter2.CashVoucherAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class RecordListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private ListView listView = null;
	private CashVoucherAdapter adapter = null;
	
	private AdapterView.OnItemClickListener itemClickListener = null;
	
	private TextView emptyMessageView = null;
	
	/**
	 * The adapter is created here, before any view exists, so the same instance is bound again
	 * each time onCreateView runs.
	 */
	public RecordListFragment(BaseActivity baseActivity) {
		adapter = new CashVoucherAdapter(baseActivity);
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
	public void onAttach(Activity parentActivity) {
		super.onAttach(parentActivity);
		activity = (BaseActivity) parentActivity;
		// Checked at attach time so that onItemClick can forward taps without a null or type
		// check.
		if (!(parentActivity instanceof AdapterView.OnItemClickListener)) {
			throw new ClassCastException(parentActivity + " must implement OnItemClickListener");
		}
		itemClickListener = (AdapterView.OnItemClickListener) parentActivity;
	}
	
	@Override
	public void refreshLanguage() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// All row taps go to the host activity; this fragment does not handle them itself.
		itemClickListener.onItemClick(parent, v, pos, id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View v = inflater.inflate(R.layout.fragment_record_list, container, false);
		
		// initialize list view
		listView = (ListView) v.findViewById(R.id.lv_records);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		// initialize text view
		emptyMessageView = (TextView) v.findViewById(R.id.tv_empty_list_msg);
		// Kept blank until showRecords sets the message, so the empty view is invisible while
		// loading.
		emptyMessageView.setText(""); // initial value set to empty
		listView.setEmptyView(emptyMessageView);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}
	
	public void showRecords(ArrayList<CashVoucher> records) {
		// Any failure is ignored here, for example before onCreateView has set emptyMessageView;
		// the adapter is still updated.
		try {
			emptyMessageView.setText(activity.getString(R.string.empty_list_msg));	
		} catch (Exception e) {}
		// The adapter is always cleared first, so an empty list leaves no rows and the empty
		// message shows. records must not be null.
		adapter.clear();
		if (records.size() > 0) {
			adapter.setRecords(records);
		}
	}

}

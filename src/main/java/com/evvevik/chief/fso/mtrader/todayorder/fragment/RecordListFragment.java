/*
 * A fragment that lists order records through a TodayOrderAdapter in a divider-free ListView. The
 * host activity must implement OnItemClickListener, and every row tap is forwarded to it.
 * showRecords fills in the empty-list message, clears the adapter, then loads the records when
 * there are any.
 */
package com.evvevik.chief.fso.mtrader.todayorder.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import app.margin.OrderRecord;

import app.util.ClassInfoFormatter;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.todayorder.TodayOrderAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class RecordListFragment extends BaseFragment implements OnItemClickListener {

	private ListView listView = null;
	private TodayOrderAdapter adapter = null;
	private OnItemClickListener itemClickListener = null;
	private TextView emptyMessageView = null;

	/**
	 * Builds the adapter from the given activity. The no-argument constructor leaves the adapter
	 * null, and onAttach builds it.
	 */
	public RecordListFragment(BaseActivity activity) {
		adapter = new TodayOrderAdapter(activity);

	}

	public RecordListFragment() {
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

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a BaseActivity.
		this.activity = (BaseActivity) activity;
		if (adapter == null) {
			adapter = new TodayOrderAdapter(this.activity);
		}
		// The adapter is built before this check, so a host without OnItemClickListener still gets
		// an adapter and then fails here.
		if (!(activity instanceof OnItemClickListener)) {
			throw new ClassCastException(ClassInfoFormatter.format(activity, new StringBuilder(),
					" must implement OnItemClickListener"));
		}
		itemClickListener = (OnItemClickListener) activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// onAttach guarantees the listener is set before any tap can arrive.
		itemClickListener.onItemClick(parent, view, position, id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragLayout = inflater.inflate(R.layout.fragment_record_list, container, false);

		listView = (ListView) fragLayout.findViewById(R.id.lv_records);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
        // Removing the dividers leaves the adapter's alternating row colours as the only
        // separation between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);

		emptyMessageView = (TextView) fragLayout.findViewById(R.id.tv_empty_list_msg);
		// The message starts blank, so nothing reads as empty until showRecords sets the text.
		emptyMessageView.setText("");
		listView.setEmptyView(emptyMessageView);
		return fragLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void refreshLanguage() {

	}

	public void showRecords(ArrayList<OrderRecord> records) {
		try {
			// If this runs before onCreateView, emptyMessageView is null and the exception is
			// swallowed, so the message stays unset.
			emptyMessageView.setText(activity.getString(R.string.empty_list_msg));
		} catch (Exception e) {
		}

		// Clearing first means that null or empty records leave the count at 0, which makes the
		// empty view show.
		adapter.clear();
		if (records != null && records.size() > 0)
			adapter.setOrders(records);
	}

}

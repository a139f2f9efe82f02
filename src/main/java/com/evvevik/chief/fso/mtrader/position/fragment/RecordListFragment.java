package com.evvevik.chief.fso.mtrader.position.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.margin.OrderParams;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.listeners.DataListener;
import com.evvevik.chief.fso.mtrader.position.adapter.PositionListAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.TreeMap;

/**
 * Shows order records in a RecyclerView and passes scroll callbacks on to the host activity.
 */
public class RecordListFragment extends BaseFragment implements OnScrollListener {

	private PositionListAdapter adapter = null;
	private RecyclerView recordList = null;
	private TextView emptyMessageView = null;
	
	private OnScrollListener scrollListener = null;

	
	/**
	 * The adapter is built here, before any view exists, so getAdapter() works before
	 * onCreateView.
	 */
	public RecordListFragment(BaseActivity activity, DataListener listener) {
		// create the adapter
		adapter = new PositionListAdapter(activity, listener);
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
	public void refreshLanguage() {

	}
	
	public PositionListAdapter getAdapter(){
		return adapter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
		
		// The host must be both a BaseActivity and an OnScrollListener. The cast above throws
		// first for a non-BaseActivity; otherwise attaching fails here with ClassCastException.
		if (activity instanceof OnScrollListener) {
			scrollListener = (OnScrollListener) activity;
		} else {
			throw new ClassCastException(activity
					+ " must implement OnScrollListener");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// scrollListener is set only in onAttach, so this must not run before attach.
		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// reference the layout
		View view = inflater.inflate(R.layout.fragment_record_list_with_recycler, container, false);

		// construct the layout component
		recordList = (RecyclerView)view.findViewById(R.id.lv_records);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recordList.setLayoutManager(layoutManager);		
		recordList.setAdapter(adapter);

		// construct the empty message view
		emptyMessageView = (TextView)view.findViewById(R.id.tv_empty_list_msg);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Replaces the whole list. It is always cleared, so a null or empty map leaves it empty. The
	 * message is set inside try because the view is null until onCreateView; any failure there
	 * leaves the text unchanged after the list is updated.
	 */
	public void showRecords(TreeMap<String,TreeMap<String, OrderParams>> orderMap) {
		// clear any existing items
		adapter.clearPositions();
		
		// update the list with new items
		if (orderMap != null && orderMap.size() > 0) {
			adapter.updatePositionList(orderMap);
		}

		// the empty list message shows only while there are no rows
		try {
			emptyMessageView.setText(activity.getString(R.string.empty_list_msg));
			emptyMessageView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
		} catch (Exception exp) {
		}
	}
	
}

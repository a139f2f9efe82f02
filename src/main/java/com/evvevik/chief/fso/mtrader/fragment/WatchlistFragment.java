/*
 * Displays the watchlist of product ids as a drag-sortable list with localized column headers, and
 * saves the symbols when the fragment is paused. Lifecycle order matters here. onAttach stores the
 * host activity and its notification and scroll listeners, onCreateView wires the list to the
 * adapter made by the two-argument constructor, and BaseFragment's onResume then fills in the
 * header labels. A drop reorders WatchlistManager's symbol list and reloads the adapter from it.
 * Row clicks go to the host as alert changes, and scroll events are forwarded to the host.
 */
package com.evvevik.chief.fso.mtrader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.order.adapter.WatchlistAdapter;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.WatchlistManager;
import com.evvevik.chief.fso.mtrader.listeners.NotificationListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import com.mobeta.android.dslv.DragSortListView;

import app.feed.update.SummaryHandler;

import java.util.ArrayList;

public class WatchlistFragment extends BaseFragment implements AdapterView.OnItemClickListener,
																AbsListView.OnScrollListener, 
																View.OnClickListener, 
																AdapterView.OnItemLongClickListener,
																DragSortListView.DropListener {
	
	private TextView productIdLabel = null;
	private TextView lastPriceLabel = null;
	private TextView changeLabel = null;

    private DragSortListView watchlistView = null;
    private WatchlistAdapter watchlistAdapter = null;
    private TextView emptyMessage = null;
    
    /**
     * Both come from the host activity in onAttach. They serve as the adapter's delete listener,
     * receive row clicks and receive forwarded scroll events.
     */
    private NotificationListener actionListener = null;
    private AbsListView.OnScrollListener scrollListener = null;
    
    /**
     * Leaves watchlistAdapter null, so onCreateView finds the header labels but never sets up the
     * list or the empty message.
     */
    public WatchlistFragment() {}
	
    public WatchlistFragment(boolean editMode, BaseActivity activity) {
    	watchlistAdapter = new WatchlistAdapter(activity, editMode);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// super.onPause() has already run; a failure while releasing the lock or saving symbols is only
		// printed.
		try {
			DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[onPause]", 6);
			if (watchlistAdapter != null) {
				watchlistAdapter.releaseUpdateLock();
			}
			// Persists the current symbols through the application context.
			WatchlistManager.getInstance().saveSymbols(activity.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.getInstance().logWarning(WatchlistFragment.class.getSimpleName(), "[onResume]", 6);
	}
	
	@Override
	public void refreshLanguage() {
		DebugLog.getInstance().logWarning(WatchlistFragment.class.getSimpleName(), "refreshFragmentLanguage()", 6);
		
		productIdLabel.setText(activity.getString(R.string.watchlist_header_label_product_id));
		lastPriceLabel.setText(activity.getString(R.string.watchlist_header_label_last));
		changeLabel.setText(activity.getString(R.string.watchlist_header_label_change));
			
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fills the activity field inherited from BaseFragment, which refreshLanguage and onPause
		// both use. The cast throws ClassCastException if the host is not a BaseActivity.
		this.activity = (BaseActivity) activity;
		
		// Check if the parent implements the watchlist action listener
	    if (!(activity instanceof NotificationListener)) {
	        throw new ClassCastException(activity.toString()
	                + " must implement WatchlistActionListener");
	    }
	    actionListener = (NotificationListener) activity;
	    
	    // Check if the parent activity implements the OnScrollListener
	    if (!(activity instanceof AbsListView.OnScrollListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnScrollListener");
		}
		
		scrollListener = (AbsListView.OnScrollListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void updateWatchlist(ArrayList<String> watchlist) {
		DebugLog.getInstance().logWarning(WatchlistFragment.class.getSimpleName(), "[updateWatchlist]", 6);
		
		try {
			// Any exception here, such as emptyMessage still being null, is swallowed so the list
			// below is still reloaded.
			emptyMessage.setText(activity.getString(R.string.watchlist_empty_list_msg));
		} catch (Exception e) {
			
		}
		
		DebugLog.getInstance().logWarning(WatchlistFragment.class.getSimpleName(),
											"[updateWatchlist] adptWatchlist.getCount() = "
											+ watchlistAdapter.getCount(), 6);
		DebugLog.getInstance().logWarning(WatchlistFragment.class.getSimpleName(),
											"[updateWatchlist] alFilteredWatchlist = "
											+ watchlist.size(), 6);
		
        // The adapter is always cleared, and ids are handed over only when there are some, so an
        // empty list leaves the adapter empty and the list shows its empty view.
        watchlistAdapter.clearData();
        
        if (watchlist.size() > 0) {
        	watchlistAdapter.setProductIds(watchlist);
        }
	}
	
	// Drop callback of the drag-sort list: moves the symbol from one position to another
	public void drop(int from, int to) {
		// The id is removed by value, so with duplicate ids the first match is removed, and 'to'
		// indexes the list after that removal. With [A, B, C], drop(0, 2) removes A to give [B,
		// C], then inserts it at index 2 to give [B, C, A].
		String productId = WatchlistManager.getInstance().getSymbol(from);
		
		WatchlistManager.getInstance().getSymbols().remove(productId);
		WatchlistManager.getInstance().getSymbols().add(to, productId);
		
		updateWatchlist(WatchlistManager.getInstance().getSymbols());
	}
	
	public void setDragEnabled(boolean isEnabled) {
		// While dragging is enabled, row clicks and scroll forwarding are detached so a drag is
		// not also reported as either; the long-click listener stays attached in both modes.
		if (isEnabled) {
	    	watchlistView.setOnScrollListener(null);
	    	watchlistView.setOnItemClickListener(null);
	    	
	    } else {
	    	watchlistView.setOnScrollListener(this);
	    	watchlistView.setOnItemClickListener(this);
	    }
		watchlistAdapter.setEditMode(isEnabled);
		watchlistView.setDragEnabled(isEnabled);
	}
	
	public void setProducts(SummaryHandler product) {
		// A null summary is ignored.
		if (product != null)
			watchlistAdapter.updateProduct(product);
	}
	
	public void refreshWatchlist() {
		watchlistAdapter.releaseUpdateLock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_watchlist, container, false);
		
		productIdLabel = (TextView) view.findViewById(R.id.tv_label_product_id);
		lastPriceLabel = (TextView) view.findViewById(R.id.tv_label_last_price);
		changeLabel = (TextView) view.findViewById(R.id.tv_label_change_and_change_pct);
		
		// Runs only when the two-argument constructor built an adapter. actionListener is already
		// set here because onAttach comes before onCreateView.
		if (watchlistAdapter != null) {
			watchlistAdapter.setDeleteListener(actionListener);
			watchlistAdapter.releaseUpdateLock();
			watchlistView = (DragSortListView) view.findViewById(R.id.lv_watchlist);
			watchlistView.setAdapter(watchlistAdapter);
			watchlistView.setOnScrollListener(this);
			watchlistView.setOnItemClickListener(this);
			watchlistView.setOnItemLongClickListener(this);
			watchlistView.setDropListener(this);
			emptyMessage = (TextView) view.findViewById(R.id.tv_empty_list_msg);
			emptyMessage.setText("");
			watchlistView.setEmptyView(emptyMessage);
		}
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sets the adapter's updating flag, then passes the row's tags to onAlertChanged: the item
		// key as a string and a Boolean saying whether the product exists.
		watchlistAdapter.updating.set(true);
		
		View rowView = view.findViewById(R.id.layout_watchlist_row);
		actionListener.onAlertChanged(rowView.getTag(R.string.tag_id_watchlist_item_key).toString(), (Boolean) rowView.getTag(R.string.tag_id_product_exist));
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears the updating flag, marks the product at this position as revealed and redraws the
		// list; returning false reports the long click as not consumed.
		watchlistAdapter.updating.set(false);
		watchlistAdapter.revealedMap.put(watchlistAdapter.productIds.get(position), true);
		watchlistAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's update lock is released on every scroll-state change, before the host is
		// told.
		watchlistAdapter.releaseUpdateLock();
		
		scrollListener.onScrollStateChanged(view, scrollState);
	}
}

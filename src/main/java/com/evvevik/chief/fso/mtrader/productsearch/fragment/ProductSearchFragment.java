/*
 * Lists product search results through a ProductSearchTreeAdapter made in the two-argument
 * constructor. search clears the list and has the adapter load by text. showResults clears and
 * fills it from a given list and stores an index that onResume later scrolls to near the middle.
 * The empty message is the list's empty view, so it shows only while there are no rows; onPause
 * blanks its text and each search or result call sets it again.
 */
package com.evvevik.chief.fso.mtrader.productsearch.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.productsearch.dao.ProductSearchEntity;
import com.evvevik.chief.fso.mtrader.productsearch.tree.ProductSearchTreeAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class ProductSearchFragment extends BaseFragment {
	
	/**
	 * Context from the constructor, used for the adapter and the empty message; refreshLanguage
	 * uses the activity set in onAttach.
	 */
	private BaseActivity activity3 = null;
	
	private TextView productIdLabel = null;
	private TextView productNameLabel = null;	
	private TextView emptyMessageView = null;
	
	private ListView treeList = null;	
	private ProductSearchTreeAdapter adapter = null;
	
	/**
	 * -1 means there is no row to centre; search resets it to that.
	 */
	private int selectedIndex = -1;	
	
	public ProductSearchFragment() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// hide the message
		emptyMessageView.setText("");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Index 0 and the reset value -1 both leave the list where it is.
		if (selectedIndex > 0) {
			// Posted so it runs after layout, when getChildCount counts the rows on screen: with
			// selectedIndex 20 and 8 rows shown, the selection becomes 16, so rows 16 to 23 show
			// with 20 near the middle.
			treeList.post(new Runnable() {
		        @Override
		        public void run() {
		        	
		        	// move to the selected position
			    	int itemCount = treeList.getChildCount();

			    	// make selected product appear in center
			    	treeList.setSelection(selectedIndex - itemCount / 2);
		        }
		    });		
		}
	}

	@Override
	public void refreshLanguage() {
		// The labels are null until onCreateView runs.
		productIdLabel.setText(activity.getString(R.string.product_search_label_product_id));
		productNameLabel.setText(activity.getString(R.string.product_search_label_product_name));
	}
	
	public ProductSearchTreeAdapter getAdapter(){
		return adapter;
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}
	
	public void search(String searchText) {
		selectedIndex = -1;
		
		// set the empty list message first
		try {
			// Before onCreateView the view is null; the failure is ignored, so the list is still
			// cleared.
			emptyMessageView.setText(activity3.getString(R.string.empty_list_msg));
		} catch (Exception exp) {
		}		
		
		// clear any existing items
		adapter.clearTreeItems();
		
		// update the list with new items
		if (searchText != null) {
			// Null text leaves the list empty.
			adapter.loadMarket(searchText);	
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// reference the layout
		View view = inflater.inflate(R.layout.fragment_product_search_fast, container, false);

		// construct the layout component
		productIdLabel = (TextView)view.findViewById(R.id.tv_label_product_id);
		productNameLabel = (TextView)view.findViewById(R.id.tv_label_product_name);						
		treeList = (ListView)view.findViewById(R.id.lv_product_search_tree);
		treeList.setAdapter(adapter);

		// set up the empty message view
		emptyMessageView = (TextView)view.findViewById(R.id.tv_empty_list_msg);
		emptyMessageView.setText("");
		// The list shows this view whenever the adapter has no rows and hides it otherwise.
		treeList.setEmptyView(emptyMessageView);

		return view;
	}
	
	public ProductSearchFragment(BaseActivity activity3, ProductSearchTreeAdapter.TreeActionListener treeActionListener) {
		
		this.activity3 = activity3;
		
		// create the adapter
		adapter = new ProductSearchTreeAdapter(activity3, treeActionListener);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
	
	public void showResults(ArrayList<ProductSearchEntity> resultList, int index) {
		
		// Stored for the centring done in onResume().
		selectedIndex = index;
		
		// set the empty list message first
		try {
			emptyMessageView.setText(activity3.getString(R.string.empty_list_msg));
		} catch (Exception exp) {
		}		
		
		// clear any existing items
		adapter.clearTreeItems();
		
		// update the list with new items
		if (resultList != null && resultList.size() > 0) {
			// Null or empty results leave the list cleared, so the empty message shows.
			adapter.setTreeItemList(resultList);	
		}
	}	
}

/*
 * Lists the active orders of one product in a ListView inside a dialog layout, under a label and a
 * product-code header. The host activity must implement OnItemClickListener: onAttach checks this,
 * and each row click is passed straight to the host. The list adapter is built by the
 * activity-taking constructor or, when the system used the no-argument one, in onAttach, so it
 * exists before onCreateView binds it to the list. setOrders, setProductCode and refreshLanguage
 * need the views that onCreateView creates.
 */
package com.evvevik.chief.fso.mtrader.order.ui;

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
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.order.adapter2.OrderListAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class ActiveOrderDialogFragment extends BaseFragment implements OnItemClickListener {

	private AutoResizeTextView activeOrderLabel = null;
	private AutoResizeTextView productCodeView = null;
	
	private ListView orderListView = null;
	
	private TextView emptyMessageView = null;
	
	private OrderListAdapter orderAdapter = null;
	
	private OnItemClickListener itemClickListener = null;

	public ActiveOrderDialogFragment() {
		super();
	}

	public ActiveOrderDialogFragment(BaseActivity activity) {
		super();
		
		orderAdapter = new OrderListAdapter(activity, activity);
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
	public void refreshLanguage() {
		activeOrderLabel.setTextAndResize(activity.getString(R.string.quote_active_order_id_label));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (BaseActivity) activity;
		if (!(activity instanceof OnItemClickListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClickListener");
        }
        itemClickListener = (OnItemClickListener) activity;
        // Builds the adapter only when the constructor did not, so an adapter made by the
        // activity-taking constructor, and the orders already given to it, are kept across
        // re-attachment.
        if (orderAdapter == null) {
        	orderAdapter = new OrderListAdapter(this.activity, this.activity);
        }
	}
	
	public void setProductCode(String productCode) {
		productCodeView.setTextAndResize(productCode);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View clickedView, int position,
			long itemID) {
		
		// The fragment registers itself as the list's listener in onCreateView and hands each
		// click to the host activity, with its position and id unchanged.
		itemClickListener.onItemClick(adapterView, clickedView, position, itemID);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_specific_active_order_list, container, false);
		
		activeOrderLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_active_order);
	
		productCodeView = (AutoResizeTextView) view.findViewById(R.id.tv_active_order_product_code);
		
		orderListView = (ListView) view.findViewById(R.id.lv_active_order);
		orderListView.setOnItemClickListener(this);
        orderListView.setAdapter(orderAdapter);
		
        emptyMessageView = (TextView) view.findViewById(R.id.tv_empty_list_msg);
        // Starts blank so an empty list shows no message before any orders arrive; setOrders fills
        // in the text.
        emptyMessageView.setText("");
        orderListView.setEmptyView(emptyMessageView);

		return view;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.getInstance().logWarning(ActiveOrderDialogFragment.class.getSimpleName(), "[onActivityCreated]", 6);
    }

	public void setOrders(ArrayList<OrderRecord> orders, TradeRecord productRecord) {
    	// Fails quietly when the view is not created yet or the fragment is not attached. The
    	// adapter update below still runs, so the orders appear once the list is bound to the
    	// adapter.
    	try {
    		emptyMessageView.setText(activity.getString(R.string.empty_list_msg));
    	} catch(Exception e) { }
        
    	orderAdapter.updateItems(orders, productRecord);
	}
	
}

/*
 * Shows a bid and ask depth ladder of one or five rows, each row holding a price cell and a volume
 * cell per side. The row count is fixed at construction, is at least 1, and survives recreation
 * through the saved-instance bundle. onCreateView then picks a single-row or multi-row layout and
 * fills four parallel view arrays indexed by row. updateQueues writes queue levels keyed 1 to
 * rowCount into those arrays, and the clear and getter methods read or reset them, so all of them
 * need onCreateView to have run first.
 */
package com.evvevik.chief.fso.mtrader.order.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.c_2;

import app.margin.TradeRecord;
import app.model.info.SessionCredentials;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class BidAskQueueFragment extends BaseFragment {
	/**
	 * Number of depth levels shown, and also the length of every view array; any value other than
	 * 1 selects the multi-row layout.
	 */
	private int rowCount = 1;
	
	private AutoResizeTextView bidTitleView = null;
	private AutoResizeTextView askTitleView = null;
	
	/**
	 * Parallel arrays indexed by row, where index 0 is the top level and matches queue key 1; they
	 * stay null until onCreateView.
	 */
	private AutoResizeTextView[] bidPriceViews = null;
	private AutoResizeTextView[] bidVolViews = null;
	private AutoResizeTextView[] askPriceViews = null;
	private AutoResizeTextView[] askVolViews = null;
	
	public BidAskQueueFragment() {
		super();
	}
	
	/**
	 * Values below 1, such as 0 or -3, are clamped to 1, so the single-row layout is used.
	 */
	public BidAskQueueFragment(int rowCount) {
		super();
		
		if (rowCount < 1) {
			this.rowCount = 1;
		} else {
			this.rowCount = rowCount;
		}
	}
	
	@Override
	public void refreshLanguage() {
		bidTitleView.setTextAndResize(activity.getString(R.string.bid_all_cap));
		askTitleView.setTextAndResize(activity.getString(R.string.ask_all_cap));
	}
	
	/**
	 * Resets every ask row to "-" without touching the bid side, using the same placeholder
	 * updateQueues shows for missing levels.
	 */
	public void clearAskQuotes() {
		for (int i = 0; i < rowCount; i++) {
			askPriceViews[i].setTextAndResize("-");
			askVolViews[i].setTextAndResize("-");
		}
	}
	
	public void clearBidQuotes() {
		for (int i = 0; i < rowCount; i++) {
			bidPriceViews[i].setTextAndResize("-");
			bidVolViews[i].setTextAndResize("-");
		}
	}
	
	/**
	 * Returns whatever the top ask cell displays, which is "-" when the level is empty or was
	 * cleared, not a parsed number.
	 */
	public String getAskPrice() {
		return askPriceViews[0].getText().toString();
	}

	public String getBidPrice() {
		return bidPriceViews[0].getText().toString();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (BaseActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework recreates fragments through the no-argument constructor, which leaves
		// rowCount at 1. Reading the saved value back here restores the count before onCreateView
		// sizes the arrays and chooses a layout.
		if (savedInstanceState != null) {
			rowCount = savedInstanceState.getInt("rowCount", rowCount);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("rowCount", rowCount);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// Both branches look each cell up inside its row container first, because every row reuses
		// the same child ids such as tv_bid_price.
		if (rowCount == 1) {
			view = inflater.inflate(R.layout.fragment_bid_ask_queue_single, container, false);
			
			bidPriceViews = new AutoResizeTextView[rowCount];
			bidPriceViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_bid_price);
			
			bidVolViews = new AutoResizeTextView[rowCount];
			bidVolViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_bid_vol);
			
			askPriceViews = new AutoResizeTextView[rowCount];
			askPriceViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_ask_price);
			
			askVolViews = new AutoResizeTextView[rowCount];
			askVolViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_ask_vol);
			
		} else {
			// This layout supplies rows row1 to row5, which are written to indices 0 to 4 of
			// arrays sized by rowCount.
			view = inflater.inflate(R.layout.fragment_bid_ask_queue_mutilple, container, false);
			
			bidPriceViews = new AutoResizeTextView[rowCount];
			bidPriceViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_bid_price);
			bidPriceViews[1] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row2).findViewById(R.id.tv_bid_price);
			bidPriceViews[2] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row3).findViewById(R.id.tv_bid_price);
			bidPriceViews[3] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row4).findViewById(R.id.tv_bid_price);
			bidPriceViews[4] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row5).findViewById(R.id.tv_bid_price);
			
			bidVolViews = new AutoResizeTextView[rowCount];
			bidVolViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_bid_vol);
			bidVolViews[1] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row2).findViewById(R.id.tv_bid_vol);
			bidVolViews[2] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row3).findViewById(R.id.tv_bid_vol);
			bidVolViews[3] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row4).findViewById(R.id.tv_bid_vol);
			bidVolViews[4] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row5).findViewById(R.id.tv_bid_vol);
			
			askPriceViews = new AutoResizeTextView[rowCount];
			askPriceViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_ask_price);
			askPriceViews[1] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row2).findViewById(R.id.tv_ask_price);
			askPriceViews[2] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row3).findViewById(R.id.tv_ask_price);
			askPriceViews[3] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row4).findViewById(R.id.tv_ask_price);
			askPriceViews[4] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row5).findViewById(R.id.tv_ask_price);
			
			askVolViews = new AutoResizeTextView[rowCount];
			askVolViews[0] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row1).findViewById(R.id.tv_ask_vol);
			askVolViews[1] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row2).findViewById(R.id.tv_ask_vol);
			askVolViews[2] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row3).findViewById(R.id.tv_ask_vol);
			askVolViews[3] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row4).findViewById(R.id.tv_ask_vol);
			askVolViews[4] = (AutoResizeTextView) view.findViewById(R.id.layout_bid_ask_queue_row5).findViewById(R.id.tv_ask_vol);
			
			// Only the top row's four cells get an explicit text size: 12 when c_2.b(activity)
			// returns true, otherwise 13. Rows 2 to 5 keep their layout size.
			if (c_2.b(activity)) {
				bidPriceViews[0].setTextSize(12);
				bidVolViews[0].setTextSize(12);
				askPriceViews[0].setTextSize(12);
				askVolViews[0].setTextSize(12);
			} else {
				bidPriceViews[0].setTextSize(13);
				bidVolViews[0].setTextSize(13);
				askPriceViews[0].setTextSize(13);
				askVolViews[0].setTextSize(13);
			}
		}
		
		// Looked up after either branch, so both layouts carry the same title ids; refreshLanguage
		// relies on these being set.
		bidTitleView = (AutoResizeTextView) view.findViewById(R.id.tv_bid_queue_title);
		askTitleView = (AutoResizeTextView) view.findViewById(R.id.tv_ask_queue_title);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Fills each side independently: a null queue clears only that side, so passing a bid queue
	 * and a null ask queue updates the bids and blanks the asks. The instrument is handed to
	 * NumberFormatter to format each price.
	 */
	public void updateQueues(SparseArray<SessionCredentials> bidQueue, SparseArray<SessionCredentials> askQueue, TradeRecord instrument) {
		if (bidQueue != null) {
			for (int i = 1; i <= rowCount; i++) {
				try {
					// Queue keys are 1-based and rows are 0-based, so key i fills index i - 1. A
					// missing key makes indexOfKey negative and valueAt throw, and the catch turns
					// that into "-". For example, with rowCount 5 and only keys 1 to 3 present,
					// rows 4 and 5 show "-".
					SessionCredentials info = bidQueue.valueAt(bidQueue.indexOfKey(i));
					
					// The price comes from info.getToken() and the volume from info.getUserId(). A
					// null or empty result from either shows "-" in that cell only, while an
					// exception blanks both cells of the row.
					String price = NumberFormatter.formatPriceForDisplay(activity, instrument, info.getToken(), false, false, false);
					if (price != null && !price.isEmpty()) {
						bidPriceViews[i - 1].setTextAndResize(price);
					} else {
						bidPriceViews[i - 1].setTextAndResize("-");
					}
					
					String vol = info.getUserId();
					if (vol != null && !vol.isEmpty()) {
						bidVolViews[i - 1].setTextAndResize(vol);
					} else {
						bidVolViews[i - 1].setTextAndResize("-");
					}
				} catch (Exception e) {
					bidPriceViews[i - 1].setTextAndResize("-");
					bidVolViews[i - 1].setTextAndResize("-");
				}
			}
		} else {
			clearBidQuotes();
		}
		
		if (askQueue != null) {
			for (int i = 1; i <= rowCount; i++) {
				try {
					SessionCredentials info = askQueue.valueAt(askQueue.indexOfKey(i));
					
					String price = NumberFormatter.formatPriceForDisplay(activity, instrument, info.getToken(), false, false, false);
					if (price != null && !price.isEmpty()) {
						askPriceViews[i - 1].setTextAndResize(price);
					} else {
						askPriceViews[i - 1].setTextAndResize("-");
					}
					
					String vol = info.getUserId();
					if (vol != null && !vol.isEmpty()) {
						askVolViews[i - 1].setTextAndResize(vol);
					} else {
						askVolViews[i - 1].setTextAndResize("-");
					}
				} catch (Exception e) {
					askPriceViews[i - 1].setTextAndResize("-");
					askVolViews[i - 1].setTextAndResize("-");
				}
			}
		} else {
			clearAskQuotes();
		}
	}
	
}

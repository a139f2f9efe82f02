/*
 * Displays the quote of one contract: its code and name, a watchlist toggle, last price, exchange
 * status, absolute and percent change with an arrow and coloured background, and a panel of open,
 * previous close, high, low, open interest, volume and contract size. onAttach stores the host
 * activity and onCreateView binds every view and sizes the layout from the two constructor flags,
 * so the update methods must run after both. updateContract sets the header, the toggle's tag and
 * the quote button. updateProduct fills in the prices and calls updateExchangeState for the status
 * line, and clearQuote blanks the price fields. updateProduct, updateExchangeState and
 * setContractSize are synchronized on the fragment instance.
 */
package com.evvevik.chief.fso.mtrader.order.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.cache.MarketDataCache;
import app.feed.update.SummaryHandler;
import app.model.info.MarketStatusPair;
import app.market.cache.DataCache;
import app.trade.protocol.code.ExchangeType;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.language.WatchlistManager;
import com.evvevik.chief.fso.mtrader.labels.ResourceMaps;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;

public class QuoteDetailFragment extends BaseFragment implements OnClickListener {

	private RelativeLayout changeLayout = null;
	private LinearLayout   quoteBasicInfoLayout = null;
	private LinearLayout   contractNameInfoLayout = null;
	private RelativeLayout changeSignalLayout = null;
	private LinearLayout priceDetailLayout = null;
	
	private ToggleButton watchlistToggle = null;
	private AutoResizeTextView contractCodeView = null;
	private AutoResizeTextView contractNameView = null;
	private AutoResizeTextView lastPriceView = null;
	private AutoResizeTextView marketStatusView = null;
	private ImageView marketStatusIndicator = null;
	private AutoResizeTextView changeView  = null;
	private AutoResizeTextView pctChangeView = null;
		
	private AutoResizeTextView openLabel  = null;
	private AutoResizeTextView prevCloseLabel = null;
	private AutoResizeTextView highLabel = null;
	private AutoResizeTextView lowLabel = null;
	private AutoResizeTextView openInterestLabel = null;
	private AutoResizeTextView volumeLabel = null;
	private AutoResizeTextView contractSizeLabel = null;
	
	private AutoResizeTextView openView = null;
	private AutoResizeTextView prevCloseView = null;
	private AutoResizeTextView highView = null;
	private AutoResizeTextView lowView = null;
	private AutoResizeTextView openInterestView = null;
	private AutoResizeTextView volumeView = null;
	private AutoResizeTextView contractSizeView = null;
	
	private TriangleView arrowView = null;
	
	private Button quoteButton = null;
	
	/**
	 * Reused by updateProduct to build the percent-change text, and cleared at the start of each
	 * build.
	 */
	private StringBuffer changeTextBuffer = null;
	
	/**
	 * Both flags are read in onCreateView, and showQuoteButton is read again in updateContract;
	 * only the constructors set them.
	 */
	private boolean showPriceDetail = true;
	private boolean showQuoteButton = true;
	
	/**
	 * The system's constructor when it recreates the fragment: price detail and quote button shown.
	 */
	public QuoteDetailFragment() {
		this(true, true);
	}

	public QuoteDetailFragment(boolean showPriceDetail, boolean showQuoteButton) {
		super();
		
		changeTextBuffer = new StringBuffer();
		this.showPriceDetail = showPriceDetail;
		this.showQuoteButton = showQuoteButton;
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
		openLabel.setTextAndResize(activity.getString(R.string.quote_open));
		prevCloseLabel.setTextAndResize(activity.getString(R.string.quote_prev_close));
		highLabel.setTextAndResize(activity.getString(R.string.quote_high));
		lowLabel.setTextAndResize(activity.getString(R.string.quote_low));
		openInterestLabel.setTextAndResize(activity.getString(R.string.quote_open_interest));
		volumeLabel.setTextAndResize(activity.getString(R.string.quote_volume));
		contractSizeLabel.setTextAndResize(activity.getString(R.string.quote_contract_size));
	}

	/**
	 * Blanks only the price, status and change fields and resets the change area to grey with the
	 * arrow hidden; the contract code, name and watchlist toggle are left as they are.
	 */
	public void clearQuote() {
		lastPriceView.setTextAndResize("");
		marketStatusIndicator.setVisibility(View.INVISIBLE);
		marketStatusView.setTextAndResize("");
		changeView.setTextAndResize("");
		pctChangeView.setTextAndResize("");
		arrowView.setVisibility(View.INVISIBLE);
		changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
		
		openView.setTextAndResize("");
		prevCloseView.setTextAndResize("");
		highView.setTextAndResize("");
		lowView.setTextAndResize("");
		openInterestView.setTextAndResize("");
		volumeView.setTextAndResize("");
		contractSizeView.setTextAndResize("");
	}
	
	/**
	 * Returns the text currently shown, so it is empty after clearQuote and "-" when the last
	 * price could not be formatted.
	 */
	public String getLastPrice() {
		return lastPriceView.getText().toString();
	}
	
	public String getContractName() {
		return contractNameView.getText().toString();
	}
	
	public Button getQuoteButton() {
		return quoteButton;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (BaseActivity) activity;
	}
	
	/**
	 * Shows the size only when it parses as a float above 1. "100" is shown, "1" or "0.5" hides
	 * both label and value, and text such as "abc" throws NumberFormatException and also hides
	 * them. Returns early with null input or before onCreateView has run.
	 */
	public synchronized void setContractSize(String value) {
		if(contractSizeView == null || value == null) return;
		
		try {
			Float contractSize = Float.valueOf(value);
			if(contractSize > 1) {
				contractSizeLabel.setVisibility(View.VISIBLE);
				contractSizeView.setVisibility(View.VISIBLE);
				contractSizeView.setTextAndResize(value);
			} else {
				contractSizeLabel.setVisibility(View.INVISIBLE);
				contractSizeView.setVisibility(View.INVISIBLE);
			}
		} catch(Exception e) {
			contractSizeLabel.setVisibility(View.INVISIBLE);
			contractSizeView.setVisibility(View.INVISIBLE);	
		}
	}
	
	@Override
	public void onClick(View view) {
		// The toggle's tag carries the product code set by updateContract. A null tag throws
		// inside the first try and leaves productCode null, and the check below skips an empty
		// tag, so no watchlist change is made without a product code.
		if(view.equals(watchlistToggle)) {
			String productCode = null;
			try{
				Object tagObject = view.getTag();
				productCode = tagObject.toString();
			} catch(Exception e) { }

			try{
				if(productCode != null && !productCode.isEmpty()) {
					if(((ToggleButton) view).isChecked()) {
						// Adds the symbol only if it is absent. When addSymbol returns 2 the
						// toggle is unchecked again; any other result leaves it checked.
						if(!WatchlistManager.getInstance().containsSymbol(productCode)) {		
							int result = WatchlistManager.getInstance().addSymbol(activity, productCode);
							if(result == 2) {
								((ToggleButton) view).setChecked(false);
							}
						}
					} else {
						// Unchecking removes the symbol unconditionally. Any exception from the
						// watchlist calls is swallowed, leaving the toggle in whatever state the
						// click gave it.
						WatchlistManager.getInstance().removeSymbol(productCode);
					}
				}
			} catch(Exception e) { }
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_quote_detail, container, false);
		
		changeLayout = (RelativeLayout) view.findViewById(R.id.layout_change);
		watchlistToggle = (ToggleButton) view.findViewById(R.id.tbtn_add_to_watchlist);
		watchlistToggle.setOnClickListener(this);
		contractCodeView = (AutoResizeTextView) view.findViewById(R.id.tv_contract_code);
		contractNameView = (AutoResizeTextView) view.findViewById(R.id.tv_contract_name);
		lastPriceView = (AutoResizeTextView) view.findViewById(R.id.tv_last_price);
		marketStatusView = (AutoResizeTextView) view.findViewById(R.id.tv_market_status);
		marketStatusIndicator = (ImageView) view.findViewById(R.id.iv_market_status_indicator);
		changeView = (AutoResizeTextView) view.findViewById(R.id.tv_change);
		pctChangeView = (AutoResizeTextView) view.findViewById(R.id.tv_pct_change);
		
		quoteBasicInfoLayout = (LinearLayout) view.findViewById(R.id.layout_quote_basic_info);
		contractNameInfoLayout = (LinearLayout) view.findViewById(R.id.layout_contract_name_info);
		changeSignalLayout = (RelativeLayout) view.findViewById(R.id.layout_change_signal);
		
		priceDetailLayout = (LinearLayout) view.findViewById(R.id.layout_quote_price_detail);
		
		// Each params object is written back through setLayoutParams so the parent lays out again
		// with the new weight.
		if(showPriceDetail) {
			priceDetailLayout.setVisibility(LinearLayout.VISIBLE);
			
			LinearLayout.LayoutParams quoteBasicInfoLayoutParam = (LinearLayout.LayoutParams) quoteBasicInfoLayout.getLayoutParams();
			quoteBasicInfoLayoutParam.weight = 1;
			quoteBasicInfoLayout.setLayoutParams(quoteBasicInfoLayoutParam);
		} else {
			// GONE rather than INVISIBLE, so the detail panel takes no space in its parent.
			priceDetailLayout.setVisibility(LinearLayout.GONE);
			
			LinearLayout.LayoutParams quoteBasicInfoLayoutParam = (LinearLayout.LayoutParams) quoteBasicInfoLayout.getLayoutParams();
			quoteBasicInfoLayoutParam.weight = 2;
			quoteBasicInfoLayout.setLayoutParams(quoteBasicInfoLayoutParam);
			
			LinearLayout.LayoutParams contractNameInfoLayoutParam = (LinearLayout.LayoutParams) contractNameInfoLayout.getLayoutParams();
			contractNameInfoLayoutParam.weight = 28;
			contractNameInfoLayout.setLayoutParams(contractNameInfoLayoutParam);
			
			LinearLayout.LayoutParams changeSignalLayoutParam = (LinearLayout.LayoutParams) changeSignalLayout.getLayoutParams();
			changeSignalLayoutParam.weight = 7;
			changeSignalLayout.setLayoutParams(changeSignalLayoutParam);
		}
		
		
		openLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_open);
		prevCloseLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_prev_close);
		highLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_high);
		lowLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_low);
		openInterestLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_open_interest);
		volumeLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_volume);
		contractSizeLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_contract_size);
		// Label and value start hidden, and only setContractSize can reveal them.
		contractSizeLabel.setVisibility(View.INVISIBLE);
		
		openView = (AutoResizeTextView) view.findViewById(R.id.tv_open);
		prevCloseView = (AutoResizeTextView) view.findViewById(R.id.tv_prev_close);
		highView = (AutoResizeTextView) view.findViewById(R.id.tv_high);
		lowView = (AutoResizeTextView) view.findViewById(R.id.tv_low);
		openInterestView = (AutoResizeTextView) view.findViewById(R.id.tv_open_interest);
		volumeView = (AutoResizeTextView) view.findViewById(R.id.tv_volume);
		contractSizeView = (AutoResizeTextView) view.findViewById(R.id.tv_contract_size);
		contractSizeView.setVisibility(View.INVISIBLE);
		
		quoteButton = (Button) view.findViewById(R.id.btn_quote);

		// GONE frees the button's space. When the button is shown, updateContract later toggles it
		// with INVISIBLE, which keeps the space.
		if(showQuoteButton) {
			quoteButton.setVisibility(View.VISIBLE);
		} else {
			quoteButton.setVisibility(View.GONE);
		}

		arrowView = (TriangleView) view.findViewById(R.id.v_arrow);
		
		// Converts 10 dp to pixels for each side and truncates; at a density of 2.0 the arrow is
		// 20 by 20 pixels.
		int arrow_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int arrow_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		arrowView.setSize(arrow_width, arrow_height);
		arrowView.setColor(Color.WHITE);
		// Starts in direction 1, the direction updateProduct uses for a fall; updateProduct sets 0
		// for a rise.
		arrowView.setDirection((byte) 1);
		
		return view;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	public void updateContract(String productCode, String contractCode) {
		if(contractCode != null) {
			contractCodeView.setTextAndResize(contractCode);
		} else {
			contractCodeView.setTextAndResize("");
		}
		
		try {
			// The name is looked up by contract code, not product code; any exception from the
			// lookup leaves the name blank.
			String productName = SymbolNameResolver.getInstance().getName(contractCode);
			contractNameView.setTextAndResize(productName);
		} catch(Exception e) {
			contractNameView.setTextAndResize("");
		}
		
		// Membership is checked by product code, which is also stored as the toggle's tag for
		// onClick. A null product code is stored as an empty string, so onClick ignores it.
		if(WatchlistManager.getInstance().containsSymbol(productCode)) {
			watchlistToggle.setChecked(true);
			watchlistToggle.setTag(productCode == null ? "" : productCode); 
		} else {
			watchlistToggle.setChecked(false);
			watchlistToggle.setTag(productCode == null ? "" : productCode); 
		}
		
		// The quote button stays hidden when the fragment was built without it, and is hidden for
		// global-exchange contracts. If the product record lookup fails, the button keeps its
		// previous visibility.
		try {
			if(!showQuoteButton) {
				quoteButton.setVisibility(View.GONE);
			} else if(DataCache.getInstance().getTickById(contractCode).getExchangeType() == ExchangeType.GLOBAL_EXCHANGE) {
				quoteButton.setVisibility(View.INVISIBLE);
			} else {
				quoteButton.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void updateExchangeState(MarketStatusPair statusPair) {
		
	// Logs the keys held by the market data cache on every status update, whatever statusPair is.
	DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateExchangeState] obtainExchangeATSSet() = " + MarketDataCache.getInstance().describeKeys(), 3);

		try {
			DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateExchangeState] Exchange State = " + statusPair.getStatus() + " | Exchange State (Raw) = " + statusPair.getPreviousStatus(), 3);
			// The status is mapped through EXCHANGE_STATE_MESSAGES to a string resource. A null
			// statusPair makes getStatus throw, so the catch blanks the status text.
			marketStatusView.setTextAndResize(activity.getString(ResourceMaps.EXCHANGE_STATE_MESSAGES.get(statusPair.getStatus())));
		} catch(Exception e) {
			marketStatusView.setTextAndResize("");
		}
	}
	
	public synchronized void updateProduct(SummaryHandler r, TradeRecord productRecord) {

		// r and productRecord are dereferenced here, outside any try block, so both must be
		// non-null or the method throws before any view is updated.
		String lastPrice = NumberFormatter.formatPriceForDisplay(activity, productRecord, r.getLastPrice(), false, false, false);
		if(lastPrice != null) {
			lastPriceView.setTextAndResize(lastPrice);
		} else {
			lastPriceView.setTextAndResize("-");
		}
		
DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateExchangeState] product.getAtsCode() = " + productRecord.getAtsCode(), 3);
		// The status entry is keyed by the product record's ATS code, so the status line follows
		// the record passed in, not the contract code shown in the header.
		MarketStatusPair statusPair = MarketDataCache.getInstance().getEntry(productRecord.getAtsCode());
		updateExchangeState(statusPair);
		
		try {
			// Both prices go through the product's value formatting and are parsed back, so the
			// change is computed on the formatted values rather than on the raw strings from the
			// handler.
			String lastPriceStr = NumberFormatter.formatValue(activity, productRecord, r.getLastPrice(), false);
			String prevClosePriceStr = NumberFormatter.formatValue(activity, productRecord, r.getPrevClosePrice(), false);
			
			BigDecimal lastPriceDec = NumberFormatter.parseDecimal(lastPriceStr);
			BigDecimal prevClosePriceDec = NumberFormatter.parseDecimal(prevClosePriceStr);
			
			// Element 0 of the returned array becomes the change text, and element 1 drives the
			// sign, percent text, arrow and colour. A null array, or one with fewer than two
			// elements, makes the read of element 1 throw, and the catch below then shows a zero
			// change on grey.
			BigDecimal[] changeArr = androidx.core.app.c_2.a(lastPriceDec, prevClosePriceDec);
			
			if(changeArr != null && changeArr.length > 0) {
				String absChange = NumberFormatter.formatPriceForDisplay(activity, productRecord, changeArr[0].toPlainString(), false, true, true);
				changeView.setTextAndResize(absChange);
			}
			
			// Clearing the shared buffer keeps the previous update's text from staying in front.
			// If element 1 is 1.25, the text is "+" followed by its two-digit formatting and "%";
			// a zero or negative value gets no "+" here.
			changeTextBuffer.setLength(0);
			if(changeArr[1].floatValue() > 0) {
				changeTextBuffer.append("+");
			}
			changeTextBuffer.append(NumberFormatter.formatWithDigitsAlt(changeArr[1], 2, false));
			pctChangeView.setTextAndResize(String.format("%s%%", changeTextBuffer.toString()));
			
			// A rise uses direction 0 and the green background, a fall uses direction 1 and red,
			// and a change of exactly zero hides the arrow on grey; the comparisons use the float
			// value of element 1.
			if(changeArr[1].floatValue() > 0) {
				arrowView.setDirection((byte) 0);
				arrowView.setVisibility(View.VISIBLE);
				changeLayout.setBackgroundResource(R.drawable.bg_chg_green);
				
			} else if(changeArr[1].floatValue() < 0) {
				arrowView.setDirection((byte) 1);
				arrowView.setVisibility(View.VISIBLE);
				changeLayout.setBackgroundResource(R.drawable.bg_chg_red);
			} else {
				arrowView.setVisibility(View.INVISIBLE);
				changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
			}
		} catch(Exception e) {
			// Any failure while computing the change, including a parse failure of either price,
			// resets the change area to zero with the arrow hidden on grey.
			changeView.setTextAndResize("0");
			pctChangeView.setTextAndResize(String.format("%s%%", NumberFormatter.formatWithDigitsAlt(BigDecimal.ZERO, 2, false)));
			
			arrowView.setVisibility(View.INVISIBLE);
			changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
		}
		
		String openPrice = NumberFormatter.formatPriceForDisplay(activity, productRecord, r.getOpenPrice(), false, false, false);
		if(openPrice != null) {
			openView.setTextAndResize(openPrice);
		} else {
			openView.setTextAndResize("-");
		}
		
		String prevClosePrice = NumberFormatter.formatPriceForDisplay(activity, productRecord, r.getPrevClosePrice(), false, false, false);
		if(prevClosePrice != null) {
			prevCloseView.setTextAndResize(prevClosePrice);
		} else {
			prevCloseView.setTextAndResize("-");
		}
		
		String highPrice = NumberFormatter.formatPriceForDisplay(activity, productRecord, r.getHighPrice(), false, false, false);
		if(highPrice != null) {
			highView.setTextAndResize(highPrice);
		} else {
			highView.setTextAndResize("-");
		}
		
		String lowPrice = NumberFormatter.formatPriceForDisplay(activity, productRecord, r.getLowPrice(), false, false, false);
		if(lowPrice != null) {
			lowView.setTextAndResize(lowPrice);
		} else {
			lowView.setTextAndResize("-");
		}
		
		// Open interest and volume are shown as the handler gives them, without the price
		// formatting used above; only null falls back to "-".
		String openInterest = r.getOpenBalance();
		if(openInterest != null) {
			openInterestView.setTextAndResize(openInterest);
		} else {
			openInterestView.setTextAndResize("-");
		}
		
		String volume = r.getVolume();
		if(volume != null) {
			volumeView.setTextAndResize(volume);
		} else {
			volumeView.setTextAndResize("-");
		}
	}

}

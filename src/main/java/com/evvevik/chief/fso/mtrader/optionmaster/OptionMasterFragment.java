/*
 * Shows one option list that switches between a bid/ask view and a price view, each with its own
 * adapter, plus a summary row for the underlying's name, last, bid and ask. The host activity must
 * act as scroll, click and OptionListChangedListener listener; onAttach casts it and fails early
 * if it does not. Tapping the visible title row swaps the adapter and keeps the scroll place.
 * Data, summary and filter calls feed both adapters and then ask scrollToCenter to put a chosen
 * strike mid-screen. The bidAskScrolled and priceScrolled flags stop later updates from
 * re-centring the list.
 */
package com.evvevik.chief.fso.mtrader.optionmaster;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.protocol.code.ExchangeType;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.option.OptionBidAskAdapter;
import com.evvevik.chief.fso.mtrader.option.OptionChainAdapter;
import com.evvevik.chief.fso.mtrader.optionlistener.OptionListChangedListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class OptionMasterFragment extends BaseFragment implements OnClickListener {

    /**
     * Both adapters are built and reset here, before any view exists, using the activity passed in
     * rather than the one from onAttach. onCreateView never replaces them, so they keep their rows
     * when the view is rebuilt.
     */
    public OptionMasterFragment(BaseActivity activity, ArrayList<Class<?>> previousClasses) {
        bidAskAdapter = new OptionBidAskAdapter(activity, previousClasses);
        bidAskAdapter.resetRows();
        priceAdapter = new OptionChainAdapter(activity, previousClasses);
        priceAdapter.reset();

    }

    private AutoResizeTextView callOptionLabel = null;
    private AutoResizeTextView putOptionLabel = null;

    private LinearLayout bidAskTitleLayout = null;
    private LinearLayout priceTitleLayout = null;

    private LinearLayout topLayout = null;

    private AutoResizeTextView nameView = null;
    private AutoResizeTextView lastView = null;
    private AutoResizeTextView bidView = null;
    private AutoResizeTextView askView = null;

    private TextView callBidTitle = null;
    private TextView callAskTitle = null;
    private AutoResizeTextView bidAskStrikeTitle = null;
    private TextView putBidTitle = null;
    private TextView putAskTitle = null;

    private TextView callPrevCloseTitle = null;
    private TextView callLastTitle = null;
    private TextView callHighLowTitle = null;
    private AutoResizeTextView priceStrikeTitle = null;
    private TextView putPrevCloseTitle = null;
    private TextView putLastTitle = null;
    private TextView putHighLowTitle = null;

    /**
     * One ListView is shared by both adapters; which adapter is attached matches which title
     * layout is visible.
     */
    private ListView optionListView = null;
    private OptionBidAskAdapter bidAskAdapter = null;
    private OptionChainAdapter priceAdapter = null;

    /**
     * These three are the host activity cast in onAttach; onCreateView and the click and scroll
     * code use them without null checks.
     */
    private OnScrollListener scrollListener = null;
    private OptionListChangedListener optionListChangedListener = null;
    private OnClickListener clickListener = null;

    /**
     * Set only by scrollToCenter's posted runnable: priceScrolled after a centre-of-list scroll,
     * bidAskScrolled after a scroll to the nearest strike. Once set, they stop the matching
     * automatic re-centring.
     */
    public boolean bidAskScrolled = false;
    public boolean priceScrolled = false;

    private boolean waiting;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Each resume returns to bid/ask mode whatever mode was shown before pausing, but it does not
     * clear the price adapter's quotes as onClick does.
     */
    @Override
    public void onResume() {
        super.onResume();

        bidAskTitleLayout.setVisibility(View.VISIBLE);
        priceTitleLayout.setVisibility(View.INVISIBLE);
        optionListView.setAdapter(bidAskAdapter);
    }

    @Override
    public void refreshLanguage() {
        callOptionLabel.setTextAndResize(activity.getString(R.string.option_master_call_option));
        putOptionLabel.setTextAndResize(activity.getString(R.string.option_master_put_option));

        callBidTitle.setText(activity.getString(R.string.option_master_bid));
        callAskTitle.setText(activity.getString(R.string.option_master_ask));
        bidAskStrikeTitle.setTextAndResize(activity.getString(R.string.option_master_strike));
        putBidTitle.setText(activity.getString(R.string.option_master_bid));
        putAskTitle.setText(activity.getString(R.string.option_master_ask));

        callPrevCloseTitle.setText(activity.getString(R.string.option_master_prev_close));
        callLastTitle.setText(activity.getString(R.string.option_master_last));
        callHighLowTitle.setText(activity.getString(R.string.option_master_high_low));
        priceStrikeTitle.setTextAndResize(activity.getString(R.string.option_master_strike));
        putPrevCloseTitle.setText(activity.getString(R.string.option_master_prev_close));
        putLastTitle.setText(activity.getString(R.string.option_master_last));
        putHighLowTitle.setText(activity.getString(R.string.option_master_high_low));
    }

    public OptionBidAskAdapter getBidAskAdapter() {
        return bidAskAdapter;
    }

    public ListView getOptionListView() {
        return optionListView;
    }

    /**
     * The two title layouts are always toggled together, so the visible one tells which adapter is
     * attached.
     */
    public LinearLayout getVisibleTitleLayout() {
        if (bidAskTitleLayout.getVisibility() == View.VISIBLE) {
            return bidAskTitleLayout;
        } else {
            return priceTitleLayout;
        }
    }

    public OptionChainAdapter getPriceAdapter() {
        return priceAdapter;
    }

    /**
     * Same reset calls as the constructor, for reuse when the rows must be rebuilt without making
     * new adapters.
     */
    public void refreshAdapters() {
        bidAskAdapter.resetRows();
        priceAdapter.reset();
    }

    /**
     * A tap on the visible title swaps to the other adapter while keeping the same first row and
     * pixel offset on screen.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(bidAskTitleLayout)) {
            // Position and pixel offset of the first row are captured before setAdapter resets the
            // scroll. With no row on screen the offset is 0.
            final int firstPosition = optionListView.getFirstVisiblePosition();
            final int topOffset = optionListView.getChildCount() > 0 ? optionListView.getChildAt(0).getTop() : 0;
            // The activity hears the click before the layouts and adapter change.
            clickListener.onClick(view);
            bidAskTitleLayout.setVisibility(View.INVISIBLE);
            priceTitleLayout.setVisibility(View.VISIBLE);

            // Quotes are cleared on the adapter being taken off the list, not on the one being
            // shown.
            bidAskAdapter.clearQuotes();
            optionListView.setAdapter(priceAdapter);
            optionListView.clearFocus();
            // The restore is delayed 100 ms so the new adapter has laid out its rows before the
            // selection and offset are applied.
            optionListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionListView.setSelection(firstPosition);
                    // The offset is the old first row's top, usually zero or negative; a top of
                    // -30 gives scrollBy(0, 30), shifting the list by the same 30 px as before the
                    // swap.
                    optionListView.scrollBy(0, -topOffset);
                    optionListView.requestFocus();

                    // The child count is read after the delay, so the reported last position
                    // reflects the rows the new adapter has laid out, e.g. first 12 with 9
                    // children reports 12 to 20.
                    optionListChangedListener.onVisibleRangeChanged(optionListView, firstPosition, (firstPosition + optionListView.getChildCount() - 1));
                }
            }, 100);
        } else if (view.equals(priceTitleLayout)) {
            final int firstPosition = optionListView.getFirstVisiblePosition();
            final int topOffset = optionListView.getChildCount() > 0 ? optionListView.getChildAt(0).getTop() : 0;
            clickListener.onClick(view);
            bidAskTitleLayout.setVisibility(View.VISIBLE);
            priceTitleLayout.setVisibility(View.INVISIBLE);

            // Mirror of the branch above: price quotes are cleared and the bid/ask adapter is
            // shown.
            priceAdapter.clearQuotes();
            optionListView.setAdapter(bidAskAdapter);
            optionListView.clearFocus();
            optionListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionListView.setSelection(firstPosition);
                    optionListView.scrollBy(0, -topOffset);
                    optionListView.requestFocus();

                    optionListChangedListener.onVisibleRangeChanged(optionListView, firstPosition, (firstPosition + optionListView.getChildCount() - 1));
                }
            }, 100);
        }
    }

    /**
     * Hides the summary row and passes the strike to both adapters.
     *
     * @param underlying the strike to mark in the adapters
     */
    public synchronized void setFilter(String underlying) {
        // The summary row is hidden here, while setSummary and setBidAsk show it again.
        topLayout.setVisibility(View.GONE);

        bidAskAdapter.updateStrike(underlying);
        priceAdapter.updateAtmStrike(underlying);

        // Only the bid/ask flag is checked, because scrollToCenter(false) is the mode that sets
        // it; after one such scroll, filter changes no longer move the list.
        if (!bidAskScrolled) {
            scrollToCenter(false);
        }
    }

    /**
     * The activity is cast to BaseActivity without a catch, so a host that is not one fails with a
     * plain ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;

		/* Attach scroll listener */
        try {
            // Each cast is rethrown with a message naming the interface the activity is missing.
            // All three must succeed before onCreateView installs the scroll listener.
            scrollListener = (OnScrollListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnScrollListener");
        }

		/* Attach option list listener */
        try {
            optionListChangedListener = (OptionListChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOptionListChangedListener");
        }

		/* Attach click listener */
        try {
            clickListener = (OnClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_option_master_list, container, false);

        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        nameView = (AutoResizeTextView) rootView.findViewById(R.id.tv_name);
        lastView = (AutoResizeTextView) rootView.findViewById(R.id.tv_last);
        bidView = (AutoResizeTextView) rootView.findViewById(R.id.tv_bid);
        askView = (AutoResizeTextView) rootView.findViewById(R.id.tv_ask);

        callOptionLabel = (AutoResizeTextView) rootView.findViewById(R.id.tv_call_option);
        putOptionLabel = (AutoResizeTextView) rootView.findViewById(R.id.tv_put_option);

        bidAskTitleLayout = (LinearLayout) rootView.findViewById(R.id.layout_option_bid_ask_list_title);
        bidAskTitleLayout.setOnClickListener(this);
        priceTitleLayout = (LinearLayout) rootView.findViewById(R.id.layout_option_price_list_title);
        priceTitleLayout.setOnClickListener(this);

        callBidTitle = (TextView) rootView.findViewById(R.id.tv_title_call_bid);
        callAskTitle = (TextView) rootView.findViewById(R.id.tv_title_call_ask);
        // Both title layouts contain a view with the id tv_title_strike, so each is searched
        // inside its own layout; a search from rootView would find only one of them.
        bidAskStrikeTitle = (AutoResizeTextView) bidAskTitleLayout.findViewById(R.id.tv_title_strike);
        putBidTitle = (TextView) rootView.findViewById(R.id.tv_title_put_bid);
        putAskTitle = (TextView) rootView.findViewById(R.id.tv_title_put_ask);

        callPrevCloseTitle = (TextView) rootView.findViewById(R.id.tv_title_call_prev_close);
        callLastTitle = (TextView) rootView.findViewById(R.id.tv_title_call_last);
        callHighLowTitle = (TextView) rootView.findViewById(R.id.tv_title_call_high_low);
        priceStrikeTitle = (AutoResizeTextView) priceTitleLayout.findViewById(R.id.tv_title_strike);
        putPrevCloseTitle = (TextView) rootView.findViewById(R.id.tv_title_put_prev_close);
        putLastTitle = (TextView) rootView.findViewById(R.id.tv_title_put_last);
        putHighLowTitle = (TextView) rootView.findViewById(R.id.tv_title_put_high_low);

        optionListView = (ListView) rootView.findViewById(R.id.lv_option_master);
        // Scroll events go straight to the activity, not to this fragment.
        optionListView.setOnScrollListener(scrollListener);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waiting = false;
            }
        };
    }


    public synchronized void setOptionData(TradeRecord record, String instrument, String expiryDate,
                                           ExchangeType exchangeType, HashSet<String> optionStrikes,
                                           HashMap<String, String> callMap, HashMap<String, String> putMap) {

        // Both adapters are cleared first, so when there are no strikes or no record the list
        // stays empty.
        bidAskAdapter.clear();
        priceAdapter.clear();

        // Clearing the bid/ask flag lets the next setSummary or setFilter scroll to the nearest
        // strike for the new data.
        bidAskScrolled = false;

        // Both adapters get the same strikes, call and put maps and record, so the two views list
        // the same rows.
        if ((optionStrikes.size() > 0) && (record != null)) {
            bidAskAdapter.setData(optionStrikes, callMap, putMap, record, instrument, expiryDate, exchangeType);
            priceAdapter.setData(optionStrikes, callMap, putMap, record, instrument, expiryDate, exchangeType);

        }

        // bidAskScrolled was just cleared, so this skips centring only when priceScrolled was set
        // by an earlier centring; the first data load centres and later ones keep the user's
        // place.
        if (bidAskScrolled || priceScrolled) {

        } else {
            scrollToCenter(true);
        }
    }

    /**
     * Shows the summary row and writes "L: " plus the last price, or "L: -" when it is null.
     */
    public synchronized void setSummary(String name, String last) {
        topLayout.setVisibility(View.VISIBLE);

        nameView.setTextAndResize(name);

        if (last == null) {
            lastView.setTextAndResize("L: -");
        } else {
            lastView.setTextAndResize("L: " + last);

            // Only a known last price is passed on as the strike to mark in both adapters; a null
            // last leaves their strikes unchanged.
            bidAskAdapter.updateStrike(last);
            priceAdapter.updateAtmStrike(last);
        }
        // As in setFilter, the list follows the nearest strike only until one such scroll has
        // happened.
        if (!bidAskScrolled) {
            scrollToCenter(false);
        }
    }

    /**
     * Updates only the summary labels; unlike setSummary it touches neither adapter nor scroll
     * position.
     */
    public synchronized void setBidAsk(String name, String bid, String ask) {
        topLayout.setVisibility(View.VISIBLE);

        nameView.setTextAndResize(name);

        if (bid == null) {
            bidView.setTextAndResize("B: -");
        } else {
            bidView.setTextAndResize("B: " + bid);
        }

        if (ask == null) {
            askView.setTextAndResize("A: -");
        } else {
            askView.setTextAndResize("A: " + ask);
        }
    }

    /**
     * Finds a target strike, turns it into a row index in whichever adapter is attached, then
     * selects a first row that puts that index near mid-screen. The work is posted, so it runs on
     * the UI thread after the caller returns and outside the lock of the synchronized callers.
     */
    private void scrollToCenter(final Boolean center) {
        optionListView.clearFocus();
        // Focus is cleared before posting, and the runnable requests it back once the selection is
        // made.
        optionListView.post(new Runnable() {
            @Override
            public void run() {
                String nearestStrike = null;

                // In centre mode the strike is the middle item's string form: with 43 items, item
                // 21 is used. An empty adapter leaves nearestStrike null and nothing moves.
                if (center) {
                    if (optionListView.getAdapter().getCount() > 0) {
                        nearestStrike = optionListView.getAdapter().getItem(optionListView.getAdapter().getCount() / 2).toString();
                    }
                } else {
                    // Any adapter that is not the bid/ask one is treated as the chain adapter,
                    // both here and in the index lookup below.
                    if (optionListView.getAdapter() instanceof OptionBidAskAdapter) {
                        nearestStrike = ((OptionBidAskAdapter)optionListView.getAdapter()).getNearestStrike();
                    } else {
                        nearestStrike = ((OptionChainAdapter)optionListView.getAdapter()).getAtmStrike();
                    }
                }

                // A null strike, or one not found (index below 0), leaves the list where it is and
                // sets no flag.
                if (nearestStrike != null) {
                    int position = -1;

                    if (optionListView.getAdapter() instanceof OptionBidAskAdapter) {
                        position = ((OptionBidAskAdapter)optionListView.getAdapter()).indexOfStrike(nearestStrike);
                    } else {
                        position = ((OptionChainAdapter)optionListView.getAdapter()).indexOfProduct(nearestStrike);
                    }

                    // Half the rows now on screen, used as the distance from the top row to the
                    // target row.
                    int middle = optionListView.getChildCount() / 2;
                    // Despite its name, this is the last index in the adapter, not the last row on
                    // screen.
                    int lastVisiblePosition = optionListView.getAdapter().getCount() - 1;
                    if (position >= 0) {
                        // keep the target row centred without scrolling past the end of the list
                        int overflow = (position + middle) - (lastVisiblePosition );
                        // Take position 40, 10 rows on screen (middle 5) and 43 items: overflow is
                        // 3 and newMiddle2 is 32. Position 2 gives -3, so the list starts at row 0.
                        int newMiddle2 = position - middle;
                        if (overflow > 0) {
                            newMiddle2 -= overflow;
                        }
                        newMiddle2 = Math.max(newMiddle2, 0);

                        // After the clamp, newMiddle2 is at least 0, so this only rejects a start
                        // at or past the item count.
                        if (newMiddle2 >= 0 && newMiddle2 < optionListView.getAdapter().getCount()) {
                            optionListView.requestFocusFromTouch();
                            optionListView.setSelection(newMiddle2);
                            optionListView.requestFocus();

                            // The visible range is reported from the current child count, so the
                            // activity hears which rows should be on screen after the jump.
                            optionListChangedListener.onVisibleRangeChanged(optionListView, newMiddle2, (newMiddle2 + optionListView.getChildCount() - 1));

                            // The flag set depends on the mode, not on the attached adapter:
                            // centre mode marks priceScrolled even when the bid/ask adapter is
                            // shown.
                            if (center) {
                                priceScrolled = true;
                            } else {
                                bidAskScrolled = true;
                            }
                        }
                    }
                }
            }
        });
    }
}

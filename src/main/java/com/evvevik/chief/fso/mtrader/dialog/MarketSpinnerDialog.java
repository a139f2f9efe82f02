/*
 * Presents a list of market codes for the caller to pick from, in one of two modes chosen by
 * showAll. With showAll, the list holds the fixed local entry followed by the caller's global
 * markets, and no filter row is shown. Without it, two toggle buttons are built in code to switch
 * the list between the fixed local entry and the global markets, starting on global. The caller's
 * item listener is attached straight to the list, so picking a row does not close the dialog here.
 * Because the dialog is not cancelable, only the back button or code closes it.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.order.adapter.StringSpinnerAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class MarketSpinnerDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared by every instance and filled once by the static block. It is shown as it is for the
     * local toggle and placed first in the showAll list.
     */
    private final static ArrayList<String> hkMarkets = new ArrayList<String>();

    private Context context = null;

    private Button backButton = null;
    private TextView titleView = null;
    private ListView listView = null;

    private StringSpinnerAdapter adapter = null;

    private LinearLayout exchangeFilterLayout = null;
    private ToggleButton hkToggle = null;
    private ToggleButton globalToggle = null;

    /**
     * Kept so the global toggle can restore the caller's list later. It may be null or empty, in
     * which case that toggle clears the adapter.
     */
    private ArrayList<String> globalMarkets;

    static
    {
        hkMarkets.add("HKF");
    }

    public MarketSpinnerDialog(Context context, AdapterView.OnItemClickListener listener, ArrayList<String> alGlobalMarket, String title, boolean showAll) {
        super(context, android.R.style.Theme_Holo_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_string_spinner);
        setCancelable(false);

        this.context = context;
        this.globalMarkets = alGlobalMarket;
        DebugLog.getInstance().logWarning(MarketSpinnerDialog.class.getSimpleName(), "[MarketSpinnerDialog] alGlobalMarket = " + alGlobalMarket, 3);

        listView = (ListView)findViewById(R.id.lv_choices);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(title);

        exchangeFilterLayout = (LinearLayout)findViewById(R.id.layout_exchange_filter);

        // In filter mode the row gets 20dp side margins and 10dp vertical margins converted to
        // pixels and truncated to int, for example 40px and 20px at density 2.0.
        if (!showAll) {
            exchangeFilterLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) exchangeFilterLayout.getLayoutParams();
            lp.setMargins(
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())
            );
            // With a weight sum of 2 and each toggle at zero width with weight 1, the two toggles
            // split the row evenly.
            exchangeFilterLayout.setWeightSum(2);

            // One params object is set on both toggles, so both share the same sizing.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp2.weight = 1;
            lp2.gravity = Gravity.CENTER;

            hkToggle = new ToggleButton(context);
            hkToggle.setLayoutParams(lp2);
            hkToggle.setTextColor(Color.WHITE);
            hkToggle.setTextSize(15);
            hkToggle.setText(context.getString(R.string.exhcange_region_hk));
            // The on and off texts are the same label, so the caption stays the same whether the
            // toggle is checked or not.
            hkToggle.setTextOn(context.getString(R.string.exhcange_region_hk));
            hkToggle.setTextOff(context.getString(R.string.exhcange_region_hk));
            hkToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
            hkToggle.setOnClickListener(this);
            hkToggle.setChecked(false);

            globalToggle = new ToggleButton(context);
            globalToggle.setLayoutParams(lp2);
            globalToggle.setTextColor(Color.WHITE);
            globalToggle.setTextSize(15);
            globalToggle.setText(context.getString(R.string.exhcange_region_global));
            globalToggle.setTextOn(context.getString(R.string.exhcange_region_global));
            globalToggle.setTextOff(context.getString(R.string.exhcange_region_global));
            globalToggle.setBackgroundResource(R.drawable.bg_tgbtn_option_selector);
            globalToggle.setOnClickListener(this);
            // Global starts checked, which matches the list loaded below.
            globalToggle.setChecked(true);

            exchangeFilterLayout.addView(hkToggle);
            exchangeFilterLayout.addView(globalToggle);

        } else {
            exchangeFilterLayout.setVisibility(View.GONE);
        }

        adapter = new StringSpinnerAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        // Example: global markets [A, B] give the list [local entry, A, B]. A null or empty global
        // list gives only the local entry.
        if (showAll) { // All option
            ArrayList<String> alAllMarket = new ArrayList<String>();
            alAllMarket.addAll(hkMarkets);
            if (alGlobalMarket != null && alGlobalMarket.size() > 0) {
                alAllMarket.addAll(alGlobalMarket);
            }
            adapter.setItems(alAllMarket);
        } else {
            // In filter mode with no global markets, setItems is never called, so the list holds
            // whatever the adapter starts with.
            if (alGlobalMarket != null && alGlobalMarket.size() > 0) {
                adapter.setItems(alGlobalMarket);
            }
        }

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View button) {

        if (button.equals(backButton)) {
            dismiss();
        } else if (button.equals(hkToggle)) {
            // Both states are forced after each click, so the pair acts as a two-way choice.
            // Tapping the toggle that is already checked keeps it checked instead of clearing it.
            hkToggle.setChecked(true);
            globalToggle.setChecked(false);
            adapter.setItems(hkMarkets);
        } else if (button.equals(globalToggle)) {
            hkToggle.setChecked(false);
            globalToggle.setChecked(true);
            if (globalMarkets != null && globalMarkets.size() > 0) {
                adapter.setItems(globalMarkets);
            } else {
                adapter.clear();
            }
        }
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
        super.show();
    }
}

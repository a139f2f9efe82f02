/*
 * Shows a titled, full-width list backed by a ProductSpinnerAdapter that starts with only an
 * exchange type, and callers fill the list through getAdapter. A picked row is forwarded to the
 * caller's item listener with this dialog's ListView, and then the dialog closes. The back button
 * closes the dialog without a callback.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.order.adapter.ProductSpinnerAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.trade.protocol.code.ExchangeType;

public class StringListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Context context = null;

    private Button backButton = null;
    private TextView titleView = null;
    private ListView listView = null;

    private ProductSpinnerAdapter adapter = null;

    private AdapterView.OnItemClickListener itemClickListener = null;

    public StringListDialog(Context context, AdapterView.OnItemClickListener listener, String title, ExchangeType exchangeType) {
        super(context, android.R.style.Theme_Holo_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_string_spinner);

        this.itemClickListener = listener;
        this.context = context;

        listView = (ListView)findViewById(R.id.lv_choices);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(title);

        adapter = new ProductSpinnerAdapter(context, exchangeType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    /**
     * Gives the caller the adapter so it can load rows after construction.
     */
    public ProductSpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The caller must pass a non-null listener, because it is called without a check before
        // the dialog closes.
        itemClickListener.onItemClick(listView, view, position, rowId);
        dismiss();
    }

    @Override
    public void show() {
        // Sizing is applied on every show, and widthPixels is read each time, so a dialog that is
        // shown again uses the current screen width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
        super.show();
    }
}

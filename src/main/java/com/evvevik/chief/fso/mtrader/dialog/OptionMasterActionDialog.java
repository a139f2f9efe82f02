/*
 * Offers quote and trade actions for one trade record, showing the record id as the title and the
 * resolved product name under it. A tap on either button calls the matching OptionActionListener
 * method and then dismisses the dialog. Taps on any other view are ignored. The back key can also
 * close the dialog, and it does so without any callback.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.margin.TradeRecord;

public class OptionMasterActionDialog extends Dialog implements View.OnClickListener {

    private Context context = null;

    private TextView titleView = null;
    private TextView productNameView = null;
    private Button quoteButton = null;
    private Button tradeButton = null;

    /**
     * Must be non-null before a button is tapped, because onClick calls it without a check.
     */
    private OptionActionListener listener = null;

    public OptionMasterActionDialog(Context context, TradeRecord tradeRecord, OptionActionListener listener) {
        super(context, android.R.style.Theme_Holo_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option_master_action);
        setCancelable(true);

        this.context = context;
        this.listener = listener;

        titleView = (TextView)findViewById(R.id.tv_title);
        productNameView = (TextView)findViewById(R.id.tv_product_name);

        quoteButton = (Button)findViewById(R.id.btn_quote);
        quoteButton.setOnClickListener(this);
        tradeButton = (Button)findViewById(R.id.btn_trade);
        tradeButton.setOnClickListener(this);

        // With a null record, both text views keep their layout text.
        if (tradeRecord != null) {
            titleView.setText(tradeRecord.getId());
            // The name is looked up by the record id through the shared SymbolNameResolver
            // instance.
            productNameView.setText(SymbolNameResolver.getInstance().getName(tradeRecord.getId()));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(quoteButton)) {
            listener.onQuote();
            dismiss();
        } else if (view.equals(tradeButton)) {
            listener.onTrade();
            dismiss();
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

    /**
     * Callback pair implemented by the opener. Each button tap runs one of these methods just
     * before the dialog closes.
     */
    public interface OptionActionListener {
        public void onQuote();
        public void onTrade();
    }
}

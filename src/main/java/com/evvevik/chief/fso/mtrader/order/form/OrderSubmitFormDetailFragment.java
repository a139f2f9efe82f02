/*
 * Runs the detail part of an order entry form: price, quantity and optional trigger price fields,
 * validity and stop/trigger pickers, and four check boxes. Check box changes and most button
 * clicks are passed to the host activity through ViewStateListener. Touches on the three edit
 * texts open a KeyboardDialog wired to the host's KeyboardActionListener. The host reads the form
 * through the getters and validity checks, and fills it through setPrice, setQty, setTriggerPrice
 * and setExchange. onAttach requires the host to implement both interfaces, and onCreateView must
 * run before any method that touches the views.
 */
package com.evvevik.chief.fso.mtrader.order.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.c_2;
import androidx.core.content.ContextCompat;

import app.util.ClassInfoFormatter;
import app.trade.keyboard.ui.dialog.KeyboardDialog;
import app.trade.keyboard.ui.listener.KeyboardActionListener;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextButton;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.dialog.StringSpinnerDialog;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.labels.ResourceMaps;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.chief.fso.mtrader.util.ValidityUtil;
import com.evvevik.chief.fso.mtrader.widget.listener.ViewStateListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

/**
 * Listens for its own clicks, check box changes, edit text touches and dialog dismissals, and
 * sorts each callback by comparing the source against the stored view or dialog fields.
 */
public class OrderSubmitFormDetailFragment extends BaseFragment
        implements View.OnClickListener, DialogInterface.OnDismissListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set to the host activity in onAttach, and called from every check box change and from most
     * button clicks.
     */
    private ViewStateListener orderListener = null;
    /**
     * Also the host activity; handed to each KeyboardDialog this fragment creates.
     */
    private KeyboardActionListener keyboardListener = null;

    private TextView conditionLabel = null;
    private TextView priceLabel = null;
    private TextView qtyLabel = null;
    private TextView validityLabel = null;
    private TextView stopOrTriggerLabel = null;
    private TextView aoLabel = null;
    private TextView ahftLabel = null;
    private TextView inactiveLabel = null;
    /**
     * Starts invisible in onCreateView; only updateContractSize shows it, and only for sizes above
     * 1.
     */
    private RelativeLayout contractSizeLayout = null;
    private AutoResizeTextView contractSizeValue = null;

    private Button conditionButton = null;
    private AutoResizeTextButton validityButton = null;
    private Button stopOrTriggerButton = null;

    private CheckBox aoCheckBox = null;
    private CheckBox ahftCheckBox = null;
    private CheckBox stopOrTriggerCheckBox = null;
    private CheckBox inactiveCheckBox = null;

    private Button priceMinusButton = null;
    private EditText priceEdit = null;
    private Button pricePlusButton = null;

    private Button qtyMinusButton = null;
    private EditText qtyEdit = null;
    private Button qtyPlusButton = null;

    private Button triggerMinusButton = null;
    private EditText triggerEdit = null;
    private Button triggerPlusButton = null;

    private Button cancelButton = null;
    private Button submitButton = null;

    private TriangleView validityArrow = null;
    private TriangleView stopOrTriggerArrow = null;

    /**
     * True from an accepted cancel or submit click until resetSubmittingRunnable clears it about
     * two seconds later; further cancel and submit clicks are ignored in that window.
     */
    private boolean submitting = false;
    private Runnable resetSubmittingRunnable = null;

    /**
     * Each dialog field is non-null only while its dialog is open; onDismiss sets it back to null,
     * and the null checks in onClick and onTouch stop a second copy from opening.
     */
    private StringSpinnerDialog validityDialog = null;
    private StringSpinnerDialog stopOrTriggerDialog = null;
    private KeyboardDialog keyboardDialog = null;

    /**
     * Built in onCreateView and passed to the picker dialogs when they are created.
     */
    private AdapterView.OnItemClickListener validityItemListener = null;
    private AdapterView.OnItemClickListener stopOrTriggerItemListener = null;
    /**
     * Null until setExchange is called; AO is enabled only when this is HK_EXCHANGE.
     */
    private ExchangeType exchange = null;

    /**
     * Zero until applyBuySellColors sets it, and as an ARGB int zero is fully transparent, so
     * setAhftEnabled(true) before that call gives the AHFT label an invisible color.
     */
    int labelColor = 0;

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

        // Applied on every resume: 11 when c_2.b returns true for the activity, 13 otherwise.
        if (c_2.b(activity)) {
            stopOrTriggerLabel.setTextSize(11);
        } else {
            stopOrTriggerLabel.setTextSize(13);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(
                R.layout.fragment_order_submit_form_detail, container, false);

        conditionLabel = (TextView) view.findViewById(R.id.tv_label_condition);
        priceLabel = (TextView) view.findViewById(R.id.tv_label_price);
        qtyLabel = (TextView) view.findViewById(R.id.tv_label_qty);
        validityLabel = (TextView) view.findViewById(R.id.tv_label_validity);
        stopOrTriggerLabel = (TextView) view
                .findViewById(R.id.tv_label_stop_or_trigger);
        aoLabel = (TextView) view.findViewById(R.id.tv_label_ao);
        ahftLabel = (TextView) view.findViewById(R.id.tv_label_ahft);

        LinearLayout llAhft = (LinearLayout) view.findViewById(R.id.ll_ahft);

        inactiveLabel = (TextView) view.findViewById(R.id.tv_label_inactive);
        final TextView contractSizeLabel = (TextView) view
                .findViewById(R.id.tv_label_contract_size);
        contractSizeLayout = (RelativeLayout) view
                .findViewById(R.id.rl_contract_size);
        // INVISIBLE rather than GONE, so the row keeps its space and the layout does not shift
        // when the size appears.
        contractSizeLayout.setVisibility(View.INVISIBLE);
        contractSizeValue = (AutoResizeTextView) view
                .findViewById(R.id.tv_value_contract_size);

        conditionButton = (Button) view.findViewById(R.id.btn_condition);
        validityButton = (AutoResizeTextButton) view
                .findViewById(R.id.btn_validity);
        validityButton.setOnClickListener(this);
        stopOrTriggerButton = (Button) view
                .findViewById(R.id.btn_stop_or_trigger);
        stopOrTriggerButton.setOnClickListener(this);

        aoCheckBox = (CheckBox) view.findViewById(R.id.cb_ao);
        aoCheckBox.setOnCheckedChangeListener(this);
        ahftCheckBox = (CheckBox) view.findViewById(R.id.cb_ahft);
        ahftCheckBox.setOnCheckedChangeListener(this);
        stopOrTriggerCheckBox = (CheckBox) view
                .findViewById(R.id.cb_stop_or_trigger);
        stopOrTriggerCheckBox.setOnCheckedChangeListener(this);
        inactiveCheckBox = (CheckBox) view.findViewById(R.id.cb_inactive);
        inactiveCheckBox.setOnCheckedChangeListener(this);

        priceMinusButton = (Button) view.findViewById(R.id.btn_price_minus);
        priceMinusButton.setOnClickListener(this);
        priceEdit = (EditText) view.findViewById(R.id.et_price);
        // The edit texts use a touch listener, not a click listener, so the custom keyboard opens
        // from onTouch, which consumes the event.
        priceEdit.setOnTouchListener(this);

        pricePlusButton = (Button) view.findViewById(R.id.btn_price_plus);
        pricePlusButton.setOnClickListener(this);

        qtyMinusButton = (Button) view.findViewById(R.id.btn_qty_minus);
        qtyMinusButton.setOnClickListener(this);
        qtyEdit = (EditText) view.findViewById(R.id.et_qty);
        qtyEdit.setOnTouchListener(this);
        qtyPlusButton = (Button) view.findViewById(R.id.btn_qty_plus);
        qtyPlusButton.setOnClickListener(this);

        triggerMinusButton = (Button) view
                .findViewById(R.id.btn_trigger_price_minus);
        triggerMinusButton.setOnClickListener(this);
        triggerEdit = (EditText) view.findViewById(R.id.et_trigger_price);
        triggerEdit.setOnTouchListener(this);
        triggerPlusButton = (Button) view
                .findViewById(R.id.btn_trigger_price_plus);
        triggerPlusButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // Both sizes are 10 dp turned into pixels and truncated by the cast; on a 2.0 density
        // screen each is 20 px.
        final int size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        final int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        submitButton = (Button) view.findViewById(R.id.btn_confirm);
        submitButton.setOnClickListener(this);

        View subLayout = view.findViewById(R.id.layout_btn_condition);
        TriangleView triArrow = (TriangleView) subLayout
                .findViewById(R.id.v_down_arrow1);
        // The condition arrow is gray because resetForm keeps the condition button disabled; the
        // other two arrows start white and turn gray when their picker is disabled.
        triArrow.setSize(width, size);
        triArrow.setColor(Color.GRAY);
        triArrow.setDirection((byte) 1);

        subLayout = view.findViewById(R.id.layout_btn_validity);
        validityArrow = (TriangleView) subLayout
                .findViewById(R.id.v_down_arrow2);
        validityArrow.setSize(width, size);
        validityArrow.setColor(Color.WHITE);
        validityArrow.setDirection((byte) 1);

        subLayout = view.findViewById(R.id.layout_btn_stop_or_trigger);
        stopOrTriggerArrow = (TriangleView) subLayout
                .findViewById(R.id.v_down_arrow3);
        stopOrTriggerArrow.setSize(width, size);
        stopOrTriggerArrow.setColor(Color.WHITE);
        stopOrTriggerArrow.setDirection((byte) 1);

        // Shows the chosen label, then parses it back to a TimeInForce. Only GDO allows a stop or
        // trigger, and AO additionally needs the HK exchange. Any other validity turns both off.
        validityItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final String value = parent.getAdapter().getItem(position)
                        .toString();

                validityButton.setTextAndResize(value);

                if (TimeInForce.GDO.equals(ValidityUtil.parseValidity(activity,
                        value))) {
                    stopOrTriggerCheckBox.setEnabled(true);

                    if (exchange != null
                            && ExchangeType.HK_EXCHANGE.equals(exchange)) {
                        aoCheckBox.setEnabled(true);
                    } else {
                        aoCheckBox.setEnabled(false);
                    }
                } else {
                    // Unchecking goes through onCheckedChanged, which collapses the trigger row
                    // via the listener, disables the trigger controls and clears the trigger type
                    // and price.
                    if (stopOrTriggerCheckBox.isChecked()) {
                        stopOrTriggerCheckBox.setChecked(false);
                        onCheckedChanged(stopOrTriggerCheckBox, false);
                    }
                    stopOrTriggerCheckBox.setEnabled(false);
                    // Stays gray until the stop/trigger box is checked again, which sets it white
                    // in onCheckedChanged.
                    stopOrTriggerArrow.setColor(Color.GRAY);

                    aoCheckBox.setEnabled(false);
                }
            }
        };

        // Only updates the button text; getStopOrTriggerType reads that text back, so the label is
        // the stored selection.
        stopOrTriggerItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final String value = parent.getAdapter().getItem(position)
                        .toString();

                stopOrTriggerButton.setText(value);
            }
        };

        return view;
    }

    /**
     * Re-reads the label and button strings so a language change is shown. Picker buttons keep
     * their current text until a new choice or resetForm sets it.
     */
    @Override
    public void refreshLanguage() {
        conditionLabel.setText(activity
                .getString(R.string.trade_condition_label));
        priceLabel.setText(activity.getString(R.string.trade_price_label));
        qtyLabel.setText(activity.getString(R.string.trade_qty_label));
        validityLabel
                .setText(activity.getString(R.string.trade_validity_label));
        stopOrTriggerLabel.setText(activity
                .getString(R.string.trade_stop_or_trigger_label));
        aoLabel.setText(activity.getString(R.string.trade_ao_label));
        ahftLabel.setText(activity.getString(R.string.trade_ahft_label));
        inactiveLabel.setText(activity.getString(R.string.trade_inavtive_order));

        cancelButton.setText(activity.getString(R.string.btn_cancel));
        submitButton.setText(activity.getString(R.string.btn_submit));
    }

    /**
     * onDismiss then clears keyboardDialog, so the next touch on an edit text can open a new
     * keyboard.
     */
    public void dismissKeyboard() {
        keyboardDialog.dismiss();
    }

    public String getConditionText() {
        return conditionButton.getText().toString();
    }

    public String getContractSizeText() {
        return contractSizeValue.getText().toString();
    }

    public String getPriceText() {
        return priceEdit.getText().toString();
    }

    public String getQtyText() {
        return qtyEdit.getText().toString();
    }

    public String getTriggerPriceText() {
        return triggerEdit.getText().toString();
    }

    /**
     * Converts the label shown on the button back to a TriggerType through StopTriggerUtil, so the
     * result follows whatever the button currently shows.
     */
    public TriggerType getStopOrTriggerType() {
        return StopTriggerUtil.parseTriggerType(activity,
                stopOrTriggerButton.getText().toString());
    }

    /**
     * Same idea as getStopOrTriggerType: the validity button's text is parsed back to a
     * TimeInForce on each call.
     */
    public TimeInForce getValidity() {
        return ValidityUtil.parseValidity(activity,
                validityButton.getText().toString());
    }

    public String getValidityText() {
        return validityButton.getText().toString();
    }

    public boolean isAhftChecked() {
        return ahftCheckBox.isChecked();
    }

    public boolean isAoChecked() {
        return aoCheckBox.isChecked();
    }

    public boolean isInactiveChecked() {
        return inactiveCheckBox.isChecked();
    }

    /**
     * A price is always required, and a trigger price only while the stop/trigger box is checked.
     * Example: price "12.5", box checked, trigger "" gives false, while the same price with the
     * box unchecked gives true. The auction text placed by AO counts as a price.
     */
    public boolean isInputComplete() {
        boolean result = false;

        if (priceEdit.getText().toString() != null
                && !priceEdit.getText().toString().isEmpty()) {

            if (stopOrTriggerCheckBox.isChecked()) {
                if (triggerEdit.getText().toString() != null
                        && !triggerEdit.getText().toString().isEmpty()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Fails for empty text, text that is not a whole number, and zero. Example: "abc" and
     * "2147483648" both throw in parseInt, leave qtyValue null and give false; "0" gives false;
     * "-5" parses and gives true.
     */
    public boolean isQtyValid() {
        boolean result = true;

        final String qtyString = qtyEdit.getText().toString();
        Integer qtyValue = null;
        if (qtyString != null && !qtyString.isEmpty()) {
            try {
                qtyValue = Integer.parseInt(qtyString);
            } catch (final Exception e) {

            }
        }

        if (qtyString == null
                || qtyString.isEmpty()
                || qtyValue == null
                || qtyValue == 0) {
            result = false;
        }
        return result;
    }

    public boolean isStopOrTriggerChecked() {
        return stopOrTriggerCheckBox.isChecked();
    }

    public void onTradeStatus(InstrumentType rptRecvOrderStatus) {
    }

    /**
     * Puts every control back to its starting state and clears price, trigger price and
     * stop/trigger text; the quantity is left as it is. setChecked(false) on a box that was
     * checked also runs onCheckedChanged, so the host hears about each box that changes.
     */
    public void resetForm() {
        conditionButton.setEnabled(false);
        // The condition text comes from the first entry of ResourceMaps.messageIds, and the button
        // stays disabled.
        conditionButton.setText(ResourceMaps.messageIds.get(0));

        if (exchange != null
                && ExchangeType.HK_EXCHANGE.equals(exchange)) {
            aoCheckBox.setEnabled(true);
        } else {
            aoCheckBox.setEnabled(false);
        }

        aoCheckBox.setChecked(false);
        ahftCheckBox.setEnabled(true);
        ahftCheckBox.setChecked(false);
        inactiveCheckBox.setEnabled(true);
        inactiveCheckBox.setChecked(false);
        priceMinusButton.setEnabled(true);
        pricePlusButton.setEnabled(true);
        priceEdit.setEnabled(true);
        qtyMinusButton.setEnabled(true);
        qtyPlusButton.setEnabled(true);
        qtyEdit.setEnabled(true);
        validityButton.setEnabled(true);
        stopOrTriggerCheckBox.setEnabled(true);
        stopOrTriggerCheckBox.setChecked(false);
        stopOrTriggerButton.setEnabled(false);
        triggerMinusButton.setEnabled(false);
        triggerPlusButton.setEnabled(false);
        triggerEdit.setEnabled(false);

        // Shows the label of the first validity type. VALIDITY_LABELS maps a type to a string
        // resource id, and setText(int) resolves that id.
        validityButton.setText(ValidityUtil.VALIDITY_LABELS.get(
                ValidityUtil.VALIDITY_TYPES.get(0)).intValue());
        stopOrTriggerButton.setText("");
        priceEdit.setText("");
        triggerEdit.setText("");
    }

    /**
     * Sorts the event by which box fired it and keeps the related controls in step. Each branch
     * first passes the new state to the host listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // AO locks price, validity and the stop/trigger box while checked, and writes the auction
        // text into the price field. The trigger controls are disabled either way.
        if (buttonView.equals(aoCheckBox)) {
            orderListener.setSelectable(isChecked);

            priceEdit.setEnabled(!isChecked);
            priceMinusButton.setEnabled(!isChecked);
            pricePlusButton.setEnabled(!isChecked);
            validityButton.setEnabled(!isChecked);
            stopOrTriggerCheckBox.setEnabled(!isChecked);

            stopOrTriggerButton.setEnabled(false);
            triggerMinusButton.setEnabled(false);
            triggerPlusButton.setEnabled(false);
            triggerEdit.setEnabled(false);

            if (isChecked) {
                // If the stop/trigger box was checked, this unchecking runs its own branch below,
                // which tells the host to collapse the trigger row.
                stopOrTriggerCheckBox.setChecked(false);
                priceEdit.setText(activity.getString(R.string.auction_order));
                stopOrTriggerButton.setText("");
                triggerEdit.setText("");

                validityArrow.setColor(Color.GRAY);
                stopOrTriggerArrow.setColor(Color.GRAY);
            } else {
                validityArrow.setColor(Color.WHITE);
                if (stopOrTriggerCheckBox.isChecked()) {
                    stopOrTriggerArrow.setColor(Color.WHITE);
                }
            }
        } else if (buttonView.equals(ahftCheckBox)) {

            orderListener.setVisible(isChecked);

        } else if (buttonView.equals(stopOrTriggerCheckBox)) {
            orderListener.setExpanded(isChecked);

            stopOrTriggerButton.setEnabled(isChecked);
            triggerMinusButton.setEnabled(isChecked);
            triggerPlusButton.setEnabled(isChecked);
            triggerEdit.setEnabled(isChecked);

            // A newly checked stop/trigger defaults to the STOP_LIMIT label and copies the current
            // price as the first trigger price. Example: price "98.5" makes the trigger field show
            // "98.5".
            if (isChecked) {
                stopOrTriggerArrow.setColor(Color.WHITE);
                stopOrTriggerButton.setText(StopTriggerUtil.TRIGGER_LABEL_RES
                        .get(TriggerType.STOP_LIMIT).intValue());
                triggerEdit.setText(priceEdit.getText().toString());
            } else {
                stopOrTriggerArrow.setColor(Color.GRAY);
                stopOrTriggerButton.setText("");
                triggerEdit.setText("");
            }
        } else if (buttonView.equals(inactiveCheckBox)) {
            orderListener.setHighlighted(isChecked);
        }
    }

    /**
     * Picker dialogs are created only when none is open, so repeated taps do not stack them. The
     * price, quantity and trigger plus and minus buttons only forward to the named listener
     * methods; this fragment changes no field values for them.
     */
    @Override
    public void onClick(View view) {
        // If click Condition button
        if (view.equals(conditionButton)) {

        } else if (view.equals(validityButton)) {
            if (validityDialog == null) {
                // Labels come from ValidityUtil for the current exchange when the dialog is built,
                // so a later setExchange shows up the next time the dialog opens.
                validityDialog = new StringSpinnerDialog(activity,
                		validityItemListener, ValidityUtil
                		.getValidityLabels(activity, exchange),
                        getString(R.string.trade_validity_spinner_title));
                validityDialog.setOnDismissListener(this);
                // The list height is 170 dp turned into pixels; the stop/trigger list below uses
                // 130 dp.
                validityDialog.setListHeight((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 170, getResources()
                        .getDisplayMetrics()));
                validityDialog.show();
            }
        } else if (view.equals(stopOrTriggerButton)) {
            if (stopOrTriggerDialog == null) {
                stopOrTriggerDialog = new StringSpinnerDialog(activity,
                        stopOrTriggerItemListener, StopTriggerUtil
                        .getTriggerLabels(activity,
                                exchange),
                        getString(R.string.trade_stop_or_trigger_spinner_title));
                stopOrTriggerDialog.setOnDismissListener(this);
                stopOrTriggerDialog.setListHeight((int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,
                                getResources().getDisplayMetrics()));
                stopOrTriggerDialog.show();
            }
        } else if (view.equals(priceMinusButton)) {
            orderListener.resetLayout();
        } else if (view.equals(pricePlusButton)) {
            orderListener.reset();
        } else if (view.equals(qtyMinusButton)) {
            orderListener.expandAll();
        } else if (view.equals(qtyPlusButton)) {
            orderListener.dismiss2();
        } else if (view.equals(triggerMinusButton)) {
            orderListener.hide();
        } else if (view.equals(triggerPlusButton)) {
            orderListener.show2();
        } else if (view.equals(cancelButton)) {
            // The flag is set before the thread starts, so a second tap on cancel or submit within
            // about two seconds does nothing. Each accepted tap starts a new thread.
            if (!submitting) {
                submitting = true;
                new Thread(resetSubmittingRunnable).start();
                orderListener.collapseAll();
            }
        } else if (view.equals(submitButton)) {
        	
            if (!submitting) {
                submitting = true;
                new Thread(resetSubmittingRunnable).start();
                orderListener.refresh();

            }

        }
    }

    /**
     * Clearing the matching field lets the next click or touch create that dialog again; all three
     * dialogs use this fragment as their dismiss listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog.equals(validityDialog)) {
            validityDialog = null;
        } else if (dialog.equals(stopOrTriggerDialog)) {
            stopOrTriggerDialog = null;
        } else if (!dialog.equals(null)) {
            if (dialog.equals(keyboardDialog))
                keyboardDialog = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The keyboard opens only on finger-up, and a single shared keyboardDialog field means at
        // most one keyboard is open for the three fields.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (view.equals(priceEdit)) {

                if (keyboardDialog == null) {
                    // Each keyboard is given a title resource, the host's KeyboardActionListener
                    // and a view id. Price and trigger price allow decimals; quantity passes false
                    // and never calls setDecimalAllowed.
                    keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_price, keyboardListener, R.id.et_price, true);
                    keyboardDialog.setOnDismissListener(this);
                    keyboardDialog.setDecimalAllowed(true);
                    keyboardDialog.show();
                }

            } else if (view.equals(qtyEdit)) {

                if (keyboardDialog == null) {
                    keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_qty, keyboardListener, R.id.et_qty, false);
                    keyboardDialog.setOnDismissListener(this);
                    keyboardDialog.show();
                }

            } else if (view.equals(triggerEdit)) {

                if (keyboardDialog == null) {
                    keyboardDialog = new KeyboardDialog(activity, R.string.keyboard_title_trigger_price, keyboardListener, R.id.et_touch_price, true);
                    keyboardDialog.setOnDismissListener(this);
                    keyboardDialog.setDecimalAllowed(true);
                    keyboardDialog.show();
                }

            }
        }
        // Returns true for every event, so the edit text's own touch handling does not run.
        return true;
    }

    /**
     * The reset runnable is built here, after the activity exists, and cancel and submit clicks
     * use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Allows the next cancel or submit click only after a two second pause
        resetSubmittingRunnable = new Runnable() {
            @Override
            public void run() {
                // The sleep sets how long the cancel and submit guard lasts. If the thread is
                // interrupted, the stack trace is printed and the flag is still cleared.
                try {
                    Thread.sleep(2000);
                } catch (final InterruptedException e) {
                    e.printStackTrace();

                }

                // Written from the background thread started in onClick, and read on the UI
                // thread.
                submitting = false;

            }
        };
    }

    /**
     * Only stores the value; AO state follows it at the next resetForm, validity choice or
     * applyBuySellColors, and new picker dialogs use it for their labels.
     */
    public void setExchange(ExchangeType tyExchange) {
        exchange = tyExchange;
    }

    /**
     * Boolean is unboxed for the calls below, so passing null throws NullPointerException. The
     * enabled color is labelColor, so applyBuySellColors should run first.
     */
    public void setAhftEnabled(Boolean enabled) {

        ahftCheckBox.setEnabled(enabled);

        /** Set labels text color **/
        if (enabled) {
            ahftLabel.setTextColor(labelColor);
        } else {
            ahftLabel.setTextColor(Color.GRAY);
        }
    }

    /**
     * Picks the buy or sell label color and the submit background, then colors every label. The AO
     * label stays gray unless the exchange is HK.
     */
    public void applyBuySellColors(boolean isBuy) {

        /** Set buy/sell button colors **/
        if (isBuy) {
            labelColor = ContextCompat.getColor(activity, R.color.btn_buy_label);
            submitButton
			.setBackgroundResource(R.drawable.bg_btn_blue_selector);

        } else {
            labelColor = ContextCompat.getColor(activity, R.color.btn_sell_label);
            submitButton
			.setBackgroundResource(R.drawable.bg_btn_red_selector);

        }

        /** Set labels text color **/
        conditionLabel.setTextColor(labelColor);
        priceLabel.setTextColor(labelColor);
        qtyLabel.setTextColor(labelColor);
        validityLabel.setTextColor(labelColor);
        stopOrTriggerLabel.setTextColor(labelColor);

        if (exchange != null && ExchangeType
			.HK_EXCHANGE.equals(exchange)) {
            aoLabel.setTextColor(labelColor);
        } else {
            aoLabel.setTextColor(Color.GRAY);
        }

        ahftLabel.setTextColor(labelColor);
        inactiveLabel.setTextColor(labelColor);
    }

    /**
     * Both casts fail fast: a host that is not a BaseActivity, or that lacks either listener
     * interface, causes a ClassCastException here, before any view is created.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (BaseActivity) activity;

        if (activity instanceof ViewStateListener) {
            orderListener = (ViewStateListener) activity;
        } else {
            throw new ClassCastException(ClassInfoFormatter.format(activity, new StringBuilder(), " must implement OrderSubmitFormDetailActionListener"));
        }

        if (activity instanceof KeyboardActionListener) {
            keyboardListener = (KeyboardActionListener) activity;
        } else {
            throw new ClassCastException(ClassInfoFormatter.format(activity, new StringBuilder(), " must implement KeyboardActionListener"));
        }

    }

    /**
     * With direct set, the text is written unchanged and the method returns true. Otherwise the
     * text and the field are passed to c_2.a, whose return value is passed back to the caller.
     */
    public boolean setPrice(TradeRecord tradeRecord, String price, boolean direct) {

        if (direct) {
            priceEdit.setText(price);
            return true;
        } else {
            return c_2.a(activity, tradeRecord, price, priceEdit);
        }

    }

    /**
     * The new value is logged first; null and empty input both clear the field.
     */
    public void setQty(String qty) {
        DebugLog.getInstance().logWarning(OrderSubmitFormDetailFragment.class.getSimpleName(), "[setQty] newQty = " + qty, 6);

        if (qty != null && !qty.isEmpty()) {
            qtyEdit.setText(qty);
        } else {
            qtyEdit.setText("");
        }
    }

    /**
     * Shows the row only when the text parses to more than 1. Example: "100" shows "100"; "1" or
     * "0.5" hides it; "abc" throws in Float.valueOf and hides it; null changes nothing.
     */
    public void updateContractSize(String contractSize) {
        if (contractSize != null) {
            try {
                if (Float.valueOf(contractSize) > 1) {
                    contractSizeLayout.setVisibility(View.VISIBLE);
                    contractSizeValue.setTextAndResize(contractSize);
                } else {
                    contractSizeLayout.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                contractSizeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void validateQty(String qty) {
    }

    public void validatePrice(String price) {
        if (price != null) {
            price.isEmpty();
        }
    }

    /**
     * Runs the price text through NumberFormatter.formatValue and then normalizeValue for the
     * given trade record. Any exception gives null, so callers must handle a null price. The
     * activity parameter hides the field of the same name.
     */
    public String formatPrice(BaseActivity activity, TradeRecord trdRec) {
        try {
            String price = priceEdit.getText().toString();
            return NumberFormatter.normalizeValue(NumberFormatter.formatValue(activity, trdRec, price, false), trdRec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same steps as formatPrice, applied to the trigger price field; any exception gives null.
     */
    public String formatTriggerPrice(BaseActivity activity, TradeRecord trdRec) {
        try {
            String triggerPrice = triggerEdit.getText().toString();
            return NumberFormatter.normalizeValue(NumberFormatter.formatValue(activity, trdRec, triggerPrice, false), trdRec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same contract as setPrice, but it writes to the trigger price field.
     */
    public boolean setTriggerPrice(TradeRecord tradeRecord, String price, boolean direct) {
        if (direct) {
            triggerEdit.setText(price);
            return true;
        } else {
            return c_2.a(activity, tradeRecord, price, triggerEdit);
        }
    }

}

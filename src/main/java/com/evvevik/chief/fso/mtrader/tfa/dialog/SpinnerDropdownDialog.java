/*
 * A dropdown list is shown as a separate untitled dialog, placed at a given screen position and
 * width so it sits against an anchor view. Items are displayed through a StringSpinnerAdapter. A
 * tap sends the item's string to a MessageCallback and dismisses the list. Placement is applied in
 * show, so the constructor's anchor values only take effect when show is called.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvevik.chief.fso.mtrader.login.adapter.StringSpinnerAdapter;
import com.evvevik.chief.fso.mtrader.tfa.listener.MessageCallback;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class SpinnerDropdownDialog extends Dialog implements AdapterView.OnItemClickListener {

    // ===========================================================
    // Data Objects
    // ===========================================================

    private Context context = null;

    /**
     * Anchor geometry in pixels; -1 until the constructor assigns the real values.
     */
    private int anchorWidth = -1;
    private int anchorX = -1;
    private int anchorY = -1;

    private ArrayList<String> items = null;
    private MessageCallback listener = null;

    private ListView listView = null;
    private StringSpinnerAdapter adapter = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SpinnerDropdownDialog(Context context, int anchorWidth, int anchorX, int anchorY, ArrayList<String> items, MessageCallback listener) {
        super(context);

        this.context = context;

        this.anchorWidth = anchorWidth;
        this.anchorX = anchorX;
        this.anchorY = anchorY;

        this.items = items;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No dimming, so the screen behind stays as it is while the list is open.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_spinner_dropdown);

        listView = (ListView) findViewById(R.id.lv_spinner);
        // onItemClick uses list positions to index items, so the adapter must present the items in
        // the same order.
        adapter = new StringSpinnerAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // ===========================================================
    // Methods for/from SuperClass
    // ===========================================================

    @Override
    public void show() {
        // Place the dropdown just below the anchor view
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner instead of from
        // its centre.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = anchorWidth;
        params.x = anchorX;
        // Adds 5dp converted to pixels. At a density of 2.0, an anchorY of 305 becomes 315; at 3.0
        // it becomes 320.
        params.y = anchorY + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        getWindow().setAttributes(params);

        // The attributes are set before super.show, so the window opens with its final position
        // and width.
        super.show();
    }

    // ===========================================================
    // Listeners, Methods for/from Interfaces
    // ===========================================================

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The listener is called before dismiss; with a null listener the tap only closes the
        // list.
        if (listener != null)
            listener.onMessage(items.get(position));
        dismiss();
    }

}

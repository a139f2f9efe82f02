/*
 * Converts between order validity (time in force) values and their localized labels.
 * VALIDITY_TYPES fixes which validities are offered and in what order, getValidityLabels renders
 * them for a picker, and parseValidity maps a picked label back to its value.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.app.Activity;
import android.content.Context;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.TimeInForce;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ValidityUtil {

    public static final ArrayList<TimeInForce> VALIDITY_TYPES = new ArrayList<TimeInForce>();
    static {
        VALIDITY_TYPES.add(TimeInForce.GDO);
        VALIDITY_TYPES.add(TimeInForce.FAK);
        VALIDITY_TYPES.add(TimeInForce.FOK);
        VALIDITY_TYPES.add(TimeInForce.GTC);
    }

    /**
     * Also has a label for DATE, which is not in VALIDITY_TYPES and is not matched by
     * parseValidity.
     */
    public static final HashMap<TimeInForce, Integer> VALIDITY_LABELS = new HashMap<TimeInForce, Integer>();
    static {
        VALIDITY_LABELS.put(TimeInForce.GDO, R.string.validity_gdo);
        VALIDITY_LABELS.put(TimeInForce.FAK, R.string.validity_fak);
        VALIDITY_LABELS.put(TimeInForce.FOK, R.string.validity_fok);
        VALIDITY_LABELS.put(TimeInForce.GTC, R.string.validity_gtc);
        VALIDITY_LABELS.put(TimeInForce.DATE, R.string.validity_date);
    }
    

    /**
     * Returns null when the label matches none of the four offered validities, including the DATE
     * label.
     */
    public static TimeInForce parseValidity(Context context, String validityLabel) {

        TimeInForce validity = null;

        if (context.getText(R.string.validity_gdo).equals(validityLabel)) {
            validity = TimeInForce.GDO;
        } else if (context.getText(R.string.validity_fak).equals(validityLabel)) {
            validity = TimeInForce.FAK;
        } else if (context.getText(R.string.validity_fok).equals(validityLabel)) {
            validity = TimeInForce.FOK;
        } else if (context.getText(R.string.validity_gtc).equals(validityLabel)) {
            validity = TimeInForce.GTC;
        }

        return validity;
    }

    // FAK and FOK are not offered for the global exchange.
    public static ArrayList<String> getValidityLabels(Activity activity, ExchangeType exchangeType) {
        ArrayList<String> labels = new ArrayList<String>();

        for (int i=0; i<VALIDITY_TYPES.size(); i++) {
            TimeInForce timeInForce = VALIDITY_TYPES.get(i);
            // For the global exchange only GDO and GTC remain, in that order; a null or any other
            // exchange gets all four.
            if(exchangeType==null || !ExchangeType.GLOBAL_EXCHANGE.equals(exchangeType) || (!TimeInForce.FAK.equals(timeInForce) && !TimeInForce.FOK.equals(timeInForce))) {
            	labels.add(activity.getString(VALIDITY_LABELS.get(timeInForce)));
            }
        }

        return labels;
    }
}

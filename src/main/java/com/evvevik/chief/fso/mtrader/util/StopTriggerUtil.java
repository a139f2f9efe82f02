/*
 * Translates between trigger order types, their on-screen labels and a short text form of their
 * condition. The type lists decide which triggers a picker offers, with the global exchange
 * limited to stop limit; getTriggerLabels and parseTriggerType turn types into labels and back,
 * and formatCondition and parseConditionCode write and split condition strings such as "UT>=100".
 * isTriggerOrderStatus picks out the order statuses that belong to trigger orders.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.app.Activity;
import android.content.Context;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.TriggerType;

import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StopTriggerUtil {

    /**
     * The order here is the order in which getTriggerLabels lists the labels.
     */
    public static final ArrayList<TriggerType> TRIGGER_TYPES = new ArrayList<TriggerType>();
    static {
        TRIGGER_TYPES.add(TriggerType.STOP_LIMIT);
        TRIGGER_TYPES.add(TriggerType.UP_TRIGGER);
        TRIGGER_TYPES.add(TriggerType.DOWN_TRIGGER);
    }

    public static final ArrayList<TriggerType> GLOBAL_TRIGGER_TYPES = new ArrayList<TriggerType>();
    static {
        GLOBAL_TRIGGER_TYPES.add(TriggerType.STOP_LIMIT);
    }

    /**
     * Covers six trigger types, more than either picker list offers, so labels also exist for OCO,
     * time to send and enhance stop.
     */
    public static final HashMap<TriggerType, Integer> TRIGGER_LABEL_RES = new HashMap<TriggerType, Integer>();
    static {
        TRIGGER_LABEL_RES.put(TriggerType.STOP_LIMIT, R.string.stop_loss);
        TRIGGER_LABEL_RES.put(TriggerType.UP_TRIGGER, R.string.up_trigger);
        TRIGGER_LABEL_RES.put(TriggerType.DOWN_TRIGGER, R.string.down_trigger);
        TRIGGER_LABEL_RES.put(TriggerType.OCO, R.string.on_cancel_the_other);
        TRIGGER_LABEL_RES.put(TriggerType.TIME_TO_SEND, R.string.time_to_send);
        TRIGGER_LABEL_RES.put(TriggerType.ENHANCE_STOP, R.string.enhance_stop);
    }

    public static final HashMap<TriggerType, Integer> STOP_LOSS_LABEL_RES = new HashMap<TriggerType, Integer>();
    static {
        STOP_LOSS_LABEL_RES.put(TriggerType.STOP_LIMIT, R.string.stop_loss);
    }

    /**
     * Maps the codes that formatCondition writes back to their trigger types.
     */
    public static final HashMap<String, TriggerType> CODE_TO_TRIGGER = new HashMap<String, TriggerType>();
    static {
        CODE_TO_TRIGGER.put("SL", TriggerType.STOP_LIMIT);
        CODE_TO_TRIGGER.put("UT", TriggerType.UP_TRIGGER);
        CODE_TO_TRIGGER.put("DT", TriggerType.DOWN_TRIGGER);
    }

    /**
     * Compares the label with each localized string in turn; a null or unmatched label returns
     * NOT_TRIGGER_ORDER rather than null.
     */
    public static TriggerType parseTriggerType(Context context, String triggerLabel) {
        if (context.getText(R.string.stop_loss).equals(triggerLabel)) {
            return TriggerType.STOP_LIMIT;
        } else if (context.getText(R.string.up_trigger).equals(triggerLabel)) {
            return TriggerType.UP_TRIGGER;
        } else if (context.getText(R.string.down_trigger).equals(triggerLabel)) {
            return TriggerType.DOWN_TRIGGER;
        } else if (context.getText(R.string.on_cancel_the_other).equals(triggerLabel)) {
            return TriggerType.OCO;
        } else if (context.getText(R.string.time_to_send).equals(triggerLabel)) {
            return TriggerType.TIME_TO_SEND;
        } else if (context.getText(R.string.enhance_stop).equals(triggerLabel)) {
            return TriggerType.ENHANCE_STOP;
        }
        return TriggerType.NOT_TRIGGER_ORDER;
    }

    public static boolean isTriggerSupported(TriggerType triggerType, ExchangeType exchangeType) {
    	// A null exchange type counts as non-global and is checked against the full list.
    	if (!ExchangeType.GLOBAL_EXCHANGE.equals(exchangeType)) {
    		return TRIGGER_TYPES.contains(triggerType);
    	}
    	else {
    		return GLOBAL_TRIGGER_TYPES.contains(triggerType);
    	}
    }

    public static ArrayList<String> getTriggerLabels(Activity activity, ExchangeType exchangeType) {
        ArrayList<String> labels = new ArrayList<String>();

        // Any exception, such as a listed type without a label whose null id fails to unbox, is
        // printed and the labels collected so far are returned.
        try {
	    	if (exchangeType==null || !ExchangeType.GLOBAL_EXCHANGE.equals(exchangeType)) {
		        for (int i=0; i<TRIGGER_TYPES.size(); i++) {
		            labels.add(activity.getString(TRIGGER_LABEL_RES.get(TRIGGER_TYPES.get(i))));
		        }
	    	}
	    	else {
		        for (int i=0; i<GLOBAL_TRIGGER_TYPES.size(); i++) {
		            labels.add(activity.getString(TRIGGER_LABEL_RES.get(GLOBAL_TRIGGER_TYPES.get(i))));
		        }
	    	}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }

        return labels;
    }

    /**
     * type must not be null, since a switch on a null enum throws NullPointerException. For value
     * "100", stop limit gives "SL : 100", up trigger "UT>=100" and down trigger "DT<=100"; time to
     * send, OCO and enhance stop return the type's own code, and any other type keeps "-".
     */
    public static String formatCondition(TriggerType type, String value) {
        String condition = "-";
        StringBuffer tempString = new StringBuffer();
        tempString.setLength(0);
        
        switch (type) {
        case NOT_TRIGGER_ORDER:
            condition = "-";
            break;
        case STOP_LIMIT:
            condition = tempString.append("SL").append(" ").append(":").append(" ").append(value).toString();
            break;
        case UP_TRIGGER:
            condition = tempString.append("UT").append(">=").append(value).toString();
            break;
        case DOWN_TRIGGER:
            condition = tempString.append("DT").append("<=").append(value).toString();
            break;
        case TIME_TO_SEND:
        case OCO:
        case ENHANCE_STOP:
            condition = type.getCode();
            break;
        }
        
        return condition;
    }

    // Splits a condition such as "UT>=100" into its code and value; null if it is not a valid condition.
    public static String[] parseConditionCode(String text) {

        if (text != null && (text.contains("UT") || text.contains("DT") || text.contains("SL"))) {

            // Spaces are removed first, so "SL : 100" becomes "SL:100" and splits into ["SL",
            // "100"].
            String conditionCode = text.replace(" ", "");
            DebugLog.getInstance().logWarning("OrderStopTriggerUtil", "conditionCode = "+conditionCode, 6);

            String[] code = null;

            // "<=" is tried before ">=" and ":", so the first operator found in that order decides
            // the split.
            if (conditionCode.contains("<=")) {
                code = conditionCode.split("<=");
            } else if (conditionCode.contains(">=")) {
                code = conditionCode.split(">=");
            } else if (conditionCode.contains(":")) {
                code = conditionCode.split(":");
            }

            // split drops trailing empty strings, so "UT>=" yields one part and returns null, as
            // does text that splits into more than two parts, such as "UT>=1>=2".
            if (code != null && code.length == 2) {
                DebugLog.getInstance().logWarning("OrderStopTriggerUtil", "code[1] = "+code[1], 6);
                return code;
            }
        }

        return null;
    }
    
    /**
     * True for the six trigger-order statuses, including the inactive and queued-in-exchange ones;
     * a null status gives false.
     */
    public static boolean isTriggerOrderStatus(OrderStatus orderStatus) {
        return (OrderStatus.TRIGGER_ORDER.equals(orderStatus) ||
               OrderStatus.TRIGGER_ORDER_UNDER_CREDIT_PENDING.equals(orderStatus) ||
               OrderStatus.TRIGGER_ORDER_QUEUED_IN_EXCHANGE.equals(orderStatus) ||
               OrderStatus.TRIGGER_ORDER_WITH_AMENDMENT_REQUEST.equals(orderStatus) ||
               OrderStatus.TRIGGER_ORDER_WITH_CANCEL_REQUEST.equals(orderStatus) ||
               OrderStatus.TRIGGER_ORDER_INACTIVE.equals(orderStatus));
    }
}

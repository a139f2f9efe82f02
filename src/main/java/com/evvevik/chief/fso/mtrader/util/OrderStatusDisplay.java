/*
 * Maps each order status to how it is shown: a label string resource plus a background and a text
 * color resource, and keeps fixed groups of statuses used to classify orders. The three style
 * getters share one rule: a queued order whose executed quantity parses to a whole number above
 * zero borrows the partially-filled style, and a null status or one without an entry gets a fixed
 * fallback. isOpen, isNotClosed and isInactive only test membership in the groups. All tables are
 * filled once in static initializers and afterwards only read here.
 */
package com.evvevik.chief.fso.mtrader.util;

import app.trade.protocol.code.OrderStatus;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderStatusDisplay {

    /**
     * Holder of three Android resource ids; the values are ids to resolve through resources, not
     * the text or color values themselves.
     */
    private static class StatusStyle {
        private int nameResId;
        private int backgroundColor;
        private int textColor;

        public StatusStyle(int nameResId, int backgroundColor, int textColor) {
            this.nameResId = nameResId;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        public int getBackgroundColor() {
            return this.backgroundColor;
        }

        public int getNameResId() {
            return this.nameResId;
        }

        public int getTextColor() {
            return this.textColor;
        }

    }

	/**
	 * Several statuses share one look: every amendment request under credit pending, whether new,
	 * queued or inactive and staff or not, uses the credit-amend label and colors, and
	 * TRIGGER_ORDER_INACTIVE reuses the inactive style. Each background is paired with either
	 * white or black text, so changing a background may call for changing its text color too. A
	 * status missing from this map does not fail; the getters below return their fallback values
	 * for it.
	 */
	public static final HashMap<OrderStatus, StatusStyle> STATUS_STYLES = new HashMap<OrderStatus, StatusStyle>();
    static {
        STATUS_STYLES.put(OrderStatus.UNKNOWN, new StatusStyle(R.string.order_status_name_unknown, R.color.bg_order_status_unknown, R.color.black));
        STATUS_STYLES.put(OrderStatus.NEW_ORDER, new StatusStyle(R.string.order_status_name_new, R.color.bg_order_status_new, R.color.black));
        STATUS_STYLES.put(OrderStatus.HELD_ORDER, new StatusStyle(R.string.order_status_name_held, R.color.bg_order_status_held, R.color.black));
        STATUS_STYLES.put(OrderStatus.INACTIVE_ORDER, new StatusStyle(R.string.order_status_name_inactive, R.color.bg_order_status_inactive, R.color.black));
        STATUS_STYLES.put(OrderStatus.QUEUED_ORDER, new StatusStyle(R.string.order_status_name_queue, R.color.bg_order_status_queued, R.color.black));
        STATUS_STYLES.put(OrderStatus.CANCELLED, new StatusStyle(R.string.order_status_name_cancelled, R.color.bg_order_status_cancelled, R.color.white));
        STATUS_STYLES.put(OrderStatus.REJECTED, new StatusStyle(R.string.order_status_name_rejected, R.color.bg_order_status_rejected, R.color.white));
        STATUS_STYLES.put(OrderStatus.DELETED, new StatusStyle(R.string.order_status_name_deleted, R.color.bg_order_status_deleted, R.color.white));
        STATUS_STYLES.put(OrderStatus.FULLY_EXECUTED, new StatusStyle(R.string.order_status_name_filled, R.color.bg_order_status_filled, R.color.white));
        STATUS_STYLES.put(OrderStatus.NEW_ORDER_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_new, R.color.bg_order_status_credit_new, R.color.white));
        STATUS_STYLES.put(OrderStatus.INACTIVE_ORDER_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_new, R.color.bg_order_status_credit_new, R.color.white));
        STATUS_STYLES.put(OrderStatus.NEW_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_amend, R.color.bg_order_status_credit_amend, R.color.white));
        STATUS_STYLES.put(OrderStatus.QUEUED_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_amend, R.color.bg_order_status_credit_amend, R.color.white));
        STATUS_STYLES.put(OrderStatus.INACTIVE_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_amend, R.color.bg_order_status_credit_amend, R.color.white));
        STATUS_STYLES.put(OrderStatus.QUEUED_ORDER_WITH_AMENDMENT_REQUEST, new StatusStyle(R.string.order_status_name_amending, R.color.bg_order_status_amending, R.color.white));
        STATUS_STYLES.put(OrderStatus.QUEUED_ORDER_WITH_CANCEL_REQUEST, new StatusStyle(R.string.order_status_name_cancelling, R.color.bg_order_status_cancelling, R.color.white));
        STATUS_STYLES.put(OrderStatus.NEW_ORDER_WITH_AMENDMENT_REQUEST, new StatusStyle(R.string.order_status_name_amending, R.color.bg_order_status_amending, R.color.white));
        STATUS_STYLES.put(OrderStatus.NEW_ORDER_WITH_CANCEL_REQUEST, new StatusStyle(R.string.order_status_name_cancelling, R.color.bg_order_status_cancelling, R.color.white));
        STATUS_STYLES.put(OrderStatus.INACTIVE_ORDER_WITH_CANCEL_REQUEST, new StatusStyle(R.string.order_status_name_cancelling, R.color.bg_order_status_cancelling, R.color.white));
        STATUS_STYLES.put(OrderStatus.INACTIVE_ORDER_WITH_AMENDMENT_REQUEST, new StatusStyle(R.string.order_status_name_amending, R.color.bg_order_status_amending, R.color.white));
        // Trigger-order statuses, including their credit-pending forms, use black text.
        STATUS_STYLES.put(OrderStatus.TRIGGER_ORDER, new StatusStyle(R.string.order_status_name_pending, R.color.bg_order_status_pending, R.color.black));
        STATUS_STYLES.put(OrderStatus.TRIGGER_ORDER_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_pend_credit, R.color.bg_order_status_pend_credit, R.color.black));
        STATUS_STYLES.put(OrderStatus.TRIGGER_ORDER_QUEUED_IN_EXCHANGE, new StatusStyle(R.string.order_status_name_working, R.color.bg_order_status_working, R.color.black));
        STATUS_STYLES.put(OrderStatus.TRIGGER_ORDER_WITH_AMENDMENT_REQUEST, new StatusStyle(R.string.order_status_name_pend_amend, R.color.bg_order_status_pend_amend, R.color.black));
        STATUS_STYLES.put(OrderStatus.TRIGGER_ORDER_WITH_CANCEL_REQUEST, new StatusStyle(R.string.order_status_name_pend_cancel, R.color.bg_order_status_pend_cancel, R.color.black));
        STATUS_STYLES.put(OrderStatus.TRIGGER_ORDER_INACTIVE, new StatusStyle(R.string.order_status_name_inactive, R.color.bg_order_status_inactive, R.color.black));
        STATUS_STYLES.put(OrderStatus.STAFF_NEW_ORDER_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_new, R.color.bg_order_status_credit_new, R.color.white));
        STATUS_STYLES.put(OrderStatus.STAFF_INACTIVE_ORDER_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_new, R.color.bg_order_status_credit_new, R.color.white));
        STATUS_STYLES.put(OrderStatus.STAFF_TRIGGER_ORDER_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_pend_credit, R.color.bg_order_status_pend_credit, R.color.black));
        STATUS_STYLES.put(OrderStatus.STAFF_NEW_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_amend, R.color.bg_order_status_credit_amend, R.color.white));
        STATUS_STYLES.put(OrderStatus.STAFF_INACTIVE_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_amend, R.color.bg_order_status_credit_amend, R.color.white));
        STATUS_STYLES.put(OrderStatus.STAFF_QUEUED_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING, new StatusStyle(R.string.order_status_name_credit_amend, R.color.bg_order_status_credit_amend, R.color.white));
        STATUS_STYLES.put(OrderStatus.CANCELLING, new StatusStyle(R.string.order_status_name_cancelling, R.color.bg_order_status_cancelling, R.color.white));
        STATUS_STYLES.put(OrderStatus.AMENDING, new StatusStyle(R.string.order_status_name_amending, R.color.bg_order_status_amending, R.color.white));
        STATUS_STYLES.put(OrderStatus.AMEND_CANCELLING, new StatusStyle(R.string.order_status_name_amend_cancelling, R.color.bg_order_status_amend_cancelling, R.color.white));
        STATUS_STYLES.put(OrderStatus.RELEASING, new StatusStyle(R.string.order_status_name_releasing, R.color.bg_order_status_releasing, R.color.black));
        STATUS_STYLES.put(OrderStatus.INACTIVATING, new StatusStyle(R.string.order_status_name_inactivating, R.color.bg_order_status_inactivating, R.color.black));
        STATUS_STYLES.put(OrderStatus.MULTI_PARTIALLY_FILLED, new StatusStyle(R.string.order_status_name_multi_partially_filled, R.color.bg_order_status_multi_partially_filled, R.color.white));
        // The getters look this entry up directly for queued orders that have executions, so it
        // must stay in the map or those lookups would throw NullPointerException.
        STATUS_STYLES.put(OrderStatus.PARTIALLY_FILLED, new StatusStyle(R.string.order_status_name_partially_filled, R.color.bg_order_status_partially_filled,R.color.white));
        STATUS_STYLES.put(OrderStatus.MULTI_FILLED, new StatusStyle(R.string.order_status_name_multi_filled, R.color.bg_order_status_multi_filled, R.color.white));
        STATUS_STYLES.put(OrderStatus.MULTI_PRICE, new StatusStyle(R.string.order_status_name_multi_price, R.color.bg_order_status_multi_price, R.color.white));
        STATUS_STYLES.put(OrderStatus.PROCESSING, new StatusStyle(R.string.order_status_name_processing, R.color.bg_order_status_processing, R.color.black));
   }

    /**
     * Only fully executed orders count here; partial and multi fills are grouped in
     * PARTIALLY_OR_FILLED_STATUSES.
     */
    public static final ArrayList<OrderStatus> FILLED_STATUSES = new ArrayList<OrderStatus>();
    static {
        FILLED_STATUSES.add(OrderStatus.FULLY_EXECUTED);
    }

    /**
     * Held orders and orders being inactivated count as inactive alongside the inactive-order
     * statuses, including staff and trigger variants.
     */
    public static final ArrayList<OrderStatus> INACTIVE_STATUSES = new ArrayList<OrderStatus>();
    static {
    	INACTIVE_STATUSES.add(OrderStatus.HELD_ORDER);
    	INACTIVE_STATUSES.add(OrderStatus.INACTIVE_ORDER);
    	INACTIVE_STATUSES.add(OrderStatus.INACTIVE_ORDER_UNDER_CREDIT_PENDING);
    	INACTIVE_STATUSES.add(OrderStatus.INACTIVE_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING);
    	INACTIVE_STATUSES.add(OrderStatus.INACTIVE_ORDER_WITH_CANCEL_REQUEST);
    	INACTIVE_STATUSES.add(OrderStatus.INACTIVE_ORDER_WITH_AMENDMENT_REQUEST);
    	INACTIVE_STATUSES.add(OrderStatus.TRIGGER_ORDER_INACTIVE);
    	INACTIVE_STATUSES.add(OrderStatus.STAFF_INACTIVE_ORDER_UNDER_CREDIT_PENDING);
    	INACTIVE_STATUSES.add(OrderStatus.STAFF_INACTIVE_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING);
    	INACTIVE_STATUSES.add(OrderStatus.INACTIVATING);
    }

    /**
     * Cancelling is listed with the final statuses, so an order with a cancel in progress already
     * tests as closed; AMEND_CANCELLING and the statuses with a cancel request are not in this
     * list and test as open.
     */
    public static final ArrayList<OrderStatus> CLOSED_STATUSES = new ArrayList<OrderStatus>();
    static {
        CLOSED_STATUSES.add(OrderStatus.CANCELLED);
        CLOSED_STATUSES.add(OrderStatus.DELETED);
        CLOSED_STATUSES.add(OrderStatus.REJECTED);
        CLOSED_STATUSES.add(OrderStatus.FULLY_EXECUTED);
        CLOSED_STATUSES.add(OrderStatus.CANCELLING);
    }
    
	/**
	 * Fully executed plus each partial and multi-fill status, including multi-price.
	 */
	public static final ArrayList<OrderStatus> PARTIALLY_OR_FILLED_STATUSES = new ArrayList<OrderStatus>();
    static {
    	PARTIALLY_OR_FILLED_STATUSES.add(OrderStatus.FULLY_EXECUTED);
    	PARTIALLY_OR_FILLED_STATUSES.add(OrderStatus.PARTIALLY_FILLED);
    	PARTIALLY_OR_FILLED_STATUSES.add(OrderStatus.MULTI_PARTIALLY_FILLED);
    	PARTIALLY_OR_FILLED_STATUSES.add(OrderStatus.MULTI_FILLED);
    	PARTIALLY_OR_FILLED_STATUSES.add(OrderStatus.MULTI_PRICE);
    }
    
    // A queued order with an executed quantity is shown as partially filled.
    public static int getBackgroundColor(OrderStatus status, String executedQuantity) {
        // Parsing is lenient: null, empty or non-numeric text makes the BigDecimal constructor
        // throw, the exception is swallowed and the quantity stays null, which only disables the
        // partial-fill override.
        BigDecimal executedQtyInBigDecimal = null;
        try {
            executedQtyInBigDecimal = new BigDecimal(executedQuantity);
        } catch (Exception exception) {
        }

        if (status != null) {
            // intValue truncates toward zero, so "3" or "2.5" selects the partially-filled
            // background, while "0.5" gives 0 and the order keeps the queued background.
            if (OrderStatus.QUEUED_ORDER.equals(status) && executedQtyInBigDecimal != null && executedQtyInBigDecimal.intValue() > 0) {
                return STATUS_STYLES.get(OrderStatus.PARTIALLY_FILLED).getBackgroundColor();
            } else {
                if (STATUS_STYLES.get(status) != null) {
                    return STATUS_STYLES.get(status).getBackgroundColor();
                }
            }
        }
        // Reached for a null status or one without an entry in STATUS_STYLES.
        return R.color.transparent;
    }

    /**
     * Uses the same partial-fill override as getBackgroundColor but returns the label resource id;
     * a null or unmapped status gets the undefined-status label.
     */
    public static int getStatusName(OrderStatus status, String executedQuantity) {
        BigDecimal executedQtyInBigDecimal = null;
        try {
            executedQtyInBigDecimal = new BigDecimal(executedQuantity);
        } catch (Exception exception) {
        }

        if (status != null) {
            if (OrderStatus.QUEUED_ORDER.equals(status) && executedQtyInBigDecimal != null && executedQtyInBigDecimal.intValue() > 0) {
                return STATUS_STYLES.get(OrderStatus.PARTIALLY_FILLED).getNameResId();
            } else {
                if (STATUS_STYLES.get(status) != null) {
                    return STATUS_STYLES.get(status).getNameResId();
                }
            }
        }
        return R.string.order_status_name_undefine;
    }

    /**
     * Same rule again for the text color, so a queued order with executions gets white text to
     * match the partially-filled background; a null or unmapped status falls back to black.
     */
    public static int getTextColor(OrderStatus status, String executedQuantity) {
        BigDecimal executedQtyInBigDecimal = null;
        try {
            executedQtyInBigDecimal = new BigDecimal(executedQuantity);
        } catch (Exception exception) {
        }

        if (status != null) {
        	if (OrderStatus.QUEUED_ORDER.equals(status) && executedQtyInBigDecimal != null && executedQtyInBigDecimal.intValue() > 0) {
                return STATUS_STYLES.get(OrderStatus.PARTIALLY_FILLED).getTextColor();
            } else {
	            if (STATUS_STYLES.get(status) != null) {
	                return STATUS_STYLES.get(status).getTextColor();
	            }
            }
        }
        return R.color.black;
    }

    /**
     * Membership is tested with equals, so a null status or any status not in CLOSED_STATUSES,
     * such as QUEUED_ORDER, counts as open.
     */
    public static boolean isOpen(OrderStatus status) {
        return !CLOSED_STATUSES.contains(status);
    }

    /**
     * Same test as isOpen, giving the same result for every status.
     */
    public static boolean isNotClosed(OrderStatus status) {
    	return !CLOSED_STATUSES.contains(status);
    }
    
    /**
     * True only for statuses listed in INACTIVE_STATUSES; a null status gives false.
     */
    public static boolean isInactive(OrderStatus status) {
    	if (INACTIVE_STATUSES.contains(status))
    		return true;
    	else
    		return false;
    }
    
}

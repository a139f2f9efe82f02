/*
 * Turns the text blocks of a rejected order into one localized, multi-line message. A first pass
 * looks only for a signal-warning parameter list, and if one is found the message is just the
 * signal-warning text. Otherwise each block is rendered by type (2 as a parameter list, 3 as a
 * margin balance, 4 as position limits), followed by the block's own text. With no blocks at all,
 * the names of the given product codes are listed instead. The two static maps turn indicator and
 * column codes into string resources.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.app.Activity;
import android.content.Context;

import app.margin.MarginBalance;
import app.margin.ParameterList;
import app.margin.ParameterList.IndicatorType;
import app.margin.PositionLimits;
import app.margin.TextBlock;

import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OrderErrorDescUtil {

    /**
     * Each non-UNKNOWN indicator type that reaches the heading lookup needs an entry here, because
     * the unboxing cast throws on a missing key and the catch then keeps only the text built so
     * far.
     */
    private static final HashMap<ParameterList.IndicatorType, Integer> ERROR_DESC_RES_IDS = new HashMap<>();

    static {
        ERROR_DESC_RES_IDS.put(ParameterList.IndicatorType.SIGNAL_WARNING, R.string.order_err_desc_signal_warning);
        ERROR_DESC_RES_IDS.put(ParameterList.IndicatorType.SIGNAL_RESTRICTION, R.string.order_err_desc_signal_restriction);
        ERROR_DESC_RES_IDS.put(ParameterList.IndicatorType.DIFFERENT_TYPE_LAST, R.string.order_err_desc_last_price);
        ERROR_DESC_RES_IDS.put(ParameterList.IndicatorType.DIFFERENT_TYPE_BID, R.string.order_err_desc_bid_price);
        ERROR_DESC_RES_IDS.put(ParameterList.IndicatorType.DIFFERENT_TYPE_ASK, R.string.order_err_desc_ask_price);
    }

    /**
     * Column types whose unit label is localized; as with the indicator map, each non-UNKNOWN type
     * that is looked up must be present.
     */
    private static final HashMap<ParameterList.ColumnType, Integer> ATTR_TYPE_RES_IDS = new HashMap<>();

    static {
        ATTR_TYPE_RES_IDS.put(ParameterList.ColumnType.PRICE, R.string.order_err_desc_attr_type_price);
        ATTR_TYPE_RES_IDS.put(ParameterList.ColumnType.QUANTITY, R.string.order_err_desc_attr_type_qty);
        ATTR_TYPE_RES_IDS.put(ParameterList.ColumnType.TRIGGER_PRICE, R.string.order_err_desc_attr_type_trigger_price);
        ATTR_TYPE_RES_IDS.put(ParameterList.ColumnType.NOPRICE, R.string.order_err_desc_attr_type_no_price);
    }

    /**
     * context supplies every string resource. productCodes is read only when textBlocks is null or
     * empty, and must then be non-null.
     */
    public static String getOrderErrorDescription(Activity context, ArrayList<TextBlock> textBlocks, ArrayList<String> productCodes) {
        final StringBuffer errorDesc = new StringBuffer();
        if ((textBlocks != null) && (textBlocks.size() > 0)) {
            final int T_SIZE = textBlocks.size();
            // Set during the first pass, which inspects only type 2 blocks; a matching label skips
            // the full rendering below.
            boolean hasSignalWarning = false;
            for (int i = 0; i < T_SIZE; i++) {
                final TextBlock block = textBlocks.get(i);
                final int T_TYPE = block.getType();
                switch (T_TYPE) {
                    // Parameter list block
                    case 2: {
                        // Type 2 blocks must be ParameterList instances with a non-null label,
                        // since this cast and the equals call sit outside any try.
                        final ParameterList parameterList = (ParameterList) block;
                        final String label = parameterList.getLabel();
                        if (label.equals(ParameterList.IndicatorType.SIGNAL_WARNING.getCode())) {
                            hasSignalWarning = true;
                        }
                        break;
                    }
                }
            }
            // If need confirm, only SIGNAL_WARNING
            if (hasSignalWarning) {
                // Every other block, including its own text, is left out in this case.
                errorDesc.append(context.getString(R.string.order_err_desc_signal_warning));
            } else {
                // Construct error description
                for (int i = 0; i < T_SIZE; ++i) {
                    final TextBlock block = textBlocks.get(i);
                    final int T_TYPE = block.getType();
                    switch (T_TYPE) {

                        // Parameter list block
                        case 2: {
                            final ParameterList parameterList = (ParameterList) block;
                            final StringBuffer paramDesc = new StringBuffer();
                            try {
                                // The heading is the localized indicator text when the label's
                                // code is known, else the raw label. A space and the unit follow,
                                // localized the same way, then a newline.
                                IndicatorType indicatorType = IndicatorType.fromCode(parameterList.getLabel());
                                if (!IndicatorType.UNKNOWN.equals(indicatorType)) {
                                    paramDesc.append(context.getString((int) ERROR_DESC_RES_IDS.get(indicatorType)));
                                } else {
                                    paramDesc.append(parameterList.getLabel());
                                }
                                paramDesc.append(" ");
                                final ParameterList.ColumnType attrType = ParameterList.ColumnType.fromCode(parameterList.getUnit());
                                DebugLog.getInstance().logWarning("OrderErrorDescUtil", "[getErrorCID2] attrType = " + attrType, 3);
                                if (!ParameterList.ColumnType.UNKNOWN.equals(attrType)) {
                                    paramDesc.append(context.getString((int) ATTR_TYPE_RES_IDS.get(attrType)));
                                } else {
                                    paramDesc.append(parameterList.getUnit());
                                }
                                paramDesc.append("\n");
                                // Keys and values are read by the same index, so the values list
                                // must hold at least as many entries as the keys list.
                                if (parameterList.getKeys().size() > 0) {
                                    // One key, or three or more, puts each key on its own line; a
                                    // key whose indicator ordinal is 4 with value "5" is formatted
                                    // with "5" and "%". Pairs whose value or label is null are
                                    // skipped.
                                    if (parameterList.getKeys().size() == 1 || parameterList.getKeys().size() > 2) {
                                        for (int iIndex = 0; iIndex < parameterList.getKeys().size(); iIndex++) {
                                            final String key = parameterList.getKeys().get(iIndex);
                                            final String value = parameterList.getValues().get(iIndex);
                                            final String deviationLabel = getDeviationLabel(context, key);
                                            if (value != null && deviationLabel != null) {
                                                paramDesc.append(String.format(context.getString(R.string.order_err_desc_range_of_point), value, deviationLabel));
                                                paramDesc.append("\n");
                                            }
                                        }
                                    } else if (parameterList.getKeys().size() == 2) {
                                        // Exactly two keys form one combined price-warning line
                                        // from both value and label pairs. A failure here is
                                        // printed, and only this line is lost.
                                        try {
                                            String firstLabel = parameterList.getKeys().get(0);
                                            String firstValue = parameterList.getValues().get(0);
                                            String secLabel = parameterList.getKeys().get(1);
                                            String secValue = parameterList.getValues().get(1);
                                            String firstDesp = getDeviationLabel(context, firstLabel);
                                            String secDesp = getDeviationLabel(context, secLabel);
                                            paramDesc.append(String.format(context.getString(R.string.order_err_desc_price_warning),
                                                    firstValue, firstDesp, secValue, secDesp));
                                            paramDesc.append("\n");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Construct attributes information
                                final Set<Map.Entry<String, String>> attrSet = parameterList.getAttributes().entrySet();
                                String minValue = null;
                                String maxValue = null;
                                // Attributes come in the attribute map's iteration order. Each
                                // attribute ends with a newline, even a min or max bound that has
                                // printed nothing yet.
                                for (Map.Entry attr : attrSet) {

                                    final String key = (String) attr.getKey();
                                    // Attribute keys are matched by their IndicatorType ordinal
                                    switch (IndicatorType.fromCode(key).ordinal()) {
                                        // Ordinals 6, 7 and 8 format the value with the last, bid
                                        // and ask price strings, the same resources the indicator
                                        // map uses for those headings.
                                        case 6: {
                                            paramDesc.append(String.format(context.getString(R.string.order_err_desc_last_price), attr.getValue()));
                                            break;
                                        }
                                        case 7: {
                                            paramDesc.append(String.format(context.getString(R.string.order_err_desc_bid_price), attr.getValue()));
                                            break;
                                        }
                                        case 8: {
                                            paramDesc.append(String.format(context.getString(R.string.order_err_desc_ask_price), attr.getValue()));
                                            break;
                                        }
                                        case 9: {
                                            // Ordinals 9 and 10 store the two bounds, which
                                            // persist across attributes. The permitted-range line
                                            // is written once, when the second bound arrives, in
                                            // either order; if one bound never appears, no range
                                            // is printed.
                                            minValue = (String) attr.getValue();
                                            if (minValue != null && maxValue != null) {
                                                paramDesc.append(String.format(context.getString(R.string.order_err_desc_permitted_range), minValue, maxValue));
                                            }
                                            break;
                                        }
                                        case 10: {
                                            maxValue = (String) attr.getValue();
                                            if (minValue != null && maxValue != null) {
                                                paramDesc.append(String.format(context.getString(R.string.order_err_desc_permitted_range), minValue, maxValue));
                                            }
                                            break;
                                        }
                                        // Any other ordinal prints the raw "key:value".
                                        default:
                                            // Common text
                                            paramDesc.append(key);
                                            paramDesc.append(":");
                                            paramDesc.append(attr.getValue());
                                            break;

                                    }
                                    paramDesc.append("\n");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Appended even after an exception, so the partial text for this block
                            // is kept.
                            errorDesc.append(paramDesc.toString());
                            break;
                        }

                        // Margin balance block
                        case 3: {
                            final MarginBalance balance = (MarginBalance) block;
                            final StringBuffer balanceDesc = new StringBuffer();
                            // Always starts with the insufficient-margin heading. The shortfall
                            // from negatedDebit is shown with 2 decimals and the usage percent
                            // with the alternate 2-digit formatter, each only when non-null.
                            balanceDesc.append(context.getString(R.string.order_err_desc_insufficient_margin));
                            balanceDesc.append("\n");
                            try {
                                final BigDecimal margin = balance.negatedDebit();
                                if (margin != null) {
                                    balanceDesc.append(String.format(context.getString(R.string.order_err_desc_margin_shortfall), NumberFormatter.formatWithDigits(margin, 2, true)));
                                    balanceDesc.append("\n");
                                }
                                final BigDecimal usePercent = balance.getUsagePercent();
                                if (usePercent != null) {
                                    balanceDesc.append(String.format(context.getString(R.string.order_err_desc_margin), NumberFormatter.formatWithDigitsAlt(usePercent, 2, true)));
                                    balanceDesc.append("\n");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorDesc.append(balanceDesc.toString());
                            break;
                        }

                        // Position and credit quantity block
                        case 4: {
                            final PositionLimits limits = (PositionLimits) block;
                            final StringBuffer limitDesc = new StringBuffer();
                            // Always starts with the position-or-lot-limit heading; credit
                            // quantity and maximum position are formatted as integers.
                            limitDesc.append(context.getString(R.string.order_err_desc_excess_pos_or_trade_lot_limit));
                            limitDesc.append("\n");
                            try {
                                final BigDecimal qtyLimit = limits.getQtyLimit();
                                if (qtyLimit != null) {
                                    limitDesc.append(String.format(context.getString(R.string.order_err_desc_credit_qty), NumberFormatter.formatInteger(qtyLimit, true)));
                                    limitDesc.append("\n");
                                }
                                final BigDecimal marginLimit = limits.getMarginLimit();
                                final BigDecimal posLimit = limits.getPositionLimit();
                                // Only one maximum-position line is shown: the margin limit wins,
                                // and the position limit is used only when the margin limit is
                                // null.
                                if (marginLimit != null) {
                                    limitDesc.append(String.format(context.getString(R.string.order_err_desc_max_allow_pos_qty), NumberFormatter.formatInteger(marginLimit, true)));
                                    limitDesc.append("\n");
                                } else if (posLimit != null) {
                                    limitDesc.append(String.format(context.getString(R.string.order_err_desc_max_allow_pos_qty), NumberFormatter.formatInteger(posLimit, true)));
                                    limitDesc.append("\n");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            errorDesc.append(limitDesc.toString());
                            break;
                        }

                    }
                    // Runs for every block type, including types with no case above, so each
                    // block's own text follows its rendered details.
                    if (block.getText() != null) {
                        errorDesc.append(block.getText());
                    }
                    // Blocks are separated by a blank line and the message ends with a single
                    // newline; with three blocks the first two get "\n\n" and the last gets "\n".
                    errorDesc.append(i < T_SIZE - 1 ? "\n\n" : "\n");
                }
            }
        } else {
            // Each product code becomes one line holding its resolved name.
            for (int i = 0, size = productCodes.size(); i < size; i++) {
                errorDesc.append(SymbolNameResolver.getInstance().getProductName(productCodes.get(i)));
                errorDesc.append("\n");
            }
        }
        return errorDesc.toString();
    }

    /**
     * Gives the suffix shown after a value, chosen by IndicatorType ordinal: 3 gives an empty
     * suffix, 4 gives "%", and 5 gives a space plus the spread text.
     */
    private static String getDeviationLabel(Context context, String key) {
        // Keys of other types are shown as they are
        String deviationLabel = key;
        switch (IndicatorType.fromCode(key).ordinal()) {
            case 3:
                deviationLabel = "";
                break;
            case 4:
                deviationLabel = "%";
                break;
            case 5:
                deviationLabel = " " + context.getString(R.string.order_err_desc_deviation_type_spread);
                break;
        }
        return deviationLabel;
    }

}

/*
 * Shows one order-response dialog at a time through a process-wide singleton. handleOrderResponse
 * builds a dialog only while none is open. The manager registers itself as the dismiss listener,
 * so onDismiss frees the slot for the next response. Successful orders get the success view;
 * failed ones get the text from OrderErrorDescUtil plus a blocking flag.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.content.DialogInterface;

import app.trade.protocol.code.OrderStatus;
import app.margin.ParameterList;
import app.margin.TextBlock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.dialog.OrderResponseDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.listeners.StatusListener;

import java.util.ArrayList;

public class OrderResponseDialogManager implements DialogInterface.OnDismissListener {

    private static final OrderResponseDialogManager INSTANCE = new OrderResponseDialogManager();

    private OrderResponseDialogManager() {

    }

    public static OrderResponseDialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Non-null while a dialog is on screen; responses that arrive in the meantime are dropped, not
     * queued.
     */
    private OrderResponseDialog dialog = null;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Without this reset no later response would ever be shown.
        dialog = null;
    }

    public void handleOrderResponse(String clOrderId,
                                    OrderStatus status,
                                    final ArrayList<String> productCodes,
                                    ArrayList<TextBlock> textBlocks,
                                    boolean hasError,
                                    final BaseActivity context,
                                    final StatusListener orderPromptConfirmListener,
                                    boolean isNeedCheckFacebook) {
        DebugLog.getInstance().logWarning(OrderResponseDialogManager.class.getSimpleName(), "[handleOrderResponse] orderStatus = " + status, 3);
        if (dialog == null) {
            dialog = new OrderResponseDialog(context, orderPromptConfirmListener);
            dialog.setOnDismissListener(this);
            if (!hasError) {
                dialog.showSucceed(clOrderId, status, isNeedCheckFacebook);
                dialog.show();
            } else {
                final String errorDesc = OrderErrorDescUtil.getOrderErrorDescription(context, textBlocks, productCodes);
                // Blocking unless every block is a parameter list without a signal restriction
                boolean hasBlockingError = true;
                // Two type 2 blocks with ordinary labels give false, while an empty list, any type
                // 3 block or a signal-restriction label gives true.
                if (textBlocks != null && textBlocks.size() > 0) {
                    hasBlockingError = false;
                    for (int i = 0; i < textBlocks.size(); i++) {
                        final TextBlock block = textBlocks.get(i);
                        // The ParameterList cast is reached only for type 2 blocks, because ||
                        // stops at the first true test.
                        if (block.getType() != 2
                                || ParameterList.IndicatorType.SIGNAL_RESTRICTION.getCode().equals(((ParameterList) block).getLabel())) {
                            hasBlockingError = true;
                            break;
                        }
                    }
                }
                dialog.showFailure(errorDesc, hasBlockingError);
                dialog.show();
            }
        }
    }

}

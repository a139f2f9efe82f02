/*
 * Callback that receives a VoucherListHandler through its onVoucherList method.
 */
package app.listener2;

import app.market.feed.xml.VoucherListHandler;

public interface ResponseListener {
    void onVoucherList(VoucherListHandler voucherListHandler);
}

/*
 * Callback that receives a FillListHandler through its onFillList method.
 */
package app.listener2;

import app.market.feed.xml.FillListHandler;

public interface FillListListener {
    void onFillList(FillListHandler fillListHandler);
}

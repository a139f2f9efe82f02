/*
 * Callback that receives an AttributeMapHandler through its onAttributeMap method.
 */
package app.listener2;

import app.market.feed.xml.AttributeMapHandler;

public interface AttributeMapListener {
    void onAttributeMap(AttributeMapHandler attributeMapHandler);
}

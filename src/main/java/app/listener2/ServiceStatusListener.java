/*
 * Callback that receives a ServiceStatusHandler through its onServiceStatus method.
 */
package app.listener2;

import app.market.feed.xml.ServiceStatusHandler;

public interface ServiceStatusListener {
    void onServiceStatus(ServiceStatusHandler serviceStatusHandler);
}

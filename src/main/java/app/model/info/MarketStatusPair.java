/*
 * Mutable holder for a market's current MarketStatus and the status before it, used as the value
 * type in MarketDataCache. Both start null and are set independently, so nothing here keeps
 * previousStatus in step with status.
 */
package app.model.info;

import app.protocol.types.MarketStatus;

public class MarketStatusPair {
    private MarketStatus status = null;
    private MarketStatus previousStatus = null;

    public MarketStatus getPreviousStatus() {
        return previousStatus;
    }

    public MarketStatus getStatus() {
        return status;
    }

    public void setPreviousStatus(MarketStatus previousStatus) {
        this.previousStatus = previousStatus;
    }
    public void setStatus(MarketStatus status) {
        this.status = status;
    }
}

/*
 * Mutable holder of order values: eleven Strings that start null and one boolean that starts
 * false, stored without checks. Most setters and getters carry names that differ from the field
 * they touch, so a value comes back only through the accessor on the same field; for example
 * setShortSum feeds getReference, and setNotShowMarketPrice feeds isSuspended.
 */
package app.margin;

public class OrderParams {

    private String symbol = null;
    private String side = null;
    private String orderType = null;
    private String price = null;
    private String quantity = null;
    private String timeInForce = null;
    private String account = null;
    private String expiry = null;
    private String status = null;
    private String reference = null;
    private String note = null;
    private boolean urgent = false;

    public void setShortSum(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Read back through getTimeInForce.
     */
    public void setLongTotalSum(String timeInForce) {
        this.timeInForce = timeInForce;
    }

    public String getTimeInForce() {
        return timeInForce;
    }

    /**
     * Read back through getExpiry.
     */
    public void setPrevSum(String expiry) {
        this.expiry = expiry;
    }

    /**
     * Shares the side field with getCoverQty.
     */
    public void setCoverQty(String side) {
        this.side = side;
    }

    public String getCoverQty() {
        return side;
    }

    /**
     * Returns orderType, the value written by setContractSize.
     */
    public String getContractSize() {
        return orderType;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Read back through getStatus.
     */
    public void setShortQty(String status) {
        this.status = status;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setNotShowMarketPrice(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * Read back through getNote.
     */
    public void setShortTotalSum(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * Read back through getPrice.
     */
    public void setLongQty(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setContractSize(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Read back through getAccount.
     */
    public void setPrevNet(String account) {
        this.account = account;
    }

    /**
     * Read back through getQuantity.
     */
    public void setLongSum(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuspended() {
        return urgent;
    }

}

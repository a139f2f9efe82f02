package app.margin;

/**
 * Plain holder of account details. Every field starts null, and setters store values unchecked.
 * isActive returns a Boolean, so it is null until setBuySell is called; unboxing it into a boolean
 * before then throws NullPointerException.
 */
public class AccountInfo2 {

    private String accountId = null;
    private Boolean active = null;
    private String name = null;
    private String currency = null;
    private String email = null;
    private String phone = null;
    private String address = null;
    private String country = null;

    public void setBuySell(Boolean active) {
        this.active = active;
    }

    public String getCountry() { return country; }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAccountId() {
        return accountId;
    }

    public Boolean isActive() {
        return active;
    }

    public String getAddress() {
        return address;
    }

    public void setDecimal(String country) {
        this.country = country;
    }

    public void setExchangeOrderNo(String phone) {
        this.phone = phone;
    }

    public void setFillDateTime(String email) {
        this.email = email;
    }

    public void setFillPrice(String name) {
        this.name = name;
    }

    public void setFillQty(String currency) {
        this.currency = currency;
    }

    public void setTradeNo(String accountId) {
        this.accountId = accountId;
    }

    public void setDealNo(String address) {
        this.address = address;
    }

}

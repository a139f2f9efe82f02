/*
 * Caches account records for two exchange types, keyed by exchange code and account id, and tells
 * ExchangeListener callbacks when they change. Loading takes two steps driven by globalMode:
 * refreshHk requests HK accounts, and the first setItems stores them and requests GLOBAL accounts;
 * the second setItems stores those, indexes every cached account id by type in symbolsByExchange,
 * starts a CurrencyAccountRequest fetch for each, and fires onItemsLoaded. updateItem patches
 * status and name on a cached record. The shared lock guards items and symbolsByExchange.
 */
package app.api.response;

import app.margin.AccountInfo;
import app.message.XmlRequest;
import app.feed.stream.RateFetcher;
import app.trade.protocol.code.ExchangeType;
import app.trade.request.AccountExchangeRequest;
import app.trade.request.CurrencyAccountRequest;
import app.util.ClassInfoFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Exchange cache.
 */
public class ExchangeCache {
    /**
     * Lock keyword.
     */
    private final static Object lock = new Object();
    /**
     * Singleton instance.
     */
    private final static ExchangeCache instance = new ExchangeCache();
    /**
     * False while HK results are awaited, true while GLOBAL results are awaited; setItems reads it
     * to decide how to tag incoming accounts.
     */
    private boolean globalMode = false;
    /**
     * Account items.
     */
    private HashMap<String, AccountInfo> items = null;
    /**
     * Exchange Listeners.
     */
    private Set<ExchangeListener> listeners = null;
    private HashMap<ExchangeType, ArrayList<String>> symbolsByExchange = null;

    /**
     * Constructor.
     */
    private ExchangeCache() {
        new AtomicBoolean(false);
        this.items = new HashMap<>();
        this.listeners = ClassInfoFormatter.createSet();
        this.symbolsByExchange = new HashMap<>();
    }

    /**
     * Get the singleton instance.
     *
     * @return ExchangeCache instance.
     */
    public final static ExchangeCache getInstance() {
        return instance;
    }

    /**
     * Get symbols by exchange.
     *
     * @return Symbols by exchange.
     */
    public HashMap<ExchangeType, ArrayList<String>> getSymbolsByExchange() {
        return this.symbolsByExchange;
    }

    /**
     * Clear the items.
     */
    public void clear() {
        synchronized (lock) {
            try {
                // Empties each id list before the map itself is cleared, so any list a caller got
                // from getSymbolsByExchange is emptied too.
                if (this.symbolsByExchange.size() > 0) {
                    Iterator<ArrayList<String>> iterator = this.symbolsByExchange.values().iterator();
                    while (iterator.hasNext()) {
                        iterator.next().clear();
                    }
                }
                this.symbolsByExchange.clear();
                this.items.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshHk() {
        // Resets the mode so that the next setItems call treats its accounts as HK ones and starts
        // the GLOBAL request.
        this.globalMode = false;
        XmlRequest xmlRequest = new AccountExchangeRequest(ExchangeType.HK_EXCHANGE.getCode());
        // Refresh exchange.
        new Thread(new RateFetcher(xmlRequest.toXml())).start();
    }

    /**
     * Get the account item with specific account id.
     *
     * @param accountID Account id.
     * @return The account item, or null.
     */
    public AccountInfo getItem(final ExchangeType exchangeType, final String accountID) {
        synchronized (lock) {
            // The key is built from the type's code, matching the remark that setItems writes on
            // each stored record.
            String key = this.buildKey(exchangeType.getCode(), accountID);
            return this.items.get(key);
        }
    }

    /**
     * Add listener.
     *
     * @param listener Listener to add.
     */
    public void addListener(ExchangeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Update an item by account id.
     *
     * @param accountInfo Updated account info.
     */
    public void updateItem(AccountInfo accountInfo) {
        synchronized (lock) {
            // The remark holds the exchange code written by setItems, so this key matches the one
            // used when the record was stored.
            String key = this.buildKey(accountInfo.getRemark(), accountInfo.getAccountID());

            // Unknown keys are ignored, yet listeners are still notified with the incoming type
            // and id.
            if (this.items.containsKey(key)) {
                AccountInfo exchange = this.items.get(key);
                exchange.setStatus(accountInfo.getStatus());
                exchange.setAccountName(accountInfo.getAccountName());
            }

            final ExchangeType exchangeType = accountInfo.getAccountType();
            final String accountID = accountInfo.getAccountID();

            // Notify listeners.
            for (ExchangeListener listener : this.listeners) {
                listener.onItemUpdated(exchangeType, accountID);
            }
        }
    }

    /**
     * Remove listener.
     *
     * @param listener Listener to remove.
     */
    public void removeListener(ExchangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Update the items.
     *
     * @param exchanges Loaded items.
     */
    public synchronized void setItems(final HashMap<String, AccountInfo> exchanges) {
        synchronized (lock) {
            // In global mode the new accounts are tagged GLOBAL and stored, and then every cached
            // account, HK ones included, is indexed and fetched.
            if (this.globalMode) {
                for (AccountInfo acc : exchanges.values()) {
                    acc.setAccountType(ExchangeType.GLOBAL_EXCHANGE);
                    acc.setRemark(ExchangeType.GLOBAL_EXCHANGE.getCode());

                    String key = this.buildKey(acc.getRemark(), acc.getAccountID());
                    this.items.put(key, acc);
                }

                for (AccountInfo acc : this.items.values()) {
                    // The id is appended to the list for the account's type, creating the list on
                    // first use; lists are only emptied by clear, so repeated loads without clear
                    // add the same ids again.
                    ArrayList<String> list = this.symbolsByExchange.get(acc.getAccountType());
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(acc.getAccountID());

                    this.symbolsByExchange.put(acc.getAccountType(), list);

                    // Refresh exchange.
                    XmlRequest xmlRequest = new CurrencyAccountRequest(acc.getRemark(), acc.getAccountID());
                    // One fetch thread is started per cached account, each with a
                    // CurrencyAccountRequest built from its code and id.
                    new Thread(new RateFetcher(xmlRequest.toXml())).start();
                }

                // Notify listeners.
                for (ExchangeListener listener : this.listeners) {
                    // onItemsLoaded fires only at the end of the GLOBAL step, never after the HK
                    // step alone.
                    listener.onItemsLoaded();
                }
            } else {
                for (AccountInfo acc : exchanges.values()) {
                    acc.setAccountType(ExchangeType.HK_EXCHANGE);
                    acc.setRemark(ExchangeType.HK_EXCHANGE.getCode());

                    String key = this.buildKey(acc.getRemark(), acc.getAccountID());
                    this.items.put(key, acc);
                }
                // Switches the mode before the GLOBAL request starts, so its result goes to the
                // branch above when it reaches setItems.
                this.globalMode = true;
                XmlRequest xmlRequest = new AccountExchangeRequest(ExchangeType.GLOBAL_EXCHANGE.getCode());
                // Refresh exchange.
                new Thread(new RateFetcher(xmlRequest.toXml())).start();
            }
        }
    }

    /**
     * Joins the values with "|" between them and none after the last; for example ("X", "7") gives
     * "X|7", and a single value comes back with no separator.
     */
    private String buildKey(String... values) {
        StringBuffer sb = new StringBuffer();
        int offset = 0;
        int len = values.length;
        for (String val : values) {
            sb.append(val);
            if (offset < len - 1) {
                sb.append("|");
            }
            offset++;
        }
        return sb.toString();
    }

    /**
     * Exchange listener.
     */
    public interface ExchangeListener {
        /**
         * Items loading event.
         */
        void onItemsLoaded();

        /**
         * Item updated event.
         */
        void onItemUpdated(final ExchangeType excType, final String accountID);
    }
}

package app.api.response;

import app.margin.LedgerEntry;
import app.message.XmlRequest;
import app.trade.request.MarginActionRequest;
import app.feed.stream.RateFetcher;
import app.util.ClassInfoFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Exchange cache.
 */
public class RateCache {
    /**
     * Lock keyword.
     */
    private final static Object lock = new Object();
    /**
     * Singleton instance.
     */
    private final static RateCache instance = new RateCache();
    /**
     * Cached items.
     */
    private HashMap<String, LedgerEntry> items = null;
    /**
     * Listeners.
     */
    private Set<RateCacheListener> listeners = null;

    /**
     * Constructor.
     */
    private RateCache() {
        new AtomicBoolean(false);
        this.items = new HashMap<>();
        this.listeners = ClassInfoFormatter.createSet();
    }

    /**
     * Get the singleton instance.
     *
     * @return RateCache instance.
     */
    public final static RateCache getInstance() {
        return instance;
    }

    /**
     * Get the items.
     */
    public List<LedgerEntry> getItems() {
        // The result is a new list, so callers cannot change the cache through it. Its order
        // follows the HashMap and is not stable.
        ArrayList<LedgerEntry> list = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<String, LedgerEntry> entry : this.items.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * Clear the items.
     */
    public void clear() {
        try {
            synchronized (lock) {
                this.items.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh currency exchange rate.
     */
    public void refresh() {
        // This returns at once, because the fetch runs on a new thread. forceRefresh differs only
        // in passing true.
        XmlRequest xmlRequest = new MarginActionRequest(false);
        // Refresh exchange.
        new Thread(new RateFetcher(xmlRequest.toXml())).start();
    }

    /**
     * Force refresh the exchange cache.
     */
    public void forceRefresh() {
        XmlRequest xmlRequest = new MarginActionRequest(true);
        // Refresh exchange.
        new Thread(new RateFetcher(xmlRequest.toXml())).start();
    }

    /**
     * Remove listener.
     *
     * @param listener Listener to remove.
     */
    public void removeListener(RateCacheListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Add listener.
     *
     * @param listener Listener to add.
     */
    public void addListener(RateCacheListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Update the items.
     *
     * @param rateList New items.
     */
    public void setItems(List<LedgerEntry> rateList) {
        synchronized (lock) {
            // The map is cleared before refilling, so entries absent from rateList are dropped.
            // Entries with the same description keep the last one.
            this.items.clear();

            for (LedgerEntry entry : rateList) {
                String key = entry.getDescription();
                this.items.put(key, entry);
            }
            // Notify listeners.
            for (RateCacheListener listener : this.listeners) {
                // Listeners run on the caller's thread while the lock is held.
                listener.onChanged();
            }
        }
    }

    /**
     * RateCache Listener.
     */
    public interface RateCacheListener {
        /**
         * Callback when items were loaded.
         */
        void onChanged();
    }
}

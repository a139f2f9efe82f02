/*
 * Keeps one shared map from dotted code strings to MarketStatusPair values. The map is filled by
 * merging the status maps of StateMapHandler snapshots and read through getEntry, which resolves a
 * code to the stored key sharing the most leading dot-separated parts. Merging and reading both
 * hold the static lock, and each registered CacheObserver is notified of a merge while that lock
 * is still held.
 */
package app.cache;

import app.feed.update.StateMapHandler;
import app.listener.DataSourceProvider;
import app.model.info.MarketStatusPair;
import app.util.ClassInfoFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MarketDataCache  implements DataSourceProvider {

    public interface CacheObserver {
        void onDataChanged();
    }

    private static final MarketDataCache instance = new MarketDataCache();
    private static final Object lock = new Object();

    private HashMap<String, MarketStatusPair> entries = null;
    private Set<CacheObserver> observers = null;

    private MarketDataCache() {
        super();
        entries = new HashMap<>();
        observers = ClassInfoFormatter.newSet();
    }

    public static final MarketDataCache getInstance() {
        return instance;
    }

    public void addObserver(CacheObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(CacheObserver observer) {
        observers.remove(observer);
    }

    public MarketStatusPair getEntry(String code) {
        synchronized (lock) {
            return entries.get(findBestKey(code));
        }
    }

    /**
     * Later snapshots overwrite values for equal keys, and keys absent from a snapshot keep their
     * old pair. The snapshot is reset only after its map is copied. Observers run inside the lock,
     * so another thread's getEntry waits until every observer returns.
     */
    public void applySnapshot(StateMapHandler snapshot) {
        synchronized (lock) {
            entries.putAll(snapshot.getStatusMap());
            snapshot.reset();
            for (CacheObserver observer : observers) {
                observer.onDataChanged();
            }
        }
    }

    public String describeKeys() {
        return entries.keySet().toString();
    }

    /**
     * Skips snapshots whose isEmpty() is true, so observers are notified only when there is
     * something to merge.
     */
    public void applyIfValid(StateMapHandler snapshot) {
        if (!snapshot.isEmpty()) {
            applySnapshot(snapshot);
        }
    }

    /**
     * The code must be non-null because it is split. A code whose first part matches no key yields
     * null. Example: code HK.00700.X against keys US.AAPL (score 0), HK (1) and HK.00700 (2)
     * returns HK.00700. After the first positive score, a later key replaces the best only with a
     * strictly higher score, so among equal top scores the earliest in HashMap iteration order
     * wins.
     */
    private String findBestKey(String code) {
        HashMap<String, Integer> matchScores = new HashMap<>();
        Iterator it = entries.keySet().iterator();
        while(it.hasNext()) {
            String key = (String)it.next();
            String[] lhsParts = code.split("\\.");
            String[] rhsParts = key.split("\\.");

            int counter = 0;
            for (int i = 0; i < rhsParts.length && i < lhsParts.length; i++) {
                // split both on dots, then count how many leading parts match at the same index
                if (!rhsParts[i].equals(lhsParts[i]))
                    break;
                counter++;
            }
            matchScores.put(key, counter);
        }

        int maxMatched = -1;
        String bestKey = null;
        Set<String> matchedKeySet = matchScores.keySet();
        for(String key : matchedKeySet) {
            if (maxMatched > 0) {
                if (matchScores.get(key) > maxMatched) {
                    maxMatched = matchScores.get(key);
                    bestKey = key;
                }
            } else {
                maxMatched = matchScores.get(key);
                if (maxMatched > 0) {
                    bestKey = key;
                }
            }
        }

        return bestKey;
    }

    /**
     * Adds this cache to the EventDispatcher as a data source, then sends a heartbeat.
     */
    public void register() {
        EventDispatcher.getInstance().addDataSourceProvider(this);
        RequestSender.getInstance().sendHeartbeat();
    }
}

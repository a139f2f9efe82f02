/*
 * Coordinates a fresh data load and then replays queued work. subscribe starts an exchange refresh
 * and a DataManager update check, and the exchange items-loaded callback then requests quotes. The
 * quote-ready callback and the DataManager refresh callback each set one flag. Whichever of the
 * two arrives second posts a drain on the stored Handler 3 seconds later, which calls resume() on
 * each queued callback in insertion order and empties the list. setHandler must come first,
 * because the drain posts through it and it also clears the caches.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.os.Handler;

import app.api.response.DataManager;
import app.api.response.ExchangeCache;
import app.api.response.ExchangeCache2;
import app.api.response.QuoteCache;
import app.trade.protocol.code.ExchangeType;

import java.util.ArrayList;

public class RealtimeSubscriber implements QuoteCache.ReadyListener, DataManager.Refreshable, ExchangeCache.ExchangeListener {

    private static final RealtimeSubscriber instance = new RealtimeSubscriber();

    private Handler handler = null;

    /**
     * subscribe clears both flags, and each is set by one callback; the drain is posted only once
     * both are true.
     */
    private boolean orderBookLoaded = false;

    private boolean clientMarginLoaded = false;
    private ArrayList<RealtimeSubscriber.PendingCallback> pendingCallbacks = null;

    public static RealtimeSubscriber getInstance() {
        return instance;
    }

    @Override
    public void onReady() {
        // Removes itself from both sources, so this callback does not fire again until
        // onItemsLoaded registers it anew.
        ExchangeCache.getInstance().removeListener(this);
        QuoteCache.getInstance().removeReadyListener(this);

        clientMarginLoaded = true;

        if (orderBookLoaded) {
            if (pendingCallbacks != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        new StringBuilder().append("reconnect 5 OnRecvAllClientMarginValuesListResponse ").append(pendingCallbacks.size()).toString();

                        // Drains front to back, so callbacks resume in the order they were added.
                        // If no callback was ever added, the list is null and nothing is posted.
                        while (pendingCallbacks.size() > 0) {
                            pendingCallbacks.get(0).resume();
                            pendingCallbacks.remove(0);
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onItemsLoaded() {
        // The ready listener is registered before the initial quote request is sent.
        ExchangeCache2.getInstance().fetchAll();
        QuoteCache.getInstance().addReadyListener(this);
        QuoteCache.getInstance().requestInitialQuotes();
    }

    @Override
    public void refresh() {
        DataManager.getInstance().removeRefreshable(this);

        orderBookLoaded = true;

        if (clientMarginLoaded) {
            if (pendingCallbacks != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        new StringBuilder().append("reconnect 5 onOrderBookLoaded ").append(pendingCallbacks.size()).toString();

                        while (pendingCallbacks.size() > 0) {
                            pendingCallbacks.get(0).resume();
                            pendingCallbacks.remove(0);
                        }
                    }
                }, 3000);
            }
        }

    }

    /**
     * Creates the list on first use and skips a callback already present by equals, so an object
     * queued twice resumes once.
     */
    public void addPendingCallback(RealtimeSubscriber.PendingCallback callback) {
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>();
        }

        if (!pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback);
        }
        new StringBuilder().append("reg").append(pendingCallbacks.size()).toString();
    }

    /**
     * Clears the exchange, quote and DataManager caches, so call this before subscribe to start
     * from empty data.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;

        ExchangeCache.getInstance().clear();
        QuoteCache.getInstance().reset();
        DataManager.getInstance().clearCaches();
    }

    public void subscribe() {
        orderBookLoaded = false;
        clientMarginLoaded = false;

        ExchangeCache.getInstance().addListener(this);

        ExchangeCache.getInstance().refreshHk();

        DataManager.getInstance().setSyncDone(false);
        DataManager.getInstance().addRefreshable(this);
        DataManager.getInstance().requestUpdateCheck();

    }

    @Override
    public void onItemUpdated(ExchangeType exchangeType, String itemId) {
    }

    public interface PendingCallback {
        void resume();
    }

}

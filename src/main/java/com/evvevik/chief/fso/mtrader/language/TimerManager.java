/*
 * Runs three one-shot countdowns, for a connection timeout, a heartbeat and a server reconnect
 * timeout, and on expiry calls every listener registered for that kind. The listener sets are
 * backed by ConcurrentHashMap, so adding or removing listeners during a callback loop does not
 * throw. The timeout countdown restarts on each start call. The heartbeat and reconnect countdowns
 * start only while their field is null, and only the matching stop method resets it.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.os.CountDownTimer;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TimerManager {

    /**
     * Tick interval in ms for every countdown here and in SessionTimer. The onTick bodies here are
     * empty, so only expiry matters.
     */
    public static final long TICK = 1000;
    private static final TimerManager instance = new TimerManager();
    /**
     * Set views over concurrent maps, so adding the same listener twice keeps a single entry.
     */
    private Set<ConnectionTimeoutListener> timeoutListeners = Collections.newSetFromMap(new ConcurrentHashMap<ConnectionTimeoutListener, Boolean>());
    private Set<HeartBeatListener> heartBeatListeners = Collections.newSetFromMap(new ConcurrentHashMap<HeartBeatListener, Boolean>());
    private Set<ReconnectListener> reconnectListeners = Collections.newSetFromMap(new ConcurrentHashMap<ReconnectListener, Boolean>());
    private CountDownTimer timeoutTimer = null;
    private CountDownTimer heartBeatTimer = null;
    private CountDownTimer reconnectTimer = null;

    private TimerManager() {

    }

    public static TimerManager getInstance() {
        return instance;
    }

    public void stopTimeoutCountDown() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }


    public void stopHeartBeat() {
        // Does nothing when no countdown exists. Nulling the field lets startHeartBeat build a new
        // one.
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
    }

    public void addTimeoutListener(ConnectionTimeoutListener listener) {
        timeoutListeners.add(listener);
    }

    public void removeTimeoutListener(ConnectionTimeoutListener listener) {
        timeoutListeners.remove(listener);
    }

    public void stopServerReconnectTimeoutCountDown() {
        DebugLog.getInstance().logWarning(TimerManager.class.getSimpleName(), "[stopServerReconnectTimeoutCountDown]", Log.DEBUG);
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    public void addHeartBeatListener(HeartBeatListener listener) {
        heartBeatListeners.add(listener);
    }

    public void removeHeartBeatListener(HeartBeatListener listener) {
        heartBeatListeners.remove(listener);
    }

    public void register(ReconnectListener listener) {
        reconnectListeners.add(listener);
        DebugLog.getInstance().logWarning(TimerManager.class.getSimpleName(), "[register] add:" + listener + " | " + reconnectListeners, Log.DEBUG);
    }

    public void unregister(ReconnectListener listener) {
        reconnectListeners.remove(listener);
        DebugLog.getInstance().logWarning(TimerManager.class.getSimpleName(), "[unregister] remove:" + listener + " | " + reconnectListeners, Log.DEBUG);
    }

    ////////////////////timeout////////////////////
    public void startTimeoutCountDown(TimerDuration timerDuration) {
        // Each call cancels any running countdown, then builds and starts a new one held in the
        // field for stopTimeoutCountDown.
        stopTimeoutCountDown();
        // A null timerDuration throws here, after the previous countdown has already been
        // cancelled.
        timeoutTimer = new CountDownTimer(timerDuration.durationMillis, TICK) {
            @Override
            public void onTick(long millisec) {

            }

            @Override
            public void onFinish() {
                // The iterator is weakly consistent, so a listener added during this loop may or
                // may not be called this time.
                for (ConnectionTimeoutListener listener : timeoutListeners) {
                    listener.onTimeout();
                }
            }
        }.start();
    }


    public void startHeartBeat() {

        // onFinish leaves heartBeatTimer set, so after one beat fires, a new startHeartBeat does
        // nothing until stopHeartBeat clears it. Repeating beats need stop, then start.
        if (heartBeatTimer == null) {
            heartBeatTimer = new CountDownTimer(TimerDuration.HEART_BEAT.durationMillis, TICK) {
                @Override
                public void onTick(long millisec) {

                }

                @Override
                public void onFinish() {
                    for (HeartBeatListener listener : heartBeatListeners) {
                        listener.onHeartBeat();
                    }
                }
            }.start();
        }
    }

    ////////////////////////reconnect timeout////////////////
    public void startServerReconnectTimeoutCountDown() {
        DebugLog.getInstance().logWarning(TimerManager.class.getSimpleName(), "[startServerReconnectTimeoutCountDown]", Log.DEBUG);
        // The same rule applies here: a running or finished reconnect countdown blocks a new one
        // until stopServerReconnectTimeoutCountDown clears the field.
        if (reconnectTimer == null) {
            reconnectTimer = new CountDownTimer(TimerDuration.DEFAULT_LONG.durationMillis, TICK) {
                @Override
                public void onTick(long millisec) {

                }

                @Override
                public void onFinish() {
                    for (ReconnectListener listener : reconnectListeners) {
                        listener.onReconnectTimeout();
                    }
                }
            }.start();
        }
    }


    public interface ConnectionTimeoutListener {
        void onTimeout();
    }


    public interface HeartBeatListener {
        void onHeartBeat();
    }

    public interface ReconnectListener {
        void onReconnectTimeout();
    }

    public enum TimerDuration {
        /**
         * Durations are in ms: the first three are 60000 (1 minute) each and HEART_BEAT is 40000,
         * so startHeartBeat calls onHeartBeat once, about 40 s later.
         */
        DEFAULT_SHORT(1 * 60 * 1000),
        DEFAULT_LONG(1 * 60 * 1000),
        ORDER_RESPONSE(1 * 60 * 1000),
        HEART_BEAT(40 * 1000);

        int durationMillis;

        TimerDuration(int durationMillis) {
            this.durationMillis = durationMillis;
        }
    }
}

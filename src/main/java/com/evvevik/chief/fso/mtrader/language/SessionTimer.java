/*
 * Holds two prebuilt countdowns, of 3 and 30 minutes, that both notify a single registered
 * listener when they run out. Callers pick one by passing its exact length in milliseconds to
 * startTimer or stopTimer. The listener is read at finish time, so calling clearListener before
 * expiry suppresses the notification.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.os.CountDownTimer;
import android.util.Log;

public class SessionTimer {

    private static SessionTimer instance = new SessionTimer();

    private CountDownTimer threeMinuteTimer = null;
    private CountDownTimer thirtyMinuteTimer = null;
    private SessionTimeoutListener listener = null;

    /**
     * Written by whichever timer ticks, once per TimerManager.TICK (1000 ms); both timers share
     * this field.
     */
    private long remainingMillis;

    //3 mins
    private static final long THREE_MINUTE_TIMESPAN = 1000 * 60 * 3;
    //30 minutes
    private static final long THIRTY_MINUTE_TIMESPAN = 1000 * 60 * 30;

    private SessionTimer() {
        threeMinuteTimer = new CountDownTimer(THREE_MINUTE_TIMESPAN, TimerManager.TICK) {
            @Override
            public void onFinish() {
                // Checked at finish rather than at start, so a listener set or cleared mid-count
                // decides who is told.
                if (listener != null) {
                    listener.onTimeout2();
                }
            }

            @Override
            public void onTick(long millis) {
                remainingMillis = millis;
            }
        };

        thirtyMinuteTimer = new CountDownTimer(THIRTY_MINUTE_TIMESPAN, TimerManager.TICK) {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onTimeout2();
                }
            }

            @Override
            public void onTick(long millis) {
                remainingMillis = millis;
            }
        };
    }

    public final static SessionTimer getInstance() {
        return instance;
    }

    public void stopTimer(int periodInMillisec) {
        // Matches only the exact values 180000 (3 minutes) or 1800000 (30 minutes); any other
        // period does nothing.
        if (periodInMillisec == THREE_MINUTE_TIMESPAN) {
            threeMinuteTimer.cancel();
            DebugLog.getInstance().logWarning(SessionTimer.class.getSimpleName(), "[stopTimer] counterThreeMins.cancel()", Log.ERROR);

        } else if (periodInMillisec == THIRTY_MINUTE_TIMESPAN) {
            thirtyMinuteTimer.cancel();
            DebugLog.getInstance().logWarning(SessionTimer.class.getSimpleName(), "[stopTimer] counterThirtyMins.cancel()", Log.ERROR);

        }
    }


    public void setListener(SessionTimeoutListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Accepts the same two values. Starting one timer leaves the other running, so both can count
     * at once.
     */
    public void startTimer(int periodInMillisec) {
        if (periodInMillisec == THREE_MINUTE_TIMESPAN) {
            threeMinuteTimer.start();
            DebugLog.getInstance().logWarning(SessionTimer.class.getSimpleName(), "[startTimer] counterThreeMins.start()", Log.ERROR);

        } else if (periodInMillisec == THIRTY_MINUTE_TIMESPAN) {
            thirtyMinuteTimer.start();
            DebugLog.getInstance().logWarning(SessionTimer.class.getSimpleName(), "[startTimer] counterThirtyMins.start()", Log.ERROR);

        }
    }

    public interface SessionTimeoutListener {
        void onTimeout2();
    }

}

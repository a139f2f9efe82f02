package app.listener;

/**
 * Quote status handler held by PushDispatcher (addStatusHandler): told of a quote heartbeat
 * response.
 */
public interface EventMarker {
    void onRecvQuoteHeartBeatResponse();
}

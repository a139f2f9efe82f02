/*
 * Stands in for the broker's trading server (stand-in, not the real server): the quote link
 * (protocol.md §3.6, §4.13): session verify with the trade session token, heartbeat, the price feeds
 * (price info, 5-level depth, bid / ask, exchange status, action quote) as snapshots on subscribe and
 * pushes on every move, and the last-price query.
 */
package stubserver;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.protocol.types.MessageType;
import app.protocol.types.SymbolPushType;
import app.trade.protocol.tag.FieldTag;

import static app.trade.protocol.tag.FieldTag.*;

final class QuoteLink {
    private static final String WATCH_STOP = "1";
    /** MarketStatus OPEN (the enum keeps its code private). */
    private static final String OPEN = "3";
    private final StubServer server;
    private final State st;

    QuoteLink(StubServer server, State st) {
        this.server = server;
        this.st = st;
    }

    void handle(StubServer.Conn c, Wire.Req r) {
        MessageType type = MessageType.fromLabel(r.type());
        if (type == null) {
            StubServer.log("unknown quote message: " + r);
            return;
        }
        synchronized (st) {
            switch (type) {
                case SESSION_VERIFY_REQ: {
                    boolean ok = server.trade.validQuoteSession(r.session());
                    Wire.Msg m = reply(r, MessageType.SESSION_VERIFY_REPLY).add(app.trade.codes.MessageType.ANSWER, RESULT, ok ? "1" : "0");
                    if (!ok) {
                        TradeLink.errors(m, TradeLink.Err.SESSION);
                    }
                    c.quoteReady = ok;
                    c.quoteSession = ok ? r.session() : "";
                    TradeLink.send(c, r, m);
                    return;
                }
                case HEARTBEAT:
                    TradeLink.send(c, r, reply(r, MessageType.HEARTBEAT_REPLY));
                    return;
                case DF_REQ:
                case API_REQ:
                    break;
                default:
                    return;
            }
            if (!c.quoteReady) {
                StubServer.log("quote request before session verify: " + r);
                return;
            }
            SymbolPushType feed = SymbolPushType.fromValue(r.body);
            if (type == MessageType.API_REQ) {
                State.Instrument i = st.instruments.get(r.get(SYMBOL));
                if (feed == SymbolPushType.CLIENT_SYMBOL_QUERYPRICE && i != null) {
                    c.send(new Wire.Msg(MessageType.API_REQ_REPLY.getLabel(), r.session(), null)
                            .add(app.trade.codes.MessageType.ANSWER, API, feed, SYMBOL, i.symbol, EXCHANGE, i.cls.exchange,
                                    LAST_PRICE, Accounts.fmt(i.last)).text());
                }
                return;
            }
            if (feed == SymbolPushType.SYMBOL_EXCHANGESTATUS) {
                c.feeds.put(feed.getValue(), new LinkedHashSet<>());
                c.send(exchangeStatus(r.session()));
                return;
            }
            if (feed == SymbolPushType.UNKNOWN) {
                return;
            }
            Set<String> watched = c.feeds.computeIfAbsent(feed.getValue(), k -> new LinkedHashSet<>());
            boolean stop = WATCH_STOP.equals(r.get(ACTION));
            for (Map<String, String> row : r.rows) {
                String sym = row.getOrDefault(SYMBOL.getCode(), "");
                State.Instrument i = st.instruments.get(sym);
                if (i == null) {
                    continue;
                }
                if (stop) {
                    watched.remove(sym);
                } else {
                    watched.add(sym);
                    c.send(feed(feed, i, r.session()));
                }
            }
        }
    }

    private static Wire.Msg reply(Wire.Req r, MessageType type) {
        return new Wire.Msg(type.getLabel(), r.session(), r.ref());
    }

    /** After a move: every feed that watches the instrument. */
    void moved(State.Instrument i) {
        for (StubServer.Conn c : server.conns) {
            if (c.isTrade || !c.quoteReady) {
                continue;
            }
            for (Map.Entry<String, Set<String>> e : c.feeds.entrySet()) {
                if (e.getValue().contains(i.symbol)) {
                    c.send(feed(SymbolPushType.fromValue(e.getKey()), i, c.quoteSession));
                }
            }
        }
    }

    private String exchangeStatus(String session) {
        Set<String> ats = new LinkedHashSet<>();
        for (State.SymbolClass k : st.classes.values()) {
            ats.add(k.ats);
        }
        Wire.Msg m = push(session).open(app.trade.codes.MessageType.ANSWERS, API, SymbolPushType.SYMBOL_EXCHANGESTATUS,
                TIMESTAMP, State.stamp());
        int n = 0;
        for (String code : ats) {
            m.add(app.trade.codes.MessageType.ROW, REF_NO, ++n, ATS_CODE, code, STATE_NUMBER, OPEN,
                    RAW_STATE_NUMBER, OPEN);
        }
        return m.text();
    }

    private static Wire.Msg push(String session) {
        return new Wire.Msg(MessageType.DF_REQ_REPLY.getLabel(), session, null);
    }

    private String feed(SymbolPushType feed, State.Instrument i, String session) {
        Wire.Msg m = push(session);
        String ts = State.stamp();
        switch (feed) {
            case SYMBOL_PRICEINFO_PRICE:
                m.add(app.trade.codes.MessageType.ANSWER, API, feed, BROADCAST_SYMBOL, i.symbol, TIMESTAMP, ts,
                        LAST_PRICE, Accounts.fmt(i.last), LAST_QTY, i.lastQty, HIGH_PRICE, Accounts.fmt(i.high),
                        LOW_PRICE, Accounts.fmt(i.low), OPEN_PRICE, Accounts.fmt(i.open), PREV_CLOSE_PRICE, Accounts.fmt(i.prevClose),
                        VOLUME, i.volume, OPEN_BALANCE, 1000 + i.volume / 2, NO_LAST_PRICE, "0");
                break;
            case SYMBOL_PRICEDEPTH:
                m.open(app.trade.codes.MessageType.ANSWERS, API, feed, BROADCAST_SYMBOL, i.symbol, TIMESTAMP, ts);
                for (int k = 1; k <= 5; k++) {
                    m.add(app.trade.codes.MessageType.ROW, REF_NO, k, BID_DEMAND, i.bidQty + 4 * (k - 1),
                            BID_PREMIUM, Accounts.fmt(i.bid - (k - 1) * i.tick), ASK_DEMAND, i.askQty + 3 * (k - 1),
                            ASK_PREMIUM, Accounts.fmt(i.ask + (k - 1) * i.tick));
                }
                break;
            case SYMBOL_PRICEINFO_BIDASK:
                m.add(app.trade.codes.MessageType.ANSWER, API, feed, BROADCAST_SYMBOL, i.symbol, TIMESTAMP, ts,
                        BID_PREMIUM, Accounts.fmt(i.bid), BID_DEMAND, i.bidQty, ASK_PREMIUM, Accounts.fmt(i.ask), ASK_DEMAND, i.askQty);
                break;
            default:
                m.add(app.trade.codes.MessageType.ANSWER, API, feed, BROADCAST_SYMBOL, i.symbol, TIMESTAMP, ts, ACTION, "0",
                        ASK_PREMIUM, Accounts.fmt(i.ask), BID_PREMIUM, Accounts.fmt(i.bid), PREV_CLOSE_PRICE, Accounts.fmt(i.prevClose),
                        LAST_PRICE, Accounts.fmt(i.last));
                break;
        }
        return m.text();
    }
}

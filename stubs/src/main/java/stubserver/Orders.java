/*
 * Stands in for the broker's trading server (stand-in, not the real server): orders (§4.8, §4.9):
 * create (limit, auction, trigger), amend, activate / inactivate, cancel, preview; the status machine;
 * fills against the stand-in's own moving bid / ask; order pushes; the order lists.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.trade.codes.MessageType;
import app.trade.protocol.code.OrderChangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.RequestType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;

import static app.trade.codes.TradeField.*;

/**
 * handle takes only the order request types and returns false for all others; it resolves the
 * request's account, then hands off to create, amend, cancel or the list replies. create and amend
 * store the change, reply, push it and then call match, which expects the State lock to be held.
 * match releases TRIGGER orders whose price or time condition is met and fills NEW and PARTIAL
 * orders against the instrument's bid or ask, with auction orders filled at the last price. It
 * cancels FOK orders that cannot fill in full and whatever FAK orders leave unfilled. Each fill
 * updates the instrument and notifies link.accounts, and push sends the order's current state only
 * to the account's links that subscribed to CLIENT_ORDER_PUSH.
 */
final class Orders {
    private static final int NEW = OrderStatus.NEW_ORDER.getCode();
    private static final int INACTIVE = OrderStatus.INACTIVE_ORDER.getCode();
    private static final int CANCELLED = OrderStatus.CANCELLED.getCode();
    private static final int REJECTED = OrderStatus.REJECTED.getCode();
    private static final int FILLED = OrderStatus.FULLY_EXECUTED.getCode();
    private static final int PARTIAL = OrderStatus.PARTIALLY_FILLED.getCode();
    private static final int TRIGGER = OrderStatus.TRIGGER_ORDER.getCode();
    private static final int TRIGGER_INACTIVE = OrderStatus.TRIGGER_ORDER_INACTIVE.getCode();

    private final TradeLink link;
    private final State st;

    Orders(TradeLink link, State st) {
        this.link = link;
        this.st = st;
    }

    private static boolean working(State.Order o) {
        return o.status == NEW || o.status == PARTIAL || o.status == INACTIVE || o.status == TRIGGER || o.status == TRIGGER_INACTIVE;
    }

    boolean handle(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt) {
        switch (rt) {
            case CLIENT_ORDER_REQUESTCREATE:
            case TRIGGER_ORDER_REQUESTCREATE:
            case CLIENT_ORDER_PREVIEWCREATE:
            case CLIENT_ORDER_REQUESTAMEND:
            case TRIGGER_ORDER_REQUESTAMEND:
            case CLIENT_ORDER_REQUESTCANCEL:
            case TRIGGER_ORDER_REQUESTCANCEL:
            case CLIENT_ORDERS_LISTUNFILL:
            case CLIENT_ORDERS_LISTFILL:
            case CLIENT_TRIGGER_ORDERS_LIST:
            case SIMPLE_ORDER_DETAIL_LIST:
            case CLIENT_ORDER_LISTHISTORY:
            case CLIENT_ORDER_LISTEXECUTIONS:
            case CLIENT_ORDER_LISTAMENDMENT:
                break;
            default:
                return false;
        }
        State.Account a = link.account(s, r.get(ACCOUNT_ID));
        if (a == null) {
            link.error(c, r, s, TradeLink.Err.UNKNOWN_ACCOUNT);
            return true;
        }
        switch (rt) {
            case CLIENT_ORDER_REQUESTCREATE:
            case TRIGGER_ORDER_REQUESTCREATE:
            case CLIENT_ORDER_PREVIEWCREATE:
                create(c, s, r, rt, a);
                return true;
            case CLIENT_ORDER_REQUESTAMEND:
            case TRIGGER_ORDER_REQUESTAMEND:
                amend(c, s, r, rt, a);
                return true;
            case CLIENT_ORDER_REQUESTCANCEL:
            case TRIGGER_ORDER_REQUESTCANCEL:
                cancel(c, s, r, a);
                return true;
            case SIMPLE_ORDER_DETAIL_LIST:
            case CLIENT_ORDER_LISTEXECUTIONS:
            case CLIENT_ORDER_LISTAMENDMENT: {
                State.Order o = find(c, s, r, a);
                if (o == null) {
                    return true;
                } else if (rt == RequestType.SIMPLE_ORDER_DETAIL_LIST) {
                    link.send(c, r, link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, 1).add(MessageType.ROW, row(o)));
                } else if (rt == RequestType.CLIENT_ORDER_LISTEXECUTIONS) {
                    executions(c, s, r, o);
                } else {
                    amendments(c, s, r, o);
                }
                return true;
            }
            default:
                lists(c, s, r, rt, a);
                return true;
        }
    }

    // ---- create ----

    private void create(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt, State.Account a) {
        State.Instrument i = st.instruments.get(r.get(SYMBOL));
        if (i == null || State.expired(i)) {
            link.error(c, r, s, TradeLink.Err.UNKNOWN_SYMBOL);
            return;
        }
        long qty = integer(r.get(QTY));
        int side = "2".equals(r.get(BUY_SELL)) ? 2 : "1".equals(r.get(BUY_SELL)) ? 1 : 0;
        if (qty <= 0 || side == 0) {
            link.error(c, r, s, TradeLink.Err.BAD_QTY);
            return;
        }
        boolean auction = OrderKind.AUCTION_ORDER.getCode().equals(r.get(OI));
        double price = auction ? 0 : number(r.get(PRICE));
        if (!auction && (price <= 0 || !onTick(i, price))) {
            link.error(c, r, s, TradeLink.Err.BAD_PRICE);
            return;
        }
        if (rt == RequestType.CLIENT_ORDER_PREVIEWCREATE) {
            double m = Accounts.margin(a, i, qty, auction ? i.last : price);
            link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, SYMBOL, i.symbol, QTY, qty,
                    MAINTAIN_MARGIN_PERCENT, Accounts.fmt(a.maintainPercent), MAINTAIN_MARGIN_PERCENT_EO, Accounts.fmt(a.maintainPercent),
                    MAINTAIN_MARGIN_PERCENT_GFIO, Accounts.fmt(a.maintainPercent), CLIENT_MARGIN, Accounts.fmt(m),
                    CONTRACT_VALUE, Accounts.fmt(qty * (auction ? i.last : price) * i.cls.contractSize), CURRENCY, i.cls.ccy));
            return;
        }
        State.Order o = new State.Order();
        o.no = String.valueOf(st.nextOrder++);
        o.account = a.id;
        o.symbol = i.symbol;
        o.side = side;
        o.qty = qty;
        o.price = price;
        o.oi = auction ? OrderKind.AUCTION_ORDER.getCode() : OrderKind.PRICE_LIMIT.getCode();
        o.ov = r.get(OV);
        o.expiry = r.get(EXPIRY_DATE);
        o.comment = r.get(COMMENT);
        o.by = r.get(REQUEST_BY).isEmpty() ? s.user.logonId : r.get(REQUEST_BY);
        o.ip = r.get(INPUT_IP_ADDRESS);
        o.clientInfo = r.get(CLIENT_INFO);
        o.from = r.get(FROM);
        o.inputTime = State.stamp();
        if (rt == RequestType.TRIGGER_ORDER_REQUESTCREATE) {
            o.triggerType = r.get(TRIGGER_TYPE).isEmpty() ? TriggerType.UP_TRIGGER.getCode() : r.get(TRIGGER_TYPE);
            o.triggerPrice = r.get(TRIGGER_PRICE);
            o.triggerTime = r.get(TRIGGER_TIME);
            if (TriggerType.NOT_TRIGGER_ORDER.getCode().equals(o.triggerType)
                    || (!TriggerType.TIME_TO_SEND.getCode().equals(o.triggerType) && number(o.triggerPrice) <= 0)) {
                link.error(c, r, s, TradeLink.Err.BAD_TRIGGER);
                st.nextOrder--;
                return;
            }
        }
        st.orders.put(o.no, o);
        State.Currency cur = st.currencies.get(i.cls.ccy);
        double[] cash = a.cash.getOrDefault(i.cls.ccy, new double[3]);
        double need = Accounts.margin(a, i, qty, auction ? i.last : price);
        if (opens(o) && need > cash[0] + a.creditLimit / (cur == null || cur.rate == 0 ? 1 : cur.rate)) {
            o.status = REJECTED;
            o.rejectDesc = TradeLink.Err.NO_MARGIN.en;
            link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, ORDER_NO, o.no, ORDER_STATUS, o.status,
                    RET_STATUS, o.status, ERR_NO, TradeLink.Err.NO_MARGIN.code, ERR_DESC, o.rejectDesc));
            push(o, null);
            return;
        }
        o.status = o.isTrigger() ? TRIGGER : "3".equals(r.get(STATUS)) ? INACTIVE : NEW;
        link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, ORDER_NO, o.no, ORDER_STATUS, o.status, RET_STATUS, o.status));
        push(o, null);
        match(i);
    }

    /** Does the order open (or add to) a position rather than close one? */
    private boolean opens(State.Order o) {
        long net = 0;
        for (State.Fill f : st.fillsOf(o.account)) {
            if (f.symbol.equals(o.symbol)) {
                net += f.side == 1 ? f.qty : -f.qty;
            }
        }
        return o.side == 1 ? net >= 0 : net <= 0;
    }

    // ---- amend and cancel ----

    /** The account's order that the request names; null (and the error sent) when there is none. */
    private State.Order find(StubServer.Conn c, TradeLink.Session s, Wire.Req r, State.Account a) {
        State.Order o = st.orders.get(r.get(ORDER_NO));
        if (o == null || !o.account.equals(a.id)) {
            link.error(c, r, s, TradeLink.Err.UNKNOWN_ORDER);
            return null;
        }
        return o;
    }

    private State.Order owned(StubServer.Conn c, TradeLink.Session s, Wire.Req r, State.Account a) {
        State.Order o = find(c, s, r, a);
        if (o == null) {
            return null;
        }
        if (!working(o)) {
            link.error(c, r, s, TradeLink.Err.NOT_AMENDABLE);
            return null;
        }
        return o;
    }

    private void amend(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt, State.Account a) {
        State.Order o = owned(c, s, r, a);
        if (o == null) {
            return;
        }
        State.Instrument i = st.instruments.get(o.symbol);
        String change = rt == RequestType.TRIGGER_ORDER_REQUESTAMEND ? "" : r.get(STATUS);
        if (OrderChangeType.CANCEL.getCode().equals(change)) {
            cancel(c, s, r, a);
            return;
        }
        long oldQty = o.qty;
        double oldPrice = o.price;
        long qty = o.qty;
        double price = o.price;
        int status = o.status;
        String toStatus = r.get(TO_STATUS);
        boolean qtyChange = OrderChangeType.AMEND_QTY.getCode().equals(change) || OrderChangeType.AMEND_PRICE_AND_QTY.getCode().equals(change)
                || (change.isEmpty() && !r.get(TO_QTY).isEmpty());
        boolean priceChange = OrderChangeType.AMEND_PRICE.getCode().equals(change) || OrderChangeType.AMEND_PRICE_AND_QTY.getCode().equals(change)
                || (change.isEmpty() && (!r.get(TO_PRICE).isEmpty() || !r.get(PRICE).isEmpty()));
        if (qtyChange) {
            qty = integer(r.get(TO_QTY));
            if (qty <= o.filled || qty <= 0) {
                link.error(c, r, s, TradeLink.Err.BAD_QTY);
                return;
            }
        }
        if (priceChange) {
            price = number(r.get(TO_PRICE).isEmpty() ? r.get(PRICE) : r.get(TO_PRICE));
            if (price <= 0 || !onTick(i, price) || OrderKind.AUCTION_ORDER.getCode().equals(o.oi)) {
                link.error(c, r, s, TradeLink.Err.BAD_PRICE);
                return;
            }
        }
        if (OrderChangeType.AMEND_STATUS.getCode().equals(change) || (change.isEmpty() && !toStatus.isEmpty())) {
            boolean off = String.valueOf(INACTIVE).equals(toStatus) || String.valueOf(TRIGGER_INACTIVE).equals(toStatus);
            if (o.isTrigger()) {
                status = off ? TRIGGER_INACTIVE : TRIGGER;
            } else {
                status = off ? INACTIVE : (o.filled > 0 ? PARTIAL : NEW);
            }
        }
        if (rt == RequestType.TRIGGER_ORDER_REQUESTAMEND) {
            if (!o.isTrigger() || (o.status != TRIGGER && o.status != TRIGGER_INACTIVE)) {
                link.error(c, r, s, TradeLink.Err.NOT_AMENDABLE);
                return;
            }
            if (!r.get(TRIGGER_TYPE).isEmpty()) {
                o.triggerType = r.get(TRIGGER_TYPE);
            }
            if (!r.get(TRIGGER_PRICE).isEmpty()) {
                o.triggerPrice = r.get(TRIGGER_PRICE);
            }
            if (!r.get(TRIGGER_TIME).isEmpty()) {
                o.triggerTime = r.get(TRIGGER_TIME);
            }
        }
        o.qty = qty;
        o.price = price;
        o.status = status;
        State.Amend am = amendment(o, oldQty, oldPrice, r.get(COMMENT), s);
        if (rt == RequestType.TRIGGER_ORDER_REQUESTAMEND) {
            link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, ORDER_NO, o.no, ORDER_STATUS, o.status,
                    AMEND_SEQ_NO, am.seq));
        } else {
            link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, ORDER_NO, o.no, AMEND_SEQ_NO, am.seq,
                    ORDER_STATUS, o.status, RET_STATUS, o.status));
        }
        push(o, am);
        match(i);
    }

    private void cancel(StubServer.Conn c, TradeLink.Session s, Wire.Req r, State.Account a) {
        State.Order o = owned(c, s, r, a);
        if (o == null) {
            return;
        }
        o.status = CANCELLED;
        State.Amend am = amendment(o, o.qty, o.price, r.get(COMMENT), s);
        link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, ORDER_NO, o.no, AMEND_SEQ_NO, am.seq,
                ORDER_STATUS, o.status, RET_STATUS, o.status));
        push(o, am);
    }

    private State.Amend amendment(State.Order o, long oldQty, double oldPrice, String comment, TradeLink.Session s) {
        State.Amend am = new State.Amend();
        am.orderNo = o.no;
        am.seq = ++o.amendSeq;
        am.qty = o.qty;
        am.oldQty = oldQty;
        am.price = o.price;
        am.oldPrice = oldPrice;
        am.status = o.status;
        am.comment = comment;
        am.time = State.stamp();
        am.by = s.user.logonId;
        st.amends.add(am);
        return am;
    }

    // ---- matching against the stand-in's own bid / ask (called with the state locked) ----

    void match(State.Instrument i) {
        for (State.Order o : new ArrayList<>(st.orders.values())) {
            if (!o.symbol.equals(i.symbol)) {
                continue;
            }
            if (o.status == TRIGGER && triggered(o, i)) {
                o.status = NEW;
                push(o, null);
            }
            if (o.status != NEW && o.status != PARTIAL) {
                continue;
            }
            boolean auction = OrderKind.AUCTION_ORDER.getCode().equals(o.oi);
            boolean marketable = auction || (o.side == 1 ? o.price >= i.ask : o.price <= i.bid);
            long available = auction ? o.remain() : (o.side == 1 ? i.askQty : i.bidQty);
            if (TimeInForce.FOK.getCode().equals(o.ov) && (!marketable || available < o.remain())) {
                o.status = CANCELLED;
                push(o, null);
                continue;
            }
            if (marketable && available > 0) {
                double px = auction ? i.last : (o.side == 1 ? i.ask : i.bid);
                fill(o, i, Math.min(available, o.remain()), px);
            }
            if (TimeInForce.FAK.getCode().equals(o.ov) && o.remain() > 0) {
                o.status = CANCELLED;
                push(o, null);
            }
        }
    }

    private boolean triggered(State.Order o, State.Instrument i) {
        String t = o.triggerType;
        if (TriggerType.TIME_TO_SEND.getCode().equals(t)) {
            String when = o.triggerTime.replaceAll("\\D", "");
            String now = when.length() <= 6 ? State.now("HHmmss") : State.stamp();
            return !when.isEmpty() && now.compareTo(when) >= 0;
        }
        double tp = number(o.triggerPrice);
        boolean up = TriggerType.UP_TRIGGER.getCode().equals(t) || (!TriggerType.DOWN_TRIGGER.getCode().equals(t) && o.side == 1);
        return up ? i.last >= tp : i.last <= tp;
    }

    private void fill(State.Order o, State.Instrument i, long n, double px) {
        State.Fill f = new State.Fill();
        f.tradeNo = String.valueOf(st.nextTrade++);
        f.orderNo = o.no;
        f.account = o.account;
        f.symbol = o.symbol;
        f.side = o.side;
        f.qty = n;
        f.price = px;
        f.time = State.stamp();
        f.seq = ++o.fillCount;
        st.fills.add(f);
        o.filled += n;
        o.fillValue += n * px;
        o.status = o.remain() == 0 ? FILLED : PARTIAL;
        // auction fills trade at the last price and leave the book's sizes alone
        if (!OrderKind.AUCTION_ORDER.getCode().equals(o.oi)) {
            if (o.side == 1) {
                i.askQty -= n;
            } else {
                i.bidQty -= n;
            }
        }
        i.last = px;
        i.lastQty = n;
        i.volume += n;
        i.high = Math.max(i.high, px);
        i.low = Math.min(i.low, px);
        push(o, null);
        link.accounts.changed(o.account);
    }

    // ---- pushes ----

    /** CLIENT_ORDER_PUSH of the order's current state to the links of its account. */
    void push(State.Order o, State.Amend am) {
        State.Instrument i = st.instruments.get(o.symbol);
        Map<Object, Object> a = new LinkedHashMap<>();
        a.put(API, RequestType.CLIENT_ORDER_PUSH.getCode());
        a.put(ACCOUNT_ID, o.account);
        a.put(ORDER_NO, o.no);
        a.put(SYMBOL, o.symbol);
        a.put(BUY_SELL, o.side);
        a.put(PRICE, Accounts.fmt(o.price));
        a.put(QTY, o.qty);
        a.put(DEAL_QTY, o.filled);
        a.put(REMAIN_QTY, o.status == CANCELLED || o.status == REJECTED ? 0 : o.remain());
        a.put(AVE_FILL_PRICE, Accounts.fmt(o.avg()));
        a.put(STATUS, o.status);
        a.put(EXCHANGE, i.cls.exchange);
        a.put(CURRENCY, i.cls.ccy);
        a.put(OI, o.oi);
        a.put(OV, o.ov);
        a.put(EXPIRY_DATE, o.expiry);
        a.put(OPEN_CLOSE, "1");
        a.put(CLIENT_INFO, o.clientInfo);
        a.put(COMMENT, o.comment);
        a.put(HANDLING_AE, st.accounts.get(o.account).ae);
        a.put(INPUT_DATE, o.inputTime);
        a.put(ORDER_DATE, o.inputTime.substring(0, 8));
        a.put(CLEAR_DATE, State.today());
        a.put(EXCHANGE_ORDER_NO, "X" + o.no);
        a.put(REF_NO, o.amendSeq);
        a.put(REQUEST_BY, o.by);
        a.put(T_PLUS_1, "0");
        a.put(TRIGGER_ORDER, o.isTrigger() ? "1" : "0");
        a.put(TRIGGER_TYPE, o.triggerType);
        a.put(TRIGGER_PRICE, o.triggerPrice);
        a.put(COVER_QTY, 0);
        if (!o.rejectDesc.isEmpty()) {
            a.put(ERR_DESC, o.rejectDesc);
        }
        if (am != null) {
            a.put(AMEND_RET_STATUS, 1);
            a.put(TO_PRICE, Accounts.fmt(am.price));
            a.put(FROM_QTY, am.oldQty);
            a.put(TO_QTY, am.qty);
        }
        for (StubServer.Conn c : link.linksOf(o.account)) {
            if (c.subs.containsKey(RequestType.CLIENT_ORDER_PUSH.getCode())) {
                Wire.Msg m = TradeLink.push(c.session);
                c.send(m.open(MessageType.ANSWERS, flat(a)).add(MessageType.ANSWER, a).text());
            }
        }
    }

    private static Object[] flat(Map<Object, Object> a) {
        Object[] kv = new Object[a.size() * 2];
        int n = 0;
        for (Map.Entry<Object, Object> e : a.entrySet()) {
            kv[n++] = e.getKey();
            kv[n++] = e.getValue();
        }
        return kv;
    }

    // ---- lists (§4.9) ----

    private void lists(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt, State.Account a) {
        String ex = r.get(EXCHANGE);
        String from = State.day(r.get(DATE_FROM));
        String to = State.day(r.get(DATE_TO));
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : st.orders.values()) {
            State.Instrument i = st.instruments.get(o.symbol);
            if (!o.account.equals(a.id) || (!ex.isEmpty() && !i.cls.exchange.equals(ex))) {
                continue;
            }
            boolean in;
            switch (rt) {
                case CLIENT_ORDERS_LISTUNFILL: in = !o.isTrigger() && (o.status == NEW || o.status == PARTIAL || o.status == INACTIVE); break;
                case CLIENT_ORDERS_LISTFILL: in = o.filled > 0; break;
                case CLIENT_TRIGGER_ORDERS_LIST: in = o.isTrigger() && (o.status == TRIGGER || o.status == TRIGGER_INACTIVE); break;
                default: {
                    String d = o.inputTime.substring(0, 8);
                    in = (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
                }
            }
            if (in) {
                list.add(o);
            }
        }
        Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, list.size());
        for (State.Order o : list) {
            if (rt == RequestType.CLIENT_ORDER_LISTHISTORY) {
                m.add(MessageType.ROW, row(o));
            } else {
                m.add(MessageType.ROW, ORDER_NO, o.no);
            }
        }
        link.send(c, r, m);
    }

    /** An order row with the fields of the detail (2201) and history (2202) lists. */
    private Map<Object, Object> row(State.Order o) {
        State.Instrument i = st.instruments.get(o.symbol);
        State.Account a = st.accounts.get(o.account);
        String exe = "";
        for (State.Fill f : st.fills) {
            if (f.orderNo.equals(o.no)) {
                exe = f.time;
            }
        }
        Map<Object, Object> m = new LinkedHashMap<>();
        m.put(ORDER_NO, o.no);
        m.put(ACCOUNT_ID, o.account);
        m.put(ACCOUNT_NAME, a.name);
        m.put(ACCOUNT_TYPE, "");
        m.put(EXCHANGE, i.cls.exchange);
        m.put(SYMBOL, o.symbol);
        m.put(SYMBOL_CLASS, i.cls.code);
        m.put(SYMBOL_EXPIRY_DATE, i.expiry);
        m.put(SYMBOL_STATUS_FLAG, i.cls.option ? (i.call ? "101" : "100") : "000");
        m.put(STRIKE_PRICE, i.strike);
        m.put(DECIMAL, i.cls.decimals);
        m.put(ENAME, i.name);
        m.put(TNAME, i.cname);
        m.put(CNAME, i.cname);
        m.put(SIDE, o.side);
        m.put(PRICE, Accounts.fmt(o.price));
        m.put(QTY, o.qty);
        m.put(ORDER_QTY, o.qty);
        m.put(LEAVES_QTY, o.status == CANCELLED || o.status == REJECTED ? 0 : o.remain());
        m.put(FILL_QTY, o.filled);
        m.put(FILL_PRICE, Accounts.fmt(o.avg()));
        m.put(FILL_COUNT, o.fillCount);
        m.put(STATUS, o.status);
        m.put(OI, o.oi);
        m.put(ORD_TYPE, o.oi);
        m.put(OV, o.ov);
        m.put(CURRENCY, i.cls.ccy);
        m.put(HANDLING_AE, a.ae);
        m.put(SALES_REP, a.ae);
        m.put(DEALER, "");
        m.put(INPUT_DATE_TIME, o.inputTime);
        m.put(ORDER_DATE_TIME, o.inputTime);
        m.put(QUEUED_DATE_TIME, o.inputTime);
        m.put(EXE_DATE_TIME, exe);
        m.put(EXPIRY_DATE, o.expiry);
        m.put(FIFO, "1");
        m.put(OPEN_CLOSE, "1");
        m.put(CLIENT_INFO, o.clientInfo);
        m.put(FROM, o.from);
        m.put(TRIGGER_ORDER, o.isTrigger() ? "1" : "0");
        m.put(OTHERS_ORDER, "0");
        m.put(SPLIT_ORDER, "0");
        m.put(SPLIT_QTY, 0);
        m.put(T_PLUS_1, "0");
        m.put(ESERVICE_TYPE, "1");
        m.put(COMMENT, o.comment);
        m.put(INPUT_IP_ADDRESS, o.ip);
        m.put(REQUEST_BY, o.by);
        m.put(EXCHANGE_ORDER_NO, "X" + o.no);
        m.put(REJECT_DESC, o.rejectDesc);
        m.put(TRIGGER_TYPE, o.triggerType);
        m.put(TRIGGER_PRICE, o.triggerPrice);
        m.put(TRIGGER_TIME, o.triggerTime);
        m.put(ACK_BY, "");
        m.put(ACK_STATUS, "1");
        m.put(ACK_DATE_TIME, o.inputTime);
        m.put(BROKER_ID, "");
        m.put(CLEAR_DATE, o.inputTime.substring(0, 8));
        m.put(COVER_QTY, 0);
        return m;
    }

    private void executions(StubServer.Conn c, TradeLink.Session s, Wire.Req r, State.Order o) {
        List<State.Fill> list = new ArrayList<>();
        for (State.Fill f : st.fills) {
            if (f.orderNo.equals(o.no)) {
                list.add(f);
            }
        }
        State.Instrument i = st.instruments.get(o.symbol);
        Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, list.size());
        for (State.Fill f : list) {
            m.add(MessageType.ROW, ORDER_NO, o.no, SEQ_NUM, f.seq, FILL_SYMBOL, f.symbol, BUY_SELL, f.side, FILL_QTY, f.qty,
                    FILL_PRICE, Accounts.fmt(f.price), SPLIT_QTY, 0, FILL_DATE_TIME, f.time, EXCHANGE_ORDER_NO, "X" + o.no,
                    EXCHANGE_SEQ_NUM, f.seq, DEAL_NO, f.tradeNo, CLEAR_DATE, f.time.substring(0, 8), TRADE_NO, f.tradeNo,
                    DECIMAL, i.cls.decimals);
        }
        link.send(c, r, m);
    }

    private void amendments(StubServer.Conn c, TradeLink.Session s, Wire.Req r, State.Order o) {
        List<State.Amend> list = new ArrayList<>();
        for (State.Amend am : st.amends) {
            if (am.orderNo.equals(o.no)) {
                list.add(am);
            }
        }
        Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, list.size());
        for (State.Amend am : list) {
            m.add(MessageType.ROW, ORDER_NO, o.no, SEQ_NUM, am.seq, QTY, am.qty, PRICE, Accounts.fmt(am.price), STATUS, am.status,
                    COMMENT, am.comment, OLD_QTY, am.oldQty, OLD_PRICE, Accounts.fmt(am.oldPrice), STATUS_FLAG, "1",
                    REQUEST_DATE_TIME, am.time, REQUEST_BY, am.by, APP_REJ_COMMENT, "", CONDITION, "", OLD_CONDITION, "");
        }
        link.send(c, r, m);
    }

    // ---- numbers ----

    private static long integer(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s.trim());
                return d == Math.rint(d) ? (long) d : -1;
            } catch (NumberFormatException e2) {
                return -1;
            }
        }
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean onTick(State.Instrument i, double price) {
        double n = price / i.tick;
        return Math.abs(n - Math.rint(n)) < 1e-6;
    }
}

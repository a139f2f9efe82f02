/*
 * Stands in for the broker's trading server (stand-in, not the real server): reference data (§4.6),
 * accounts, cash and margin (§4.7), positions and holdings (§4.10), cover calls and quote requests
 * (§4.11), vouchers (§4.12) and the trade pushes other than orders, all computed from the state.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.trade.codes.MessageType;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.RequestType;
import app.trade.protocol.code.TimeSourceType;

import static app.trade.codes.TradeField.*;

final class Accounts {
    private final TradeLink link;
    private final State st;

    Accounts(TradeLink link, State st) {
        this.link = link;
        this.st = st;
    }

    static String fmt(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }

    static String date(String yyyyMMdd) {
        return yyyyMMdd.length() < 8 ? yyyyMMdd : yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6, 8);
    }

    // ---- reference data (§4.6), also before logon ----

    boolean referenceData(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt) {
        switch (rt) {
            case ERROR_CODE_LIST: {
                Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, TradeLink.Err.values().length);
                for (TradeLink.Err e : TradeLink.Err.values()) {
                    m.add(MessageType.ROW, ERROR_CODE, e.code, ERROR_CATEGORY, e.category, ERROR_DESC, e.en,
                            SC_ERROR_DESC, e.sc, TC_ERROR_DESC, e.tc);
                }
                link.send(c, r, m);
                return true;
            }
            case SYSTEM_SETTING_REQUESTQUERY: {
                String q = r.get(QUERY_NAME);
                String v = TimeSourceType.CLOCK.getCode().equalsIgnoreCase(q) || q.isEmpty() ? State.stamp() : st.settings.get(q);
                String name = q.isEmpty() ? TimeSourceType.CLOCK.getCode() : q;
                link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, QUERY_NAME, name, name, v == null ? "" : v));
                return true;
            }
            case SYSTEM_GENERAL_SETTINGS_LIST: {
                Map<Object, Object> a = new LinkedHashMap<>();
                a.put(API, r.body);
                a.putAll(st.settings);
                link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, a));
                return true;
            }
            case EXCHANGE_SYMBOLCLASS_LIST: {
                List<State.SymbolClass> list = new ArrayList<>();
                for (State.SymbolClass k : st.classes.values()) {
                    if ((r.get(EXCHANGE).isEmpty() || k.exchange.equals(r.get(EXCHANGE))) && (r.get(CLASS).isEmpty() || k.code.equals(r.get(CLASS)))) {
                        list.add(k);
                    }
                }
                int rows = 0;
                for (State.SymbolClass k : list) {
                    rows += k.option ? 2 : 1;
                }
                Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, rows);
                for (State.SymbolClass k : list) {
                    // one row per class and kind: an option class has a call row and a put row (StatusFlag char2)
                    for (String flag : k.option ? new String[] {"1010", "1000"} : new String[] {"0000"}) {
                        m.add(MessageType.ROW, STATUS_FLAG, flag, CLASS, k.code, EXCHANGE, k.exchange,
                                CCY, k.ccy, ATSCODE, k.ats, SYMBOL_CLASS_NAME, k.name, SYMBOL_CLASS_DESC, k.name,
                                DEC_IN_PREMIUM, k.decimals, CONTRACT_SIZE, k.contractSize, SYMBOL_NO, k.symbolNo,
                                EDESC, k.name, CDESC, k.cname, GBDESC, k.cname, MARKET, k.market);
                    }
                }
                link.send(c, r, m);
                return true;
            }
            case EXCHANGE_SYMBOLS_BATCHLIST_MIN: {
                String fo = r.get(FUTURES_OPTIONS);
                String max = State.day(r.get(MAX_EXPIRY_DATE));
                List<State.Instrument> list = new ArrayList<>();
                for (State.Instrument i : st.instruments.values()) {
                    boolean stockOption = isStockOption(i.cls);
                    boolean kind = fo.isEmpty() || "3".equals(fo) || ("1".equals(fo) && !stockOption) || ("2".equals(fo) && stockOption);
                    if ((r.get(EXCHANGE).isEmpty() || i.cls.exchange.equals(r.get(EXCHANGE)))
                            && (r.get(CLASS).isEmpty() || i.cls.code.equals(r.get(CLASS))) && kind
                            && (max.isEmpty() || State.day(i.expiry).compareTo(max) <= 0)
                            && inMonth(i, r)) {
                        list.add(i);
                    }
                }
                contracts(c, s, r, list);
                return true;
            }
            case EXCHANGE_SYMBOLDETAILS_LIST: {
                State.Instrument i = st.instruments.get(r.get(SYMBOL));
                if (i == null) {
                    link.error(c, r, s, TradeLink.Err.UNKNOWN_SYMBOL);
                } else {
                    contracts(c, s, r, List.of(i));
                }
                return true;
            }
            case SYMBOL_LIST_VERIFY: {
                Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, r.rows.size());
                for (Map<String, String> row : r.rows) {
                    String sym = row.getOrDefault(SYMBOL.getCode(), "");
                    State.Instrument i = st.instruments.get(sym);
                    boolean expired = i == null || State.expired(i);
                    m.add(MessageType.ROW, SYMBOL, sym, "Expired", expired ? "1" : "0");
                }
                link.send(c, r, m);
                return true;
            }
            case SYMBOL_CLASS_QUERY: {
                State.SymbolClass k = st.classes.get(r.get(SYMBOL_CLASS));
                if (k == null) {
                    link.error(c, r, s, TradeLink.Err.UNKNOWN_SYMBOL);
                } else {
                    link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, CONTRACT_SIZE, k.contractSize,
                            MARKET, k.market, SYMBOL_CLASS, k.code));
                }
                return true;
            }
            case SYMBOL_OPTIONS_UNDERLYINGFUTURES: {
                State.SymbolClass k = st.classes.get(r.get(SYMBOL_CLASS));
                List<String> futures = new ArrayList<>();
                String last = "";
                for (State.Instrument i : st.instruments.values()) {
                    if (k != null && !i.cls.option && i.cls.underlying.equals(k.underlying) && i.cls.contractSize == k.contractSize
                            && inMonth(i, r)) {
                        futures.add(i.symbol);
                        if (last.isEmpty()) {
                            last = fmt(i.last);
                        }
                    }
                }
                if (k == null) {
                    link.error(c, r, s, TradeLink.Err.UNKNOWN_SYMBOL);
                } else {
                    link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, SYMBOLS, String.join(",", futures), LAST, last));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Does the instrument expire in the request's Month (any month when none is given)? */
    private static boolean inMonth(State.Instrument i, Wire.Req r) {
        return r.get(MONTH).isEmpty() || State.day(i.expiry).startsWith(r.get(MONTH).replaceAll("\\D", ""));
    }

    static boolean isStockOption(State.SymbolClass k) {
        return k.option && k.underlying.matches("\\d+");
    }

    private void contracts(StubServer.Conn c, TradeLink.Session s, Wire.Req r, List<State.Instrument> list) {
        Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, list.size());
        for (State.Instrument i : list) {
            char[] flag = "000000000000000000".toCharArray();
            flag[0] = i.cls.option ? '1' : '0';
            flag[1] = State.expired(i) ? '1' : '0';
            flag[2] = i.call ? '1' : '0';
            // an option on a stock: its short calls can be covered by the stock (PositionOrderAdapter)
            flag[3] = isStockOption(i.cls) ? '1' : '0';
            int ticksPerPoint = i.tick >= 1 ? 1 : (int) Math.round(1 / i.tick);
            // ContractTradeDate: the contract's last trade day (the client's expiry label and sort key): a yyyyMMddHHmmssSSS
            // stamp for HK, yyyyMMdd for other exchanges (the option chain cuts their labels to 8 for its lookups)
            m.add(MessageType.ROW, SYMBOL, i.symbol, CLASS, i.cls.code, EXCHANGE, i.cls.exchange, STATUS_FLAG, new String(flag),
                    EXPIRY_DATE, i.expiry, STRIKE_PRICE, i.strike, CONTRACT_SIZE, i.cls.contractSize, CCY, i.cls.ccy,
                    ATSCODE, i.cls.ats, DEC_IN_PREMIUM, i.cls.decimals, UNDERLYING, i.cls.underlying,
                    FUTURES_OPTIONS, i.cls.option ? "O" : "F", ENAME, i.name, TNAME, i.cname, CNAME, i.cname,
                    TICKS_PER_POINT, ticksPerPoint, TICK_SIZE, fmt(i.tick), MARKET, i.cls.market, CONTRACT_TRADE_DATE, State.day(i.expiry) + (ExchangeType.HK_EXCHANGE.getCode().equals(i.cls.exchange) ? "000000000" : ""));
        }
        link.send(c, r, m);
    }

    // ---- account requests (logged on) ----

    boolean handle(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt) {
        if (referenceData(c, s, r, rt)) {
            return true;
        }
        switch (rt) {
            case ACCOUNT_DETAILS_LIST:
            case CLIENT_ORDERSYMBOLS_BATCHLIST_MIN:
            case CLIENT_CASHBALANCE_LIST:
            case ACCOUNT_CURRENCY_LIST:
            case CLIENT_MARGINVALUES_LIST:
            case CLIENT_CASHVOUCHER_LIST:
            case CLIENT_STOCKHOLDING_QUERYVALUE:
            case CLIENT_COVERCALL_QUERYVALUE:
            case CLIENT_COVERCALL_QUERYAVAILABLE:
            case CLIENT_COVERCALL_REQUESTCREATE:
            case CLIENT_COVERCALL_REQUESTAMEND:
            case CLIENT_COVERCALL_REQUESTCANCEL:
            case CLIENT_SYMBOL_QUOTEREQUEST:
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
            case ACCOUNT_DETAILS_LIST:
                link.send(c, r, link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, 1)
                        .add(MessageType.ROW, ACCOUNT_ID, a.id, ACCOUNT_NAME, a.name, ACCOUNT_NATURE, "1",
                                ACCOUNT_SHORT_NAME, a.shortName, COMMENT, "", HANDLING_AE, a.ae, FIFO, "1",
                                SHORT_KEY, a.shortName, ACCOUNT_TYPE_FLAG, a.typeFlag, ACCOUNT_TYPE_LIST, a.typeList));
                return true;
            case CLIENT_ORDERSYMBOLS_BATCHLIST_MIN: {
                Set<String> syms = new LinkedHashSet<>();
                for (State.Order o : st.orders.values()) {
                    if (o.account.equals(a.id)) {
                        syms.add(o.symbol);
                    }
                }
                List<State.Instrument> list = new ArrayList<>();
                for (String sym : syms) {
                    if (st.instruments.containsKey(sym)) {
                        list.add(st.instruments.get(sym));
                    }
                }
                contracts(c, s, r, list);
                return true;
            }
            case CLIENT_CASHBALANCE_LIST: {
                Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, a.cash.size());
                for (Map.Entry<String, double[]> e : a.cash.entrySet()) {
                    State.Currency cur = st.currencies.get(e.getKey());
                    m.add(MessageType.ROW, ACCOUNT_ID, a.id, ACCOUNT_TYPE, r.get(ACCOUNT_TYPE), CURRENCY, e.getKey(),
                            "CashBalance", fmt(e.getValue()[0]), UNSETTLED, fmt(e.getValue()[1]), UNPRESENTED, fmt(e.getValue()[2]),
                            FX_RATE, fmt(cur == null ? 1 : cur.rate));
                }
                link.send(c, r, m);
                return true;
            }
            case ACCOUNT_CURRENCY_LIST: {
                Set<String> ccys = new LinkedHashSet<>();
                for (State.SymbolClass k : st.classes.values()) {
                    if (r.get(EXCHANGE).isEmpty() || k.exchange.equals(r.get(EXCHANGE))) {
                        ccys.add(k.ccy);
                    }
                }
                // HKD too, the currency every rate converts to (the client asks the global HKD rate)
                ccys.add("HKD");
                Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, ccys.size());
                for (String code : ccys) {
                    State.Currency cur = st.currencies.get(code);
                    m.add(MessageType.ROW, CURRENCY, code, EDESC, cur == null ? code : cur.en, CDESC, cur == null ? code : cur.tc,
                            GBDESC, cur == null ? code : cur.sc);
                }
                link.send(c, r, m);
                return true;
            }
            case CLIENT_MARGINVALUES_LIST:
                link.send(c, r, link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, 1)
                        .add(MessageType.ROW, MARGIN_ACCOUNT_TYPE, r.get(MARGIN_ACCOUNT_TYPE), ACCOUNT_ID, a.id, ACCOUNT_CONTROL, "0",
                                HANDLING_AE, a.ae, CREDIT_LIMIT, fmt(a.creditLimit), MARGIN_CLASS_ID, "STD",
                                MAINTAIN_MARGIN_PERCENT, fmt(a.maintainPercent)));
                return true;
            case CLIENT_CASHVOUCHER_LIST: {
                String from = State.day(r.get(FROM_VAOUCHER_DATE));
                String to = State.day(r.get(TO_VAOUCHER_DATE));
                List<State.Voucher> list = new ArrayList<>();
                for (State.Voucher v : st.vouchers) {
                    if (v.account.equals(a.id) && (from.isEmpty() || v.date.compareTo(from) >= 0) && (to.isEmpty() || v.date.compareTo(to) <= 0)) {
                        list.add(v);
                    }
                }
                Wire.Msg m = link.reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, list.size());
                for (State.Voucher v : list) {
                    m.add(MessageType.ROW, VOUCHER_NO, v.no, VOUCHER_DATE, v.date + "000000000", VOUCHER_SRC, "1", VOUCHER_TYPE, v.type,
                            VOUCHER_STATUS, v.status, ACCOUNT_ID, a.id, ACCOUNT_NAME, a.name, ACCOUNT_TYPE, r.get(ACCOUNT_TYPE),
                            TO_ACCOUNT_TYPE, "", CURRENCY, v.ccy, VOUCHER_AMOUNT, fmt(v.amount), INPUT_USER_ID, s.user.logonId,
                            INPUT_DATE_TIME, v.date + "090000000", APPROVAL_USER_ID, "2".equals(v.status) ? a.ae : "",
                            APPROVAL_DATE_TIME, "2".equals(v.status) ? v.date + "100000000" : "", REQUEST_BY_FLAG, "1",
                            APPROVE_BY_FLAG, "2".equals(v.status) ? "1" : "0", REMARK, v.remark);
                }
                link.send(c, r, m);
                return true;
            }
            case CLIENT_STOCKHOLDING_QUERYVALUE:
                link.send(c, r, holdings(link.reply(s, r), r.body, a));
                return true;
            case CLIENT_COVERCALL_QUERYVALUE:
                link.send(c, r, coverCalls(link.reply(s, r), r.body, a, false));
                return true;
            case CLIENT_COVERCALL_QUERYAVAILABLE: {
                State.Instrument i = st.instruments.get(r.get(SYMBOL));
                if (i == null) {
                    link.error(c, r, s, TradeLink.Err.UNKNOWN_SYMBOL);
                } else {
                    link.send(c, r, link.reply(s, r).add(MessageType.ANSWER, API, r.body, SYMBOL, i.symbol, AVAILABLE_QTY, coverable(a, i)));
                }
                return true;
            }
            case CLIENT_COVERCALL_REQUESTCREATE:
            case CLIENT_COVERCALL_REQUESTAMEND:
            case CLIENT_COVERCALL_REQUESTCANCEL:
                cover(c, s, r, rt, a);
                return true;
            case CLIENT_SYMBOL_QUOTEREQUEST: {
                State.Instrument i = st.instruments.get(r.get(SYMBOL));
                if (i == null) {
                    link.result(c, r, s, "0", TradeLink.Err.UNKNOWN_SYMBOL);
                } else {
                    // a request for quote: market makers answer by widening the book's size
                    i.bidQty += 20;
                    i.askQty += 20;
                    st.quoteRequests.add(i.symbol);
                    link.result(c, r, s, "1", null);
                }
                return true;
            }
            default:
                return false;
        }
    }

    // ---- holdings and cover calls ----

    private Wire.Msg holdings(Wire.Msg m, String api, State.Account a) {
        m.open(MessageType.ANSWERS, API, api, TOTAL_ITEM, a.holdings.size());
        for (State.Holding h : a.holdings.values()) {
            long covered = coveredShares(a, h.stock);
            State.SymbolClass k = st.classes.get(h.symbolClass);
            m.add(MessageType.ROW, SYMBOL_CLASS, h.symbolClass, SYMBOL_NO, h.stock, HOLD_SHARE, h.hold, COVER_SHARE, covered,
                    LEDGER_SHARE, h.ledger, ON_HAND_SHARE, h.onHand, CONTRACT_SIZE, k == null ? "" : k.contractSize);
        }
        return m;
    }

    private State.Holding holdingFor(State.Account a, State.SymbolClass k) {
        for (State.Holding h : a.holdings.values()) {
            if (h.symbolClass.equals(k.code) || h.stock.equals(k.underlying)) {
                return h;
            }
        }
        return null;
    }

    private long coveredShares(State.Account a, String stock) {
        long shares = 0;
        for (State.Fill f : st.fillsOf(a.id)) {
            State.Instrument i = st.instruments.get(f.symbol);
            if (i != null && stock.equals(i.cls.underlying)) {
                shares += f.coverQty * i.cls.contractSize;
            }
        }
        return shares;
    }

    /** Contracts of i that the account's free shares can still cover. */
    private long coverable(State.Account a, State.Instrument i) {
        State.Holding h = holdingFor(a, i.cls);
        if (h == null || i.cls.contractSize == 0) {
            return 0;
        }
        return Math.max(0, (h.onHand - coveredShares(a, h.stock)) / i.cls.contractSize);
    }

    private List<State.Fill> shortCalls(State.Account a) {
        List<State.Fill> r = new ArrayList<>();
        for (State.Fill f : st.fillsOf(a.id)) {
            State.Instrument i = st.instruments.get(f.symbol);
            if (i != null && isStockOption(i.cls) && i.call && f.side == 2) {
                r.add(f);
            }
        }
        return r;
    }

    private Wire.Msg coverCalls(Wire.Msg m, String api, State.Account a, boolean push) {
        List<State.Fill> list = shortCalls(a);
        m.open(MessageType.ANSWERS, API, api, TOTAL_ITEM, list.size(), TIMESTAMP, push ? State.stamp() : null, ACCOUNT_ID, a.id);
        for (State.Fill f : list) {
            State.Order o = st.orders.get(f.orderNo);
            State.Instrument i = st.instruments.get(f.symbol);
            m.add(MessageType.ROW, ORDER_NO, f.orderNo, TRADE_NO, f.tradeNo, SYMBOL, f.symbol, FILL_QTY, f.qty,
                    QTY, o == null ? f.qty : o.qty, COVER_SHARE, f.coverQty * i.cls.contractSize, COVER_QTY, f.coverQty);
        }
        return m;
    }

    private void cover(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt, State.Account a) {
        State.Fill fill = null;
        for (State.Fill f : shortCalls(a)) {
            if (f.tradeNo.equals(r.get(TRADE_NO)) && (r.get(ORDER_NO).isEmpty() || f.orderNo.equals(r.get(ORDER_NO)))) {
                fill = f;
            }
        }
        if (fill == null) {
            link.result(c, r, s, "0", TradeLink.Err.UNKNOWN_ORDER);
            return;
        }
        long want;
        if (rt == RequestType.CLIENT_COVERCALL_REQUESTCANCEL) {
            want = 0;
        } else {
            try {
                want = Long.parseLong(r.get(COVER_QTY));
            } catch (NumberFormatException e) {
                link.result(c, r, s, "0", TradeLink.Err.BAD_QTY);
                return;
            }
            if (rt == RequestType.CLIENT_COVERCALL_REQUESTCREATE) {
                want += fill.coverQty;
            }
        }
        State.Instrument i = st.instruments.get(fill.symbol);
        if (want < 0 || want > fill.qty) {
            link.result(c, r, s, "0", TradeLink.Err.BAD_QTY);
            return;
        }
        if (want - fill.coverQty > coverable(a, i)) {
            link.result(c, r, s, "0", TradeLink.Err.NO_COVER);
            return;
        }
        fill.coverQty = want;
        link.result(c, r, s, "1", null, ORDER_NO, fill.orderNo, TRADE_NO, fill.tradeNo, COVER_QTY, want);
        changed(a.id);
    }

    // ---- push subscriptions (DFReq) ----

    void subscribe(StubServer.Conn c, TradeLink.Session s, Wire.Req r, RequestType rt) {
        boolean holdings = rt == RequestType.CLIENT_MARGINPOSITION_PUSH && !r.a.containsKey(MARGIN_ACCOUNT_TYPE.getCode())
                && !r.a.containsKey(EXCHANGE.getCode()) && !r.a.containsKey(CURRENCY.getCode());
        State.Account a = link.account(s, r.get(ACCOUNT_ID));
        if (a == null) {
            return;
        }
        if (holdings) {
            // 2309 shares its element with 2302; its snapshot is a Reference-routed reply (§3.4)
            link.send(c, r, holdings(link.reply(s, r), r.body, a));
            return;
        }
        List<Map<String, String>> list = c.subs.computeIfAbsent(r.body, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(r.a)) {
            list.add(r.a);
        }
        switch (rt) {
            case CLIENT_MARGINPOSITION_PUSH:
                c.send(positions(s, a, r.a).text());
                break;
            case CLIENT_MARGINVALUES_PUSH:
                c.send(marginValues(s, a, r.a).text());
                break;
            case FOREX_RATE_PUSH:
                c.send(forex(s, r.a).text());
                break;
            case CLIENT_COVERCALL_PUSH:
                c.send(coverCalls(TradeLink.push(s), r.body, a, true).text());
                break;
            default:
                break;
        }
    }

    /** After a fill or a cover change: positions, margin values and cover calls again. */
    void changed(String accountId) {
        State.Account a = st.accounts.get(accountId);
        for (StubServer.Conn c : link.linksOf(accountId)) {
            TradeLink.Session s = c.session;
            for (Map<String, String> sub : c.subs.getOrDefault(RequestType.CLIENT_MARGINPOSITION_PUSH.getCode(), List.of())) {
                c.send(positions(s, a, sub).text());
            }
            pushMargin(c, s, a);
            if (c.subs.containsKey(RequestType.CLIENT_COVERCALL_PUSH.getCode())) {
                c.send(coverCalls(TradeLink.push(s), RequestType.CLIENT_COVERCALL_PUSH.getCode(), a, true).text());
            }
        }
    }

    /** After a price move: margin values of the accounts that hold the instrument. */
    void moved(State.Instrument i) {
        Set<String> holders = new LinkedHashSet<>();
        for (State.Fill f : st.fills) {
            if (f.symbol.equals(i.symbol)) {
                holders.add(f.account);
            }
        }
        for (String id : holders) {
            for (StubServer.Conn c : link.linksOf(id)) {
                pushMargin(c, c.session, st.accounts.get(id));
            }
        }
    }

    private void pushMargin(StubServer.Conn c, TradeLink.Session s, State.Account a) {
        for (Map<String, String> sub : c.subs.getOrDefault(RequestType.CLIENT_MARGINVALUES_PUSH.getCode(), List.of())) {
            c.send(marginValues(s, a, sub).text());
        }
    }

    private Wire.Msg forex(TradeLink.Session s, Map<String, String> sub) {
        String ccy = sub.getOrDefault(CURRENCY.getCode(), "");
        String ex = sub.getOrDefault(EXCHANGE.getCode(), "");
        State.Currency cur = st.currencies.get(ccy);
        // HK rates are to HKD, global rates to USD
        State.Currency base = ExchangeType.GLOBAL_EXCHANGE.getCode().equals(ex) ? st.currencies.get("USD") : null;
        double rate = (cur == null ? 1 : cur.rate) / (base == null ? 1 : base.rate);
        Object[] kv = {API, RequestType.FOREX_RATE_PUSH.getCode(), BROADCAST_SYMBOL, ccy,
            EXCHANGE, ex, TIMESTAMP, State.stamp(), CURRENCY_RATE,
            BigDecimal.valueOf(rate).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()};
        return TradeLink.push(s).open(MessageType.ANSWERS, kv).add(MessageType.ANSWER, kv);
    }

    // ---- positions and margin (§4.7, §4.10) ----

    /** Does the instrument belong to a push subscription's exchange / margin type / currency? */
    private static boolean inScope(State.Instrument i, Map<String, String> sub) {
        String ex = sub.getOrDefault(EXCHANGE.getCode(), "");
        String type = sub.getOrDefault(MARGIN_ACCOUNT_TYPE.getCode(), "");
        String ccy = sub.getOrDefault(CURRENCY.getCode(), "");
        if (!ex.isEmpty() && !i.cls.exchange.equals(ex)) {
            return false;
        }
        if (!ccy.isEmpty() && !i.cls.ccy.equals(ccy)) {
            return false;
        }
        if (ExchangeType.HK_EXCHANGE.getCode().equals(i.cls.exchange)) {
            // HK margin types (DerivativeCurrencyType): 0 futures HKD, 1 options HKD, 2 futures USD, 3 futures CNY, 4 options CNY
            switch (type) {
                case "0": return !i.cls.option && "HKD".equals(i.cls.ccy);
                case "1": return i.cls.option && "HKD".equals(i.cls.ccy);
                case "2": return !i.cls.option && "USD".equals(i.cls.ccy);
                case "3": return !i.cls.option && "CNY".equals(i.cls.ccy);
                case "4": return i.cls.option && "CNY".equals(i.cls.ccy);
                default: return true;
            }
        }
        return true;
    }

    private static final class Lot {
        State.Fill fill;
        long qty;
    }

    /** Open lots per symbol by first-in first-out netting of the fills given. */
    private Map<String, Deque<Lot>> lots(List<State.Fill> fills) {
        Map<String, Deque<Lot>> open = new TreeMap<>();
        for (State.Fill f : fills) {
            Deque<Lot> q = open.computeIfAbsent(f.symbol, k -> new ArrayDeque<>());
            long left = f.qty;
            while (left > 0 && !q.isEmpty() && q.peekFirst().fill.side != f.side) {
                Lot l = q.peekFirst();
                long n = Math.min(left, l.qty);
                l.qty -= n;
                left -= n;
                if (l.qty == 0) {
                    q.pollFirst();
                }
            }
            if (left > 0) {
                Lot l = new Lot();
                l.fill = f;
                l.qty = left;
                q.addLast(l);
            }
        }
        return open;
    }

    private List<State.Fill> fillsIn(State.Account a, Map<String, String> sub, boolean beforeToday) {
        String today = State.today();
        List<State.Fill> r = new ArrayList<>();
        for (State.Fill f : st.fillsOf(a.id)) {
            State.Instrument i = st.instruments.get(f.symbol);
            if (i != null && inScope(i, sub) && (!beforeToday || f.time.compareTo(today) < 0)) {
                r.add(f);
            }
        }
        return r;
    }

    static double mark(State.Instrument i) {
        return i.last;
    }

    /** Floating profit or loss of an open lot at the instrument's mark. */
    private static double pl(Lot l, State.Instrument i) {
        return (mark(i) - l.fill.price) * l.qty * i.cls.contractSize * (l.fill.side == 1 ? 1 : -1);
    }

    Wire.Msg positions(TradeLink.Session s, State.Account a, Map<String, String> sub) {
        String today = State.today();
        List<State.Fill> all = fillsIn(a, sub, false);
        Map<String, Deque<Lot>> open = lots(all);
        Map<String, Deque<Lot>> prev = lots(fillsIn(a, sub, true));
        // the client files a push by Exchange and Currency when both are there (global), else as HK data by its margin type
        boolean global = ExchangeType.GLOBAL_EXCHANGE.getCode().equals(sub.get(EXCHANGE.getCode()));
        Wire.Msg m = TradeLink.push(s).open(MessageType.ANSWERS, API, RequestType.CLIENT_MARGINPOSITION_PUSH.getCode(),
                TIMESTAMP, State.stamp(), ACCOUNT_ID, a.id, MARGIN_ACCOUNT_TYPE, sub.getOrDefault(MARGIN_ACCOUNT_TYPE.getCode(), ""),
                EXCHANGE, global ? sub.get(EXCHANGE.getCode()) : null, CURRENCY, global ? sub.getOrDefault(CURRENCY.getCode(), "") : null);
        for (Deque<Lot> q : open.values()) {
            for (Lot l : q) {
                State.Instrument i = st.instruments.get(l.fill.symbol);
                m.add(MessageType.ROW, ORDER_NO, l.fill.orderNo, SYMBOL, l.fill.symbol, TRADE_DATE, l.fill.time.substring(0, 8),
                        BUY_SELL, l.fill.side, QTY, l.qty, PRICE, fmt(l.fill.price), FIFO, fmt(l.fill.price),
                        TRADE_NO, l.fill.tradeNo, SYMBOL_PL, fmt(pl(l, i)), COVER_QTY, Math.min(l.qty, l.fill.coverQty));
            }
        }
        m.add(MessageType.SUMMARY);
        Set<String> symbols = new LinkedHashSet<>();
        for (State.Fill f : all) {
            symbols.add(f.symbol);
        }
        for (String sym : symbols) {
            State.Instrument i = st.instruments.get(sym);
            long prevNet = 0;
            double prevSum = 0;
            for (Lot l : prev.getOrDefault(sym, new ArrayDeque<>())) {
                prevNet += l.fill.side == 1 ? l.qty : -l.qty;
                prevSum += (l.fill.side == 1 ? l.qty : -l.qty) * l.fill.price;
            }
            long longQty = 0, shortQty = 0, cover = 0;
            double longSum = 0, shortSum = 0;
            for (State.Fill f : all) {
                if (f.symbol.equals(sym)) {
                    cover += f.coverQty;
                    if (f.time.compareTo(today) >= 0) {
                        if (f.side == 1) {
                            longQty += f.qty;
                            longSum += f.qty * f.price;
                        } else {
                            shortQty += f.qty;
                            shortSum += f.qty * f.price;
                        }
                    }
                }
            }
            m.add(MessageType.ROW, SYMBOL, sym, PREV_NET, prevNet, PREV_SUM, fmt(prevSum), LONG_QTY, longQty, SHORT_QTY, shortQty,
                    LONG_TOTAL_SUM, fmt(longSum + (prevNet > 0 ? prevSum : 0)), SHORT_TOTAL_SUM, fmt(shortSum - (prevNet < 0 ? prevSum : 0)),
                    CONTRACT_SIZE, i.cls.contractSize, LONG_SUM, fmt(longSum), SHORT_SUM, fmt(shortSum), COVER_QTY, cover,
                    NOT_SHOW_MARKET_PRICE, "0");
        }
        m.add(MessageType.POSITION);
        return m;
    }

    /** Initial margin of a position or order: quantity × price × contract size × the account's rate. */
    static double margin(State.Account a, State.Instrument i, long qty, double price) {
        return Math.abs(qty) * price * i.cls.contractSize * a.marginPercent / 100;
    }

    /** Margin of the open positions in an exchange / currency scope; [0] margin, [1] floating P/L, [2] contract value. */
    double[] exposure(State.Account a, Map<String, String> sub) {
        double[] r = new double[3];
        for (Deque<Lot> q : lots(fillsIn(a, sub, false)).values()) {
            long net = 0;
            State.Instrument i = null;
            for (Lot l : q) {
                i = st.instruments.get(l.fill.symbol);
                net += l.fill.side == 1 ? l.qty : -l.qty;
                r[1] += pl(l, i);
            }
            if (i != null) {
                r[0] += margin(a, i, net, mark(i));
                r[2] += Math.abs(net) * mark(i) * i.cls.contractSize;
            }
        }
        return r;
    }

    Wire.Msg marginValues(TradeLink.Session s, State.Account a, Map<String, String> sub) {
        String ex = sub.getOrDefault(EXCHANGE.getCode(), "");
        String ccy = sub.getOrDefault(CURRENCY.getCode(), "");
        if (ccy.isEmpty()) {
            // an HK margin type names its currency (DerivativeCurrencyType, as in inScope)
            String type = sub.getOrDefault(MARGIN_ACCOUNT_TYPE.getCode(), "");
            ccy = ExchangeType.GLOBAL_EXCHANGE.getCode().equals(ex) ? "USD" : "2".equals(type) ? "USD" : "3".equals(type) || "4".equals(type) ? "CNY" : "HKD";
        }
        double[] cash = a.cash.getOrDefault(ccy, new double[3]);
        double[] x = exposure(a, sub);
        String today = State.today();
        long contracts = 0;
        double amount = 0, premium = 0;
        for (State.Fill f : fillsIn(a, sub, false)) {
            if (f.time.compareTo(today) >= 0) {
                State.Instrument i = st.instruments.get(f.symbol);
                contracts += f.qty;
                amount += f.qty * f.price * i.cls.contractSize;
                if (i.cls.option) {
                    premium += (f.side == 2 ? 1 : -1) * f.qty * f.price * i.cls.contractSize;
                }
            }
        }
        double cashIO = 0;
        for (State.Voucher v : st.vouchers) {
            if (v.account.equals(a.id) && v.ccy.equals(ccy) && v.date.equals(today) && "2".equals(v.status)) {
                cashIO += "1".equals(v.type) ? v.amount : -v.amount;
            }
        }
        double equity = cash[0] + x[1] + premium;
        double marginPct = equity > 0 ? x[0] / equity * 100 : (x[0] > 0 ? 999 : 0);
        Object[] kv = {API, RequestType.CLIENT_MARGINVALUES_PUSH.getCode(), TIMESTAMP, State.stamp(), ACCOUNT_ID, a.id,
            MARGIN_ACCOUNT_TYPE, sub.getOrDefault(MARGIN_ACCOUNT_TYPE.getCode(), ""), OPEN_BAL, fmt(cash[0]),
            MAX_MARGIN, fmt(Math.max(0, equity + a.creditLimit - x[0])), PERIOD, today, MARGIN_PERCENT, fmt(marginPct),
            MAINTAIN_PERCENT, fmt(a.maintainPercent), MARGIN_MAGNIFY, "1", FPL, fmt(x[1]), CURRENCY, ccy, EXCHANGE, ex,
            CREDIT_LIMIT, fmt(a.creditLimit), TRANSACTION_AMOUNT, fmt(amount), CONTRACT_VALUE, fmt(x[2]), CASH_IO, fmt(cashIO),
            LEVY, fmt(contracts * 0.54), COMMISSION, fmt(contracts * 10.0), EXCHANGE_FEE, fmt(contracts * 10.0),
            CLIENT_MARGIN, fmt(x[0]), ADJUSTED_PREMIUM, fmt(premium)};
        return TradeLink.push(s).open(MessageType.ANSWERS, kv).add(MessageType.ANSWER, kv);
    }
}

/*
 * Stands in for the broker's trading server (stand-in, not the real server): its state (users,
 * accounts, instruments with moving prices, cash, holdings, orders, fills, amendments, vouchers, cover
 * calls), read from the one seed data file stubserver/seed.properties.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

import app.crypto.HashUtil;

final class State {
    static final String SEED = "/stubserver/seed.properties";

    static final class User {
        String logonId;
        String password;
        String passwordSha256;
        String pinSha256;
        String clientCode;
        String name;
        final List<String> accounts = new ArrayList<>();
        String registrationId = "";
        String uuid = "";
        String devicePem = "";
        boolean forcePinChange;
        String pinChanged;
        String pinVerified = "";
        String pinFailed = "";
        String challengeVerified = "";
    }

    static final class Account {
        String id;
        String name;
        String shortName;
        String typeList;
        int typeFlag;
        String ae;
        double creditLimit;
        double marginPercent;
        double maintainPercent;
        /** currency → {ledger balance, unsettled, unpresented} */
        final Map<String, double[]> cash = new TreeMap<>();
        final Map<String, Holding> holdings = new TreeMap<>();
    }

    static final class Holding {
        String stock;
        String symbolClass;
        long hold;
        long ledger;
        long onHand;
    }

    static final class SymbolClass {
        String code;
        String exchange;
        boolean option;
        String ccy;
        int contractSize;
        String ats;
        String market;
        String name;
        String cname;
        int decimals;
        String underlying;
        int symbolNo;
    }

    static final class Instrument {
        String symbol;
        SymbolClass cls;
        String expiry;
        String strike = "";
        boolean call;
        double tick;
        String name;
        String cname;
        // moving market
        double last;
        double prevClose;
        double open;
        double high;
        double low;
        double bid;
        double ask;
        long bidQty;
        long askQty;
        long lastQty;
        long volume;
    }

    static final class Order {
        String no;
        String account;
        String symbol;
        int side;
        long qty;
        long filled;
        double price;
        double fillValue;
        int status;
        String oi = "2";
        String ov = "";
        String expiry = "";
        String comment = "";
        String by = "";
        String ip = "";
        String clientInfo = "1";
        String from = "5";
        String inputTime;
        String triggerType = "0";
        String triggerPrice = "";
        String triggerTime = "";
        int amendSeq;
        int fillCount;
        String rejectDesc = "";

        long remain() {
            return Math.max(0, qty - filled);
        }

        double avg() {
            return filled == 0 ? 0 : fillValue / filled;
        }

        boolean isTrigger() {
            return !"0".equals(triggerType) && !triggerType.isEmpty();
        }
    }

    static final class Fill {
        String tradeNo;
        String orderNo;
        String account;
        String symbol;
        int side;
        long qty;
        double price;
        String time;
        int seq;
        long coverQty;
    }

    static final class Amend {
        String orderNo;
        int seq;
        long qty;
        long oldQty;
        double price;
        double oldPrice;
        int status;
        String comment = "";
        String time;
        String by = "";
    }

    static final class Voucher {
        String no;
        String account;
        String date;
        String type;
        String status;
        String ccy;
        double amount;
        String remark;
    }

    static final class Currency {
        String code;
        String en;
        String sc;
        String tc;
        double rate;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Currency> currencies = new LinkedHashMap<>();
    final Map<String, SymbolClass> classes = new LinkedHashMap<>();
    final Map<String, Instrument> instruments = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Fill> fills = new ArrayList<>();
    final List<Amend> amends = new ArrayList<>();
    final List<Voucher> vouchers = new ArrayList<>();
    /** The symbols of the requests for quote, in the order they came. */
    final List<String> quoteRequests = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    String otp;
    long tickMillis;
    long randomSeed;
    int nextOrder = 1;
    int nextTrade = 1;

    /** Loads the seed file given, or the one on the class path. */
    State(Path seedFile) throws IOException {
        Properties p = new Properties();
        try (InputStream in = seedFile != null ? Files.newInputStream(seedFile) : State.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IOException("seed data not found: " + SEED);
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        otp = p.getProperty("otp", "");
        tickMillis = Long.parseLong(p.getProperty("market.tickMillis", "3000"));
        randomSeed = Long.parseLong(p.getProperty("market.randomSeed", "0"));
        for (String k : new TreeMap<>(p).keySet().toArray(new String[0])) {
            String[] f = p.getProperty(k).split("\\|", -1);
            String id = k.substring(k.indexOf('.') + 1);
            switch (k.substring(0, k.indexOf('.') < 0 ? k.length() : k.indexOf('.'))) {
                case "setting": settings.put(id, p.getProperty(k)); break;
                case "currency": currency(id, f); break;
                case "class": symbolClass(id, f); break;
                default: break;
            }
        }
        // the order of kinds matters: accounts before users, instruments before orders
        for (String kind : new String[] {"account", "cash", "holding", "user", "symbol", "order", "trade", "voucher"}) {
            for (String k : new TreeMap<>(p).keySet().toArray(new String[0])) {
                if (k.startsWith(kind + ".")) {
                    load(kind, k.substring(kind.length() + 1), p.getProperty(k).split("\\|", -1));
                }
            }
        }
    }

    private void currency(String id, String[] f) {
        Currency c = new Currency();
        c.code = id;
        c.en = f[0];
        c.sc = f[1];
        c.tc = f[2];
        c.rate = Double.parseDouble(f[3]);
        currencies.put(id, c);
    }

    private void symbolClass(String id, String[] f) {
        SymbolClass c = new SymbolClass();
        c.code = id;
        c.exchange = f[0];
        c.option = "O".equals(f[1]);
        c.ccy = f[2];
        c.contractSize = Integer.parseInt(f[3]);
        c.ats = f[4];
        c.market = f[5];
        c.name = f[6];
        c.cname = f[7];
        c.decimals = Integer.parseInt(f[8]);
        c.underlying = f[9];
        c.symbolNo = classes.size() + 1;
        classes.put(id, c);
    }

    private void load(String kind, String id, String[] f) {
        switch (kind) {
            case "account": {
                Account a = new Account();
                a.id = id;
                a.name = f[0];
                a.shortName = f[1];
                a.typeList = f[2].replace(';', ',');
                a.typeFlag = Integer.parseInt(f[3]);
                a.ae = f[4];
                a.creditLimit = Double.parseDouble(f[5]);
                a.marginPercent = Double.parseDouble(f[6]);
                a.maintainPercent = Double.parseDouble(f[7]);
                accounts.put(id, a);
                break;
            }
            case "cash": {
                String[] k = id.split("\\.");
                accounts.get(k[0]).cash.put(k[1], new double[] {num(f[0]), num(f[1]), num(f[2])});
                break;
            }
            case "holding": {
                String[] k = id.split("\\.");
                Holding h = new Holding();
                h.stock = k[1];
                h.symbolClass = f[0];
                h.hold = Long.parseLong(f[1]);
                h.ledger = Long.parseLong(f[2]);
                h.onHand = Long.parseLong(f[3]);
                accounts.get(k[0]).holdings.put(h.stock, h);
                break;
            }
            case "user": {
                User u = new User();
                u.logonId = id;
                u.password = f[0];
                u.passwordSha256 = sha256(f[0]);
                u.pinSha256 = sha256(f[1]);
                u.clientCode = f[2];
                u.name = f[3];
                for (String a : f[4].split("[,;]")) {
                    u.accounts.add(a.trim());
                }
                u.registrationId = f[5];
                u.uuid = f[6];
                u.forcePinChange = "1".equals(f[7]);
                u.pinChanged = f[8];
                users.put(id.toUpperCase(Locale.ROOT), u);
                break;
            }
            case "symbol": {
                Instrument i = new Instrument();
                i.symbol = id;
                i.cls = classes.get(f[0]);
                i.expiry = f[1];
                i.strike = f[2];
                i.call = "C".equals(f[3]);
                i.tick = Double.parseDouble(f[4]);
                i.last = i.prevClose = i.open = i.high = i.low = Double.parseDouble(f[5]);
                i.name = f[6];
                i.cname = f[7];
                i.bid = i.last - i.tick;
                i.ask = i.last + i.tick;
                i.bidQty = i.askQty = 10;
                instruments.put(id, i);
                break;
            }
            case "order": {
                Order o = new Order();
                o.no = id;
                o.account = f[0];
                o.symbol = f[1];
                o.side = "S".equals(f[2]) ? 2 : 1;
                o.qty = Long.parseLong(f[3]);
                o.price = num(f[4]);
                o.oi = f[5];
                o.ov = f[6];
                o.status = Integer.parseInt(f[7]);
                o.inputTime = f[8].isEmpty() ? stamp() : f[8];
                o.comment = f[9];
                o.by = f[10];
                orders.put(id, o);
                nextOrder = Math.max(nextOrder, Integer.parseInt(id.replaceAll("\\D", "")) + 1);
                break;
            }
            case "trade": {
                Fill t = new Fill();
                t.tradeNo = id;
                t.orderNo = f[0];
                t.qty = Long.parseLong(f[1]);
                t.price = num(f[2]);
                t.time = f[3].isEmpty() ? stamp() : f[3];
                t.coverQty = f.length > 4 ? Long.parseLong(f[4]) : 0;
                Order o = orders.get(t.orderNo);
                t.account = o.account;
                t.symbol = o.symbol;
                t.side = o.side;
                o.filled += t.qty;
                o.fillValue += t.qty * t.price;
                t.seq = ++o.fillCount;
                fills.add(t);
                nextTrade = Math.max(nextTrade, Integer.parseInt(id.replaceAll("\\D", "")) + 1);
                break;
            }
            case "voucher": {
                Voucher v = new Voucher();
                v.no = id;
                v.account = f[0];
                v.date = f[1].startsWith("T") ? daysBefore(f[1].length() > 2 ? Integer.parseInt(f[1].substring(2)) : 0) : f[1];
                v.type = f[2];
                v.status = f[3];
                v.ccy = f[4];
                v.amount = num(f[5]);
                v.remark = f[6];
                vouchers.add(v);
                break;
            }
            default:
                break;
        }
    }

    private static double num(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static String sha256(String s) {
        return HashUtil.toHex(HashUtil.sha256(s.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.ROOT);
    }

    User userByLogonId(String logonId) {
        return logonId == null ? null : users.get(logonId.trim().toUpperCase(Locale.ROOT));
    }

    User userByClientCode(String clientCode) {
        for (User u : users.values()) {
            if (u.clientCode.equalsIgnoreCase(clientCode)) {
                return u;
            }
        }
        return null;
    }

    List<Fill> fillsOf(String account) {
        List<Fill> r = new ArrayList<>();
        for (Fill f : fills) {
            if (f.account.equals(account)) {
                r.add(f);
            }
        }
        return r;
    }

    // ---- time, in the exchange's zone (GMT+8) ----

    private static final TimeZone HK = TimeZone.getTimeZone("GMT+8");

    static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(HK);
        return f.format(new Date());
    }

    /** yyyyMMddHHmmssSSS */
    static String stamp() {
        return now("yyyyMMddHHmmssSSS");
    }

    /** yyyyMMdd */
    static String today() {
        return now("yyyyMMdd");
    }

    /** yyyyMMdd, n days before the trade date */
    static String daysBefore(int n) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(HK);
        return f.format(new Date(System.currentTimeMillis() - n * 86_400_000L));
    }

    /** Has the instrument's expiry day passed? */
    static boolean expired(Instrument i) {
        return day(i.expiry).compareTo(today()) < 0;
    }

    /** The first eight digits of a date in any of the forms the client sends, or "" when none. */
    static String day(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() >= 8 ? d.substring(0, 8) : "";
    }
}

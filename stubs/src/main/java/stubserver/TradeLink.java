/*
 * Stands in for the broker's trading server (stand-in, not the real server): the trade link's
 * dispatcher, sessions and login paths (protocol.md §4.1–§4.5, §4.14, §4.15): session, user logon with
 * the Blowfish proof, SSO registration / PIN / challenge login, PIN and logon-id maintenance, password
 * change, account list and account logon, heartbeat, logoff, kick-off, idle session timeout.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import app.crypto.BlowfishCipher;
import app.crypto.HashUtil;
import app.trade.codes.MessageType;
import app.trade.codes.TradeField;
import app.trade.protocol.code.PinChangeResult;
import app.trade.protocol.code.ProtocolMessageType;
import app.trade.protocol.code.RequestType;

import static app.trade.codes.TradeField.*;

final class TradeLink {
    /** Error codes of the stand-in; the 2006 list gives them to the client. */
    enum Err {
        SESSION(1001, "SYSTEM", "Invalid or expired session", "会话无效或已过期", "會話無效或已過期"),
        NOT_LOGGED_ON(1002, "SYSTEM", "Please log on first", "请先登录", "請先登入"),
        UNKNOWN_USER(1003, "LOGON", "Unknown logon ID", "登录名不存在", "登入名稱不存在"),
        BAD_PASSWORD(1004, "LOGON", "Wrong password", "密码错误", "密碼錯誤"),
        BAD_OTP(1005, "LOGON", "Wrong SMS code", "短信验证码错误", "短訊驗證碼錯誤"),
        BAD_PIN(1006, "LOGON", "Wrong PIN", "PIN错误", "PIN錯誤"),
        NOT_REGISTERED(1007, "LOGON", "This device is not registered", "此设备未注册", "此裝置未登記"),
        BAD_CHALLENGE(1008, "LOGON", "Device verification failed", "设备验证失败", "裝置驗證失敗"),
        LOGON_ID_TAKEN(1009, "LOGON", "The new logon ID is taken", "新登录名已被使用", "新登入名稱已被使用"),
        UNKNOWN_ACCOUNT(1101, "ACCOUNT", "Unknown account", "账户不存在", "賬戶不存在"),
        UNKNOWN_SYMBOL(2001, "ORDER", "Unknown or expired symbol", "合约不存在或已到期", "合約不存在或已到期"),
        BAD_QTY(2002, "ORDER", "Invalid quantity", "数量无效", "數量無效"),
        BAD_PRICE(2003, "ORDER", "Invalid price", "价格无效", "價格無效"),
        UNKNOWN_ORDER(2004, "ORDER", "Unknown order", "订单不存在", "訂單不存在"),
        NOT_AMENDABLE(2005, "ORDER", "The order cannot be changed in its status", "订单状态不允许修改", "訂單狀態不允許修改"),
        NO_MARGIN(2006, "ORDER", "Insufficient margin", "保证金不足", "保證金不足"),
        BAD_TRIGGER(2007, "ORDER", "Invalid trigger condition", "触发条件无效", "觸發條件無效"),
        NO_COVER(2101, "COVER", "Not enough shares to cover", "可备兑股份不足", "可備兌股份不足"),
        UNSUPPORTED(9001, "SYSTEM", "Request not supported", "不支持的请求", "不支援的請求"),
        SESSION_TIMEOUT(9095, "SYSTEM", "Session timeout", "会话超时", "會話逾時");

        final int code;
        final String category;
        final String en;
        final String sc;
        final String tc;

        Err(int code, String category, String en, String sc, String tc) {
            this.code = code;
            this.category = category;
            this.en = en;
            this.sc = sc;
            this.tc = tc;
        }
    }

    /** A trade session, named by its token; it outlives its link for the resume path (2032). */
    static final class Session {
        final String token;
        volatile StubServer.Conn conn;
        State.User user;
        State.Account account;
        boolean loggedOn;
        // pending steps
        State.User pendingUser;
        byte[] rnd;
        byte[] sess;
        byte[] pwdRnd;
        byte[] pwdSess;
        String challenge;
        String challengeText;
        String otp;
        State.User otpUser;
        /** When the session last sent a request other than a heartbeat. */
        long lastActive = System.currentTimeMillis();

        Session(String token) {
            this.token = token;
        }
    }

    /** KickOffReason KICK_OFF_BY_MULTIPLE_LOGIN; LogonResult codes are "1" success, "2" success with a forced
     *  PIN change, "0" fail, "8" not registered (the enums keep their codes private). */
    private static final String KICK_OFF_MULTIPLE_LOGIN = "1";

    private final StubServer server;
    private final State st;
    final Accounts accounts;
    final Orders orders;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final String oneTimeKey;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** StubServer.sessionTimeout: idle time after which a logged-on session times out; 0 never. */
    long idleTimeoutMillis;
    /** StubServer.muteHeartbeats: logon ids (upper case) whose heartbeats go unanswered. */
    final Set<String> muted = new HashSet<>();

    TradeLink(StubServer server, State st) throws Exception {
        this.server = server;
        this.st = st;
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new org.spongycastle.jce.provider.BouncyCastleProvider());
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        rsa = gen.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(rsa.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        oneTimeKey = Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.US_ASCII));
        if (st.otp == null || st.otp.isEmpty()) {
            st.otp = String.format("%06d", random.nextInt(1_000_000));
        }
        accounts = new Accounts(this, st);
        orders = new Orders(this, st);
    }

    // ---- envelope helpers ----

    /** A reply routed by the request's Reference. */
    Wire.Msg reply(Session s, Wire.Req r, ProtocolMessageType type) {
        return new Wire.Msg(type.getCode(), s != null ? s.token : r.session(), r.ref());
    }

    Wire.Msg reply(Session s, Wire.Req r) {
        return reply(s, r, ProtocolMessageType.API_REQ_REPLY);
    }

    /** Sends a reply, once per Reference (both links). */
    static void send(StubServer.Conn c, Wire.Req r, Wire.Msg m) {
        String ref = r.ref();
        if (ref != null && !c.answered.add(ref)) {
            StubServer.log("Reference " + ref + " already answered; nothing sent");
            return;
        }
        // text() closes the message, so it is taken once
        String text = m.text();
        if (Boolean.getBoolean("stubserver.trace")) {
            StubServer.log("<< " + text);
        }
        c.send(text);
    }

    /** A push (routed by API) to one link. */
    static Wire.Msg push(Session s) {
        return new Wire.Msg(ProtocolMessageType.DF_REQ_REPLY.getCode(), s == null ? "" : s.token, null);
    }

    void error(StubServer.Conn c, Wire.Req r, Session s, Err e, ProtocolMessageType type) {
        send(c, r, errors(reply(s, r, type), e));
    }

    void error(StubServer.Conn c, Wire.Req r, Session s, Err e) {
        error(c, r, s, e, ProtocolMessageType.API_REQ_REPLY);
    }

    static Wire.Msg errors(Wire.Msg m, Err e) {
        return m.open(MessageType.ERRORS).add(MessageType.ERROR, ERR_NO, e.code, ERR_DESC, e.en).close();
    }

    /** A Result reply: on failure the Result, then the error. */
    void result(StubServer.Conn c, Wire.Req r, Session s, String result, Err e, Object... more) {
        Object[] kv = new Object[more.length + 4];
        kv[0] = API;
        kv[1] = r.body;
        kv[2] = RESULT;
        kv[3] = result;
        System.arraycopy(more, 0, kv, 4, more.length);
        Wire.Msg m = reply(s, r).add(MessageType.ANSWER, kv);
        if (e != null) {
            errors(m, e);
        }
        send(c, r, m);
    }

    // ---- dispatch ----

    void handle(StubServer.Conn c, Wire.Req r) {
        if (Boolean.getBoolean("stubserver.trace")) {
            StubServer.log(">> " + r);
        }
        ProtocolMessageType type = ProtocolMessageType.fromCode(r.type());
        if (type == null) {
            StubServer.log("unknown message type: " + r);
            return;
        }
        synchronized (st) {
            switch (type) {
                case LOGON_REQ:
                    logonReq(c, r);
                    return;
                case HEARTBEAT:
                    heartbeat(c, r);
                    return;
                case LOGOFF_REQ:
                    logoff(c, r);
                    return;
                case API_REQ:
                case DF_REQ:
                    break;
                default:
                    StubServer.log("unexpected message type: " + r);
                    return;
            }
            Session s = c.session;
            boolean push = type == ProtocolMessageType.DF_REQ;
            if (s == null || !s.token.equals(r.session()) || sessions.get(s.token) != s) {
                if (!push) {
                    error(c, r, s, Err.SESSION);
                }
                return;
            }
            s.lastActive = System.currentTimeMillis();
            RequestType rt = RequestType.fromCode(r.body);
            if (push) {
                if (s.loggedOn) {
                    accounts.subscribe(c, s, r, rt);
                }
                return;
            }
            if (!login(c, s, r, rt)) {
                if (!s.loggedOn) {
                    if (!accounts.referenceData(c, s, r, rt)) {
                        error(c, r, s, Err.NOT_LOGGED_ON);
                    }
                } else if (!accounts.handle(c, s, r, rt) && !orders.handle(c, s, r, rt)) {
                    error(c, r, s, Err.UNSUPPORTED);
                }
            }
        }
    }

    /**
     * 2004: answered unless muted; a logged-on session idle past the timeout ends here, and the
     * answer carries error 9095.
     */
    private void heartbeat(StubServer.Conn c, Wire.Req r) {
        Session s = c.session;
        if (s != null && s.user != null && muted.contains(s.user.logonId.toUpperCase(Locale.ROOT))) {
            return;
        }
        Wire.Msg m = reply(s, r, ProtocolMessageType.HEARTBEAT_REPLY);
        if (s != null && s.loggedOn && idleTimeoutMillis > 0 && System.currentTimeMillis() - s.lastActive > idleTimeoutMillis) {
            s.loggedOn = false;
            sessions.remove(s.token);
            c.subs.clear();
            errors(m, Err.SESSION_TIMEOUT);
        }
        send(c, r, m);
    }

    /** The link ended: its session stays for a resume, unbound. */
    void closed(StubServer.Conn c) {
        Session s = c.session;
        if (s != null && s.conn == c) {
            s.conn = null;
        }
    }

    private String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return HashUtil.toHex(b);
    }

    /** 2001 (no session) and 2032 (resume): a session token on MESSAGE, status "1" on ANSWER. */
    private void logonReq(StubServer.Conn c, Wire.Req r) {
        Session s = r.session().isEmpty() ? null : sessions.get(r.session());
        if (s == null) {
            s = new Session(token());
            sessions.put(s.token, s);
        }
        s.conn = c;
        c.session = s;
        send(c, r, reply(s, r, ProtocolMessageType.LOGON_REQ_REPLY).add(MessageType.ANSWER, SESSION, "1", ONE_TIME_KEY, oneTimeKey));
    }

    /** 2005: the session logs off; the link stays open for the client to close. */
    private void logoff(StubServer.Conn c, Wire.Req r) {
        Session s = c.session;
        if (s != null && s.token.equals(r.session()) && s.loggedOn) {
            s.loggedOn = false;
            s.user = null;
            s.account = null;
            c.subs.clear();
        }
        send(c, r, reply(s, r, ProtocolMessageType.LOGOFF_REQ_REPLY));
    }

    /** Login and credential requests; false when r is none of them. */
    private boolean login(StubServer.Conn c, Session s, Wire.Req r, RequestType rt) {
        switch (rt) {
            case USERLOGON: userLogon(c, s, r); return true;
            case USERLOGONVERIFY: userLogonVerify(c, s, r); return true;
            case REQUEST_REGISTRATION: requestRegistration(c, s, r); return true;
            case REGISTRATION: registration(c, s, r); return true;
            case REGISTRATION_VERIFY: registrationVerify(c, s, r); return true;
            case UNREGISTER: unregister(c, s, r); return true;
            case REQUEST_VERIFY: requestVerify(c, s, r); return true;
            case PIN_VERIFY: verify(c, s, r, true); return true;
            case CHALLENGE_VERIFY: verify(c, s, r, false); return true;
            case FORCE_CHANGE_PIN: forceChangePin(c, s, r); return true;
            case REQUEST_CHANGE_PIN: requestChangePin(c, s, r); return true;
            case CHANGE_PIN: changePin(c, s, r); return true;
            case CHANGE_LOGONID: changeLogonId(c, s, r); return true;
            case CLIENT_PASSWORD_CHANGE: passwordChange(c, s, r); return true;
            case CLIENT_PASSWORD_CHGVERIFY: passwordChangeVerify(c, s, r); return true;
            case E_ACCOUNT_LIST: accountList(c, s, r); return true;
            case E_ACCOUNT_LOGON: accountLogon(c, s, r); return true;
            default: return false;
        }
    }

    // ---- §4.2 classic logon ----

    private void userLogon(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = st.userByLogonId(r.get(LOGON_CODE));
        if (u == null) {
            error(c, r, s, Err.UNKNOWN_USER);
            return;
        }
        s.pendingUser = u;
        s.rnd = randomBytes(16);
        s.sess = randomBytes(16);
        byte[] k = sha1(secret(u));
        send(c, r, reply(s, r).add(MessageType.ANSWER, API, r.body,
                ERND, HashUtil.toHex(bf(s.rnd, k)), ESESS, HashUtil.toHex(bf(s.sess, k))));
    }

    private void userLogonVerify(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = s.pendingUser;
        String e2 = r.get(E2RND).toLowerCase(Locale.ROOT);
        if (u == null || s.rnd == null) {
            error(c, r, s, Err.UNKNOWN_USER);
            return;
        }
        // only a client that opened eRND / eSESS with the password's key knows R and S (protocol.md §4.2)
        boolean ok = HashUtil.toHex(bf(s.rnd, HashUtil.sha1(s.sess))).toLowerCase(Locale.ROOT).equals(e2);
        s.rnd = null;
        if (!ok) {
            error(c, r, s, Err.BAD_PASSWORD);
            return;
        }
        logOn(s, u);
        send(c, r, reply(s, r).add(MessageType.ANSWER, API, r.body, LOGON_TIME, State.stamp(), LOGON_ID, u.logonId,
                ACCOUNT_ID, s.account.id, TYPE, "1", FIRST_LOGON, "0", UPGRADE_SERVER, "", UPGRADE_PORT, "",
                MAX_FAIL_COUNT, "5"));
    }

    static String secret(State.User u) {
        return u.password != null ? u.password : u.logonId;
    }

    /** The session logs on as u; other sessions of u are kicked off (§4.14). */
    private void logOn(Session s, State.User u) {
        for (Session o : new ArrayList<>(sessions.values())) {
            if (o != s && o.loggedOn && o.user == u) {
                StubServer.Conn oc = o.conn;
                if (oc != null) {
                    oc.send(push(o).open(MessageType.ANSWERS, API, RequestType.SYSTEM_STATUS_PUSH.getCode(),
                            TIMESTAMP, State.stamp(), SYSTEM_STATUS, KICK_OFF_MULTIPLE_LOGIN)
                            .add(MessageType.ANSWER, TIMESTAMP, State.stamp(), SYSTEM_STATUS,
                                    KICK_OFF_MULTIPLE_LOGIN).text());
                    oc.subs.clear();
                }
                o.loggedOn = false;
                sessions.remove(o.token);
            }
        }
        s.user = u;
        s.account = st.accounts.get(u.accounts.get(0));
        s.loggedOn = true;
        s.pendingUser = null;
    }

    // ---- §4.3 registration ----

    private void requestRegistration(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = st.userByLogonId(r.get(LOGON_ID));
        if (u == null) {
            error(c, r, s, Err.UNKNOWN_USER);
            return;
        }
        s.pendingUser = u;
        send(c, r, reply(s, r).add(MessageType.ANSWER, API, r.body, ONE_TIME_KEY, oneTimeKey));
    }

    private void registration(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = st.userByLogonId(r.get(LOGON_ID));
        if (u == null) {
            result(c, r, s, "0", Err.UNKNOWN_USER);
            return;
        }
        String pwHash = rsaDecrypt(r.get(PIN));
        String pattern = HashUtil.sha256Hex((u.passwordSha256.toUpperCase(Locale.ROOT) + u.logonId.toUpperCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8));
        String sentPattern = r.get(PATTERN);
        if (!u.passwordSha256.equalsIgnoreCase(pwHash) || (!sentPattern.isEmpty() && !pattern.equalsIgnoreCase(sentPattern))) {
            result(c, r, s, "0", Err.BAD_PASSWORD);
            return;
        }
        s.otp = st.otp;
        s.otpUser = u;
        StubServer.log("SMS code for " + u.logonId + " (" + r.get(MOBILE_COUNTRY_CODE) + " " + r.get(MOBILE_NO) + "): " + s.otp);
        result(c, r, s, "1", null);
    }

    private void registrationVerify(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = st.userByLogonId(r.get(LOGON_ID));
        if (u == null || u != s.otpUser || s.otp == null || !s.otp.equals(r.get(SMS_CODE))) {
            // a wrong code is a plain Result 0 (the client shows its own OTP message); the code stays valid
            result(c, r, s, "0", u == null ? Err.UNKNOWN_USER : null, ONE_TIME_KEY, oneTimeKey);
            return;
        }
        s.otp = null;
        u.uuid = r.get(TradeField.UUID);
        u.devicePem = pemText(r.get(CLIENT_KEY));
        u.registrationId = "REG-" + token();
        // the verified registration logs the session on: the account list and account logon follow
        logOn(s, u);
        result(c, r, s, "1", null, REGISTRATION_ID, u.registrationId, ONE_TIME_KEY, oneTimeKey,
                CLIENT_CODE, u.clientCode, LOGON_ID, u.logonId);
    }

    private void unregister(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = r.get(LOGON_ID).isEmpty() ? (s.user != null ? s.user : st.userByClientCode(r.get(CLIENT_CODE)))
                : st.userByLogonId(r.get(LOGON_ID));
        if (u == null) {
            result(c, r, s, "0", Err.UNKNOWN_USER);
            return;
        }
        u.registrationId = "";
        u.uuid = "";
        u.devicePem = "";
        result(c, r, s, "1", null);
    }

    // ---- §4.4 PIN and challenge login ----

    private void requestVerify(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = st.userByClientCode(r.get(CLIENT_CODE));
        if (u == null) {
            error(c, r, s, Err.UNKNOWN_USER);
            return;
        }
        if (u.registrationId.isEmpty() || !u.registrationId.equals(r.get(REGISTRATION_ID))
                || (!u.uuid.isEmpty() && !u.uuid.equals(r.get(TradeField.UUID)))) {
            error(c, r, s, Err.NOT_REGISTERED);
            return;
        }
        s.pendingUser = u;
        s.challenge = token();
        byte[] plain = s.challenge.getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = plain;
        if (!u.devicePem.isEmpty()) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey(u.devicePem));
                sealed = cipher.doFinal(plain);
            } catch (Exception e) {
                StubServer.log("device key unusable: " + e);
            }
        }
        s.challengeText = Base64.getEncoder().encodeToString(sealed);
        send(c, r, reply(s, r).add(MessageType.ANSWER, API, r.body, ONE_TIME_KEY, oneTimeKey, CHALLENGE, s.challengeText));
    }

    /** The challenge answer: its plain text; the text sent only for a user whose registration sent no device key. */
    private boolean challengeOk(Session s, Wire.Req r) {
        String resp = r.get(RESPONSE);
        boolean ok = s.challenge != null && (resp.equals(s.challenge)
                || (s.pendingUser.devicePem.isEmpty() && resp.equals(s.challengeText)));
        s.challenge = null;
        return ok;
    }

    /** PIN_VERIFY (withPin) and CHALLENGE_VERIFY: the challenge answer, then for PIN_VERIFY the PIN. */
    private void verify(StubServer.Conn c, Session s, Wire.Req r, boolean withPin) {
        State.User u = s.pendingUser;
        if (u == null || !u.clientCode.equalsIgnoreCase(r.get(CLIENT_CODE))) {
            loginResult(c, r, s, null, "8", Err.NOT_REGISTERED);
            return;
        }
        if (!challengeOk(s, r)) {
            loginResult(c, r, s, u, "0", Err.BAD_CHALLENGE);
            return;
        }
        if (withPin && !u.pinSha256.equalsIgnoreCase(rsaDecrypt(r.get(PIN)))) {
            u.pinFailed = State.stamp();
            loginResult(c, r, s, u, "0", Err.BAD_PIN);
            return;
        }
        if (withPin) {
            u.pinVerified = State.stamp();
        } else {
            u.challengeVerified = State.stamp();
        }
        logOn(s, u);
        loginResult(c, r, s, u, u.forcePinChange ? "2" : "1", null);
    }

    private void loginResult(StubServer.Conn c, Wire.Req r, Session s, State.User u, String res, Err e) {
        if (u == null) {
            result(c, r, s, res, e);
            return;
        }
        result(c, r, s, res, e, ONE_TIME_KEY, oneTimeKey, CLIENT_CODE, u.clientCode, LOGON_ID, u.logonId,
                PIN_LAST_CHANGE_DATE_TIME, u.pinChanged, PIN_LAST_VERIFY_DATE_TIME, u.pinVerified,
                PIN_LAST_VERIFY_RESULT, e == null ? "1" : "0", PIN_FAIL_VERIFY_DATE_TIME, u.pinFailed,
                CHALLENGE_LAST_VERIFY_DATE_TIME, u.challengeVerified);
    }

    // ---- §4.5 PIN, logon id, password ----

    private State.User maintainedUser(Session s, Wire.Req r) {
        State.User u = st.userByLogonId(r.get(LOGON_ID));
        if (u == null && s.user != null) {
            u = s.user;
        }
        return u;
    }

    private void forceChangePin(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = maintainedUser(s, r);
        if (u == null || (u != s.user && u != s.pendingUser)) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), u == null ? Err.UNKNOWN_USER : Err.NOT_LOGGED_ON);
            return;
        }
        String pin = rsaDecrypt(r.get(PIN));
        if (pin.isEmpty()) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), Err.BAD_PIN);
        } else if (pin.equalsIgnoreCase(u.pinSha256)) {
            result(c, r, s, PinChangeResult.FAIL_CANNOT_REUSE_PIN.getCode(), null);
        } else {
            u.pinSha256 = pin.toLowerCase(Locale.ROOT);
            u.forcePinChange = false;
            u.pinChanged = State.stamp();
            result(c, r, s, PinChangeResult.SUCCESS.getCode(), null);
        }
    }

    private void requestChangePin(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = maintainedUser(s, r);
        if (u == null || u.registrationId.isEmpty() || !u.registrationId.equals(r.get(REGISTRATION_ID))) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), u == null ? Err.UNKNOWN_USER : Err.NOT_REGISTERED, ONE_TIME_KEY, oneTimeKey);
            return;
        }
        result(c, r, s, PinChangeResult.SUCCESS.getCode(), null, ONE_TIME_KEY, oneTimeKey);
    }

    private void changePin(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = maintainedUser(s, r);
        if (u == null) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), Err.UNKNOWN_USER, ONE_TIME_KEY, oneTimeKey);
            return;
        }
        String oldPin = rsaDecrypt(r.get(OLD_PIN));
        String pin = rsaDecrypt(r.get(PIN));
        String code;
        if (!oldPin.equalsIgnoreCase(u.pinSha256)) {
            code = PinChangeResult.FAIL_OLD_PIN_NOT_MATCH.getCode();
        } else if (pin.isEmpty()) {
            code = PinChangeResult.FAIL.getCode();
        } else if (pin.equalsIgnoreCase(u.pinSha256)) {
            code = PinChangeResult.FAIL_CANNOT_REUSE_PIN.getCode();
        } else {
            u.pinSha256 = pin.toLowerCase(Locale.ROOT);
            u.pinChanged = State.stamp();
            code = PinChangeResult.SUCCESS.getCode();
        }
        result(c, r, s, code, null, ONE_TIME_KEY, oneTimeKey);
    }

    private void changeLogonId(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = maintainedUser(s, r);
        String next = r.get(NEW_LOGIN_ID);
        if (u == null || next.isEmpty()) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), Err.UNKNOWN_USER);
            return;
        }
        if (!u.registrationId.isEmpty() && !r.get(REGISTRATION_ID).isEmpty() && !u.registrationId.equals(r.get(REGISTRATION_ID))) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), Err.NOT_REGISTERED);
            return;
        }
        State.User other = st.userByLogonId(next);
        if (other != null && other != u) {
            result(c, r, s, PinChangeResult.FAIL.getCode(), Err.LOGON_ID_TAKEN);
            return;
        }
        st.users.remove(u.logonId.toUpperCase(Locale.ROOT));
        u.logonId = next;
        st.users.put(next.toUpperCase(Locale.ROOT), u);
        result(c, r, s, PinChangeResult.SUCCESS.getCode(), null);
    }

    private void passwordChange(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = s.user;
        if (u == null) {
            result(c, r, s, "0", Err.NOT_LOGGED_ON);
            return;
        }
        s.pwdRnd = randomBytes(16);
        s.pwdSess = randomBytes(16);
        byte[] k = HashUtil.fromHex(u.passwordSha256);
        result(c, r, s, "1", null, ERND_CHAGNE_PWD, HashUtil.toHex(bf(s.pwdRnd, k)),
                ESESS, HashUtil.toHex(bf(s.pwdSess, k)));
    }

    private void passwordChangeVerify(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = s.user;
        if (u == null || s.pwdRnd == null) {
            result(c, r, s, "0", Err.NOT_LOGGED_ON);
            return;
        }
        String expected = HashUtil.toHex(bf(s.pwdRnd, HashUtil.sha256(s.pwdSess)));
        String next = r.get(NEW_ENCRYPT_PWD);
        s.pwdRnd = null;
        if (!expected.equalsIgnoreCase(r.get(E2RND_OLD)) || next.length() != 64) {
            result(c, r, s, "0", Err.BAD_PASSWORD);
            return;
        }
        u.passwordSha256 = next.toLowerCase(Locale.ROOT);
        u.password = null;
        result(c, r, s, "1", null);
    }

    // ---- §4.4 steps 5, 6: accounts ----

    private void accountList(StubServer.Conn c, Session s, Wire.Req r) {
        State.User u = s.user;
        if (u == null) {
            error(c, r, s, Err.NOT_LOGGED_ON);
            return;
        }
        String cc = r.get(CLIENT_CODE);
        if (!cc.isEmpty() && !cc.equalsIgnoreCase(u.clientCode)) {
            error(c, r, s, Err.UNKNOWN_ACCOUNT);
            return;
        }
        Wire.Msg m = reply(s, r).open(MessageType.ANSWERS, API, r.body, TOTAL_ITEM, u.accounts.size());
        for (String id : u.accounts) {
            State.Account a = st.accounts.get(id);
            m.add(MessageType.ROW, CLIENT_CODE, u.clientCode, ACCOUNT_ID, a.id, ACCOUNT_TYPE_LIST, a.typeList,
                    ACCOUNT_NAME, a.name);
        }
        send(c, r, m);
    }

    private void accountLogon(StubServer.Conn c, Session s, Wire.Req r) {
        State.Account a = s.user == null ? null : account(s, r.get(ACCOUNT_ID));
        if (a == null) {
            result(c, r, s, "0", s.user == null ? Err.NOT_LOGGED_ON : Err.UNKNOWN_ACCOUNT);
            return;
        }
        if (a != s.account) {
            s.account = a;
            StubServer.Conn sc = s.conn;
            if (sc != null) {
                sc.subs.clear();
            }
        }
        result(c, r, s, "1", null, ACCOUNT_ID, a.id);
    }

    /** One of the session user's accounts: the id given, or the session's account when the id is empty. */
    State.Account account(Session s, String id) {
        if (id == null || id.isEmpty()) {
            return s.account;
        }
        for (String mine : s.user.accounts) {
            if (mine.equalsIgnoreCase(id)) {
                return st.accounts.get(mine);
            }
        }
        return null;
    }

    /** Trade links whose session is logged on with this account as its current one. */
    List<StubServer.Conn> linksOf(String accountId) {
        List<StubServer.Conn> r = new ArrayList<>();
        for (StubServer.Conn c : server.conns) {
            Session s = c.session;
            if (c.isTrade && s != null && s.loggedOn && s.conn == c && s.account != null && s.account.id.equals(accountId)) {
                r.add(c);
            }
        }
        return r;
    }

    boolean validQuoteSession(String token) {
        Session s = sessions.get(token);
        return s != null && s.loggedOn;
    }

    // ---- crypto ----

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] sha1(String s) {
        return HashUtil.sha1(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Blowfish/ECB/NoPadding encryption through the client's own BlowfishCipher (provider SC). */
    private static byte[] bf(byte[] data, byte[] key) {
        try {
            return BlowfishCipher.encrypt(data, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A credential field: base64 of RSA/PKCS#1 with the one-time key; "" when it does not open. */
    private String rsaDecrypt(String b64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** ClientKey: base64 of a PEM public key; returns the PEM text. */
    private static String pemText(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.US_ASCII);
        } catch (Exception e) {
            return "";
        }
    }

    private static PublicKey publicKey(String pem) throws Exception {
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
    }
}

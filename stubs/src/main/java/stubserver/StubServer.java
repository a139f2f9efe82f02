/*
 * Stands in for the broker's trading server (stand-in, not the real server): the trade link over TLS
 * and the quote link over plain TCP, both on loopback (127.0.0.1), speaking the client's protocol
 * (shared/analysis/protocol.md). Start it alone with main(trade port, quote port); tests use start(),
 * the port getters, trustStorePath() and stop(), and the controls for what a server and a network do
 * to a session: dropLinks, refuseLinks, sessionTimeout, muteHeartbeats and logOnElsewhere.
 */
package stubserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocket;

public final class StubServer {
    private final State state;
    private final Tls tls;
    private final Market market;
    final TradeLink trade;
    final QuoteLink quote;
    private volatile ServerSocket tradeServer;
    private volatile ServerSocket quoteServer;
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private StubServer(int tradePort, int quotePort, File trustStore, Path seed) throws Exception {
        state = new State(seed);
        tls = new Tls(trustStore);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // plain TCP below TLS, so that dropLinks can reset a link as a lost route does
        tradeServer = listen(tradePort, loopback);
        quoteServer = listen(quotePort, loopback);
        trade = new TradeLink(this, state);
        quote = new QuoteLink(this, state);
        market = new Market(this, state);
        accept(tradeServer, true);
        accept(quoteServer, false);
        market.start();
    }

    /** Starts the stand-in on free loopback ports with a trust store in a new temporary folder. */
    public static StubServer start() throws Exception {
        return start(0, 0, null);
    }

    /**
     * Starts the stand-in. Ports 0 mean free ones; a null trust store path means a file in a new
     * temporary folder.
     */
    public static StubServer start(int tradePort, int quotePort, String trustStorePath) throws Exception {
        File ts = trustStorePath != null ? new File(trustStorePath)
                : new File(Files.createTempDirectory("stubserver").toFile(), "truststore.p12");
        String seed = System.getProperty("stubserver.seed");
        return new StubServer(tradePort, quotePort, ts, seed == null ? null : Paths.get(seed));
    }

    public int tradePort() {
        return tradeServer.getLocalPort();
    }

    public int quotePort() {
        return quoteServer.getLocalPort();
    }

    public String host() {
        return "127.0.0.1";
    }

    /** The PKCS12 trust store holding the stand-in's CA: hand it to the client as javax.net.ssl.trustStore. */
    public String trustStorePath() {
        return tls.trustStore.getAbsolutePath();
    }

    public String trustStorePassword() {
        return Tls.TRUST_STORE_PASSWORD;
    }

    public String trustStoreType() {
        return "PKCS12";
    }

    /** The one-time SMS code that the registration flow expects. */
    public String otp() {
        synchronized (state) {
            return state.otp;
        }
    }

    /** The symbols that requests for quote named so far, in order. */
    public List<String> quoteRequests() {
        synchronized (state) {
            return new ArrayList<>(state.quoteRequests);
        }
    }

    /**
     * Stops listening and ends the market. Open client sockets are left for the clients to close
     * (a client whose socket the server closes spins on end of stream, protocol.md §0.9).
     */
    public void stop() {
        running = false;
        market.stop();
        try {
            tradeServer.close();
        } catch (IOException ignored) {
        }
        try {
            quoteServer.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Network loss: every trade and quote link of the user's sessions is reset at once. The sessions
     * stay, so the client can resume them on a new link (2032).
     */
    public void dropLinks(String logonId) {
        for (Conn c : conns) {
            TradeLink.Session s = c.isTrade ? c.session : trade.sessions.get(c.quoteSession);
            if (s != null && s.user != null && s.user.logonId.equalsIgnoreCase(logonId)) {
                c.cut();
            }
        }
    }

    /**
     * While on, the server can't be reached: both ports stop listening, so a connect is refused.
     * Off listens on the same ports again.
     */
    public synchronized void refuseLinks(boolean refuse) throws IOException {
        if (refuse) {
            tradeServer.close();
            quoteServer.close();
        } else if (tradeServer.isClosed()) {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            tradeServer = listen(tradeServer.getLocalPort(), loopback);
            quoteServer = listen(quoteServer.getLocalPort(), loopback);
            accept(tradeServer, true);
            accept(quoteServer, false);
        }
    }

    private static ServerSocket listen(int port, InetAddress address) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), 50);
        return server;
    }

    /**
     * Sessions with no request but heartbeats for longer than this time out: the next heartbeat is
     * answered with error 9095 and the session ends. Zero (the start value) means never.
     */
    public void sessionTimeout(Duration idle) {
        synchronized (state) {
            trade.idleTimeoutMillis = idle.toMillis();
        }
    }

    /** While on, the heartbeats of the user's sessions go unanswered. */
    public void muteHeartbeats(String logonId, boolean mute) {
        synchronized (state) {
            if (mute) {
                trade.muted.add(logonId.toUpperCase(Locale.ROOT));
            } else {
                trade.muted.remove(logonId.toUpperCase(Locale.ROOT));
            }
        }
    }

    /**
     * The user logs on from a second connection, as another device would with the user's password
     * (the classic logon, protocol.md §4.2); the server kicks the user's other sessions off. Returns
     * once the second session is logged on; the second device then leaves its link, and its session
     * stays logged on.
     */
    public void logOnElsewhere(String logonId) throws Exception {
        String secret;
        synchronized (state) {
            secret = TradeLink.secret(state.userByLogonId(logonId));
        }
        OtherDevice.logOn(tradePort(), tls, logonId, secret);
    }

    /** Args: [trade port] [quote port] [trust store path]; 0 or absent means a free port. */
    public static void main(String[] args) throws Exception {
        int tp = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int qp = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer s = start(tp, qp, args.length > 2 ? args[2] : null);
        System.out.println("stand-in trading server on 127.0.0.1");
        System.out.println("trade port (TLS): " + s.tradePort());
        System.out.println("quote port (TCP): " + s.quotePort());
        System.out.println("trust store: " + s.trustStorePath() + " (PKCS12, password " + s.trustStorePassword() + ")");
        System.out.println("registration SMS code: " + s.otp());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    private void accept(ServerSocket server, boolean isTrade) {
        Thread t = new Thread(() -> {
            while (running && !server.isClosed()) {
                try {
                    Socket raw = server.accept();
                    raw.setTcpNoDelay(true);
                    Socket s = raw;
                    if (isTrade) {
                        SSLSocket ssl = (SSLSocket) tls.context.getSocketFactory().createSocket(raw, null, raw.getPort(), true);
                        ssl.setUseClientMode(false);
                        s = ssl;
                    }
                    Conn c = new Conn(s, raw, isTrade);
                    conns.add(c);
                    Thread r = new Thread(() -> c.run(this), (isTrade ? "stub-trade-" : "stub-quote-") + s.getPort());
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    if (running && !server.isClosed()) {
                        log("accept failed: " + e);
                    }
                }
            }
        }, isTrade ? "stub-trade-accept" : "stub-quote-accept");
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) {
        if (!Boolean.getBoolean("stubserver.quiet")) {
            System.out.println("[stubserver] " + s);
        }
    }

    /**
     * One client connection. The server closes it first only through cut, a reset that the client's
     * reader sees as a failure (an orderly close would leave it spinning at end of stream, protocol.md §0.9).
     */
    static final class Conn {
        final Socket socket;
        /** The TCP socket below (the same as socket on the quote link). */
        private final Socket raw;
        final boolean isTrade;
        private final OutputStream out;
        /** References already answered on this link: one reply each. */
        final Set<String> answered = ConcurrentHashMap.newKeySet();
        /** Trade: the session of this link. */
        volatile TradeLink.Session session;
        /** Trade: push subscriptions, push element → the requests' attributes. */
        final Map<String, List<Map<String, String>>> subs = new ConcurrentHashMap<>();
        /** Quote: logged in, and the symbols watched per feed element. */
        volatile boolean quoteReady;
        volatile String quoteSession = "";
        final Map<String, Set<String>> feeds = new ConcurrentHashMap<>();
        private volatile boolean open = true;

        Conn(Socket socket, Socket raw, boolean isTrade) throws IOException {
            this.socket = socket;
            this.raw = raw;
            this.isTrade = isTrade;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        void run(StubServer server) {
            try {
                PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 16);
                String text;
                while ((text = Wire.read(in)) != null) {
                    Wire.Req r = new Wire.Req(text);
                    try {
                        if (isTrade) {
                            server.trade.handle(this, r);
                        } else {
                            server.quote.handle(this, r);
                        }
                    } catch (RuntimeException e) {
                        log("failed on " + text + ": " + e);
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                log((isTrade ? "trade" : "quote") + " link ended: " + e.getMessage());
            } finally {
                open = false;
                server.conns.remove(this);
                if (isTrade) {
                    server.trade.closed(this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** Resets the link (no TLS close, no FIN), as a lost route does; the client's read fails. */
        void cut() {
            open = false;
            try {
                raw.setSoLinger(true, 0);
                raw.close();
            } catch (IOException ignored) {
            }
        }

        /** Sends one frame; whole frames only, never interleaved. */
        void send(String xml) {
            if (!open) {
                return;
            }
            byte[] f = Wire.frame(xml);
            synchronized (out) {
                try {
                    out.write(f);
                    out.flush();
                } catch (IOException e) {
                    open = false;
                }
            }
        }
    }
}

/*
 * Stands in for the broker's trading server (stand-in, not the real server): the stand-in's own market.
 * Every tick each instrument's last price takes a small random step (within 5% of the previous close),
 * its bid / ask and their sizes follow, resting orders are matched, and the quote link and the margin
 * pushes report the change.
 */
package stubserver;

import java.util.Random;

/**
 * start calls step every tickMillis on a daemon thread, and never when tickMillis is zero or less;
 * under the State lock, step moves each instrument, then matches orders and updates quotes and
 * margins.
 */
final class Market {
    private final StubServer server;
    private final State st;
    private final Random random;
    private Thread thread;
    private volatile boolean running;

    Market(StubServer server, State st) {
        this.server = server;
        this.st = st;
        this.random = st.randomSeed != 0 ? new Random(st.randomSeed) : new Random();
    }

    void start() {
        if (st.tickMillis <= 0) {
            return;
        }
        running = true;
        thread = new Thread(() -> {
            while (running) {
                try {
                    Thread.sleep(st.tickMillis);
                } catch (InterruptedException e) {
                    return;
                }
                step();
            }
        }, "stub-market");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** One move of every instrument. */
    void step() {
        synchronized (st) {
            for (State.Instrument i : st.instruments.values()) {
                int ticks = random.nextInt(5) - 2;
                double next = Math.rint((i.last + ticks * i.tick) / i.tick) * i.tick;
                if (next <= i.tick || Math.abs(next - i.prevClose) > i.prevClose * 0.05) {
                    next = i.last;
                }
                i.last = next;
                i.high = Math.max(i.high, next);
                i.low = Math.min(i.low, next);
                i.bid = next - i.tick;
                i.ask = next + i.tick;
                i.bidQty = 1 + random.nextInt(30);
                i.askQty = 1 + random.nextInt(30);
                i.lastQty = 1 + random.nextInt(5);
                i.volume += i.lastQty;
                server.trade.orders.match(i);
                server.quote.moved(i);
                server.trade.accounts.moved(i);
            }
        }
    }
}

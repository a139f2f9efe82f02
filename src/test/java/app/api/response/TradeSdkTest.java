/*
 * Drives the trade-side SDK through a login with no server. A connect to a freed port fails, and
 * the connection's private output stream is then swapped by reflection for a sink that checks each
 * outgoing frame and queues its body. Replies are built as frames here and fed to a fresh
 * StreamReader, whose effects reach the singleton listeners registered in setup. All tests share
 * this singleton state and run in name order.
 */
package app.api.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.feed.stream.StreamReader;
import app.listener2.ErrorListener;
import app.listener2.LoginListener;
import app.trade.config.ClientConfig;
import app.trade.config.holder.ConfigHolder;
import app.trade.protocol.code.LogonResult;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trade link without a server: the frames the SDK writes are caught on the connection's output
 * stream, and the reply frames made here are read by the SDK's own StreamReader. Robolectric: the
 * reply parser logs through android.os.Environment.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeSdkTest {

	/**
	 * Bodies of every frame the SDK writes, in order. awaitSent drains it, so a request passed
	 * over while looking for another is gone.
	 */
	private static final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
	/**
	 * Each code list the login listener's onAccountNames receives; the error-reply test waits on
	 * it.
	 */
	private static final BlockingQueue<ArrayList<String>> loginErrors = new LinkedBlockingQueue<ArrayList<String>>();

	@BeforeClass
	public static void startLogin() throws Exception {
		ConfigHolder.getInstance().bind(new ClientConfig(), (byte) 2, null, 101);
		// SessionManager puts the SC provider first, whose key store type is PKCS12; name the JDK
		// trust store's own type so the TLS factory can load it.
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		// Counted down by the socket-closed callback. Setup waits on it so the output stream is
		// replaced only after the connect attempt has ended.
		final CountDownLatch connectFailed = new CountDownLatch(1);
		ConnectionManager.getInstance().addListener(new ErrorListener() {
			public void onSocketConnected() { }
			public void onTradingPlatformSocketClosed(Exception exception) { connectFailed.countDown(); }
			public void onReconnecting(int attempt) { }
			public void onReconnected() { }
		});
		LoginSession.getInstance().addListener(new LoginListener() {
			public void onLogonResult(LogonResult result) { }
			public void onAccountNames(ArrayList<String> codes) { loginErrors.add(codes); }
			public void onLogonFailure(LogonResult result) { }
		});
		// The login starts as the login screen starts it; no server listens on the port, so the
		// connection attempt fails and the test takes the socket's place.
		ServerSocket free = new ServerSocket(0);
		// Port 0 makes the system pick a free port. Closing that socket straight away leaves the
		// port with no listener.
		int port = free.getLocalPort();
		free.close();
		LoginSession.getInstance().startChallengeLogin(RuntimeEnvironment.getApplication(), "user1", "uuid-1", "reg-1",
				"ver", "dev-1", "127.0.0.1", port);
		// Ten seconds bound the wait. If the close callback never comes, setup fails here instead
		// of hanging.
		assertTrue(connectFailed.await(10, TimeUnit.SECONDS));
		// Reflection replaces the private stream on the singleton, so every later write by the SDK
		// lands in FrameSink instead of a socket.
		Field out = ConnectionManager.class.getDeclaredField("outputStream");
		out.setAccessible(true);
		out.set(ConnectionManager.getInstance(), new FrameSink());
	}

	@Test
	public void a_orderPushReachesDataManager() throws Exception {
		reply("<TASKREPLY><MESSAGE Type=\"DFReqReply\" Session=\"SESS-1\" Product=\"1\"><ANSWER API=\"CLIENT_ORDER_PUSH\""
				+ " OrderNo=\"O-9\" Symbol=\"HSIZ5\" Exchange=\"HKF\" BuySell=\"1\" Qty=\"1\" Price=\"25000\" Status=\"1\"/>"
				+ "</MESSAGE></TASKREPLY>");
		// An order DataManager does not know yet is fetched: the order detail request follows.
		String detail = awaitSent("SIMPLE_ORDER_DETAIL_LIST");
		// The request must carry the pushed order number, so it is this push's detail request and
		// not some other one.
		assertTrue(detail, detail.contains("OrderNo=\"O-9\""));
	}

	@Test
	public void b_errorReplyReachesTheLoginListener() throws Exception {
		String logon = connectAndLogon();
		// The reply echoes the reference of the logon request just sent. An empty session with an
		// ERRORS block makes it a failure, whose codes the listener receives.
		reply("<TASKREPLY><MESSAGE Type=\"LogonReqReply\" Session=\"\" Reference=\"" + reference(logon)
				+ "\" Product=\"1\"><ERRORS><ERROR ErrNo=\"E42\" ErrDesc=\"refused\"/></ERRORS></MESSAGE></TASKREPLY>");
		ArrayList<String> codes = loginErrors.poll(10, TimeUnit.SECONDS);
		// String.valueOf gives "[E42]" for one code, and "null" if the poll timed out, so a
		// missing callback also fails here.
		assertEquals("[E42]", String.valueOf(codes));
	}

	/** Tells the SDK the connection is up, as ConnectionManager does, and returns the logon request sent. */
	private static String connectAndLogon() throws InterruptedException {
		ConnectionManager.getInstance().notifyConnected();
		return awaitSent("Type=\"LogonReq\"");
	}

	private static String reference(String request) {
		// Takes the digits of the first Reference attribute. A request without one fails the test,
		// with the request as the message.
		Matcher m = Pattern.compile("Reference=\"(\\d+)\"").matcher(request);
		assertTrue(request, m.find());
		return m.group(1);
	}

	private static String awaitSent(String part) throws InterruptedException {
		// A deadline, not a per-poll timeout: each poll gets only the time left, so non-matching
		// requests cannot stretch the total wait past ten seconds. Once the time is spent the
		// remainder is zero or negative, and poll returns null at once.
		long end = System.currentTimeMillis() + 10000;
		String request;
		while ((request = sent.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (request.contains(part)) {
				return request;
			}
		}
		throw new AssertionError("no request with " + part);
	}

	/** Feeds one reply frame (protocol.md 2.1, not compressed) to a StreamReader of the SDK. */
	private static void reply(String xml) throws Exception {
		// Example: a 120-byte body gives a 131-byte frame: marker 1, length 120 little-endian,
		// flag 0, length 120 again, the body, and a trailing 0.
		byte[] body = xml.getBytes(Charset.forName("GB18030"));
		ByteBuffer frame = ByteBuffer.allocate(11 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 1).putInt(body.length).put((byte) 0).putInt(body.length).put(body).put((byte) 0);
		// A new reader for each reply, over a stream that ends after the frame. Its effects are
		// seen only through the sent queue and the listeners.
		final StreamReader reader = new StreamReader(new ByteArrayInputStream(frame.array()));
		Thread thread = new Thread(reader);
		thread.start();
		// The reader loops until stopped; one frame is parsed well within this time.
		Thread.sleep(1500);
		// Stopping and joining end each reply's thread before the test goes on.
		reader.stop();
		thread.join(2000);
	}

	/** Stands where the socket's stream would be: takes each whole frame the SDK writes. */
	private static final class FrameSink extends OutputStream {
		@Override
		public void write(int b) {
			// Single-byte writes are rejected, so the checks below always see a whole frame in one
			// call.
			throw new AssertionError("frames are written whole");
		}

		@Override
		public void write(byte[] b, int off, int len) {
			ByteBuffer frame = ByteBuffer.wrap(b, off, len).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(1, frame.get());
			int length = frame.getInt();
			assertEquals(0, frame.get());
			assertEquals(length, frame.getInt());
			// The call must hold exactly one frame: the 10 header bytes, the body, and one trailer
			// byte.
			assertEquals(10 + length + 1, len);
			// Only the body is queued, taken from after the 10-byte header and decoded with the
			// platform's default charset.
			sent.add(new String(b, off + 10, length));
		}
	}
}

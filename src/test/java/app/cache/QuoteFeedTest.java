/*
 * Plays the quote server on a loopback socket against the SDK's real client. Setup accepts a first
 * connection and reads its request, then accepts the second connection that startSession opens. It
 * answers that connection's session check with the reference it read and waits for the completion
 * callback. The tests then push frames over that one link and wait on the listener or cache each
 * one registers. Frames use the same 11-byte framing both ways: client bodies are read as UTF-8,
 * replies are written as GB18030.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ProtocolConfig;
import app.config.holder.SharedConfig;
import app.feed.update.BidAskHandler;
import app.feed.update.SummaryHandler;
import app.listener.SymbolListListener;
import app.protocol.types.MarketStatus;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quote link end to end on a loopback socket: the test plays the quote server, the SDK's own
 * connection, writer, reader, parser and dispatchers do the rest. Robolectric: depth levels are
 * kept in SparseArrays.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteFeedTest {

	/**
	 * Counted down by the completion callback, which the session-verify reply is expected to
	 * trigger. Setup waits on it before any test pushes.
	 */
	private static final CountDownLatch loggedIn = new CountDownLatch(1);
	/**
	 * Output stream of the second accepted socket, shared by all tests; send serialises writes to
	 * it.
	 */
	private static OutputStream toClient;

	@BeforeClass
	public static void logIn() throws Exception {
		SharedConfig.getInstance().bind(new ProtocolConfig(), (byte) 2, null, 101);
		PushDispatcher.getInstance().addListener(new SymbolListListener() {
			public void onSymbolsReceived(ArrayList<String> errorCodes) { }
			public void onComplete2() { loggedIn.countDown(); }
		});
		// Port 0 picks a free port, and binding to loopback keeps the listener to this host.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// accept gives up after ten seconds with an exception, instead of blocking setup forever.
		server.setSoTimeout(10000);

		// connect gives the address; startSession then opens the session with the trade token
		ConnectionManager.getInstance().connect("127.0.0.1", server.getLocalPort());
		// The first connection's request is read and left unanswered; only the second connection
		// is kept as the link.
		readRequest(server.accept());
		ConnectionManager.getInstance().startSession("TRADE-TOKEN");
		Socket link = server.accept();
		toClient = link.getOutputStream();

		String verifyRequest = readRequest(link);
		// The verify reply must echo this reference.
		Matcher reference = Pattern.compile("Reference=\"(\\d+)\"").matcher(verifyRequest);
		assertTrue(verifyRequest, reference.find());
		send("<TASKREPLY><MESSAGE Type=\"SessionVerifyReply\" Session=\"TRADE-TOKEN\" Reference=\""
				+ reference.group(1) + "\" Product=\"1\"><ANSWER Result=\"1\"/></MESSAGE></TASKREPLY>");
		assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
	}

	@AfterClass
	public static void logOut() {
		ConnectionManager.getInstance().disconnect();
	}

	@Test
	public void depthPushReachesListenerWithFiveLevels() throws Exception {
		// Capacity one with offer: a second push arriving before the poll is dropped instead of
		// blocking the dispatcher.
		BlockingQueue<BidAskHandler> depths = new ArrayBlockingQueue<>(1);
		EventDispatcher.getInstance().addOrderListener(depths::offer);
		StringBuilder rows = new StringBuilder();
		// Level n gets bid price 25000-n and ask demand 2n, so level 5 has bid 24995 and ask
		// demand 10, the values checked below.
		for (int level = 1; level <= 5; level++) {
			rows.append("<ROW RefNo=\"").append(level).append("\" BidDemand=\"").append(level)
					.append("\" BidPremium=\"").append(25000 - level).append("\" AskDemand=\"").append(level * 2)
					.append("\" AskPremium=\"").append(25000 + level).append("\"/>");
		}
		send("<TASKREPLY><MESSAGE Type=\"DFReqReply\"><ANSWERS API=\"SYMBOL_PRICEDEPTH\" BroadcastSymbol=\"HSIZ5\">"
				+ rows + "</ANSWERS></MESSAGE></TASKREPLY>");

		BidAskHandler depth = depths.poll(10, TimeUnit.SECONDS);
		assertEquals("HSIZ5", depth.getSymbol());
		assertEquals(5, depth.getBidQuotes().size());
		assertEquals(5, depth.getAskQuotes().size());
		// Levels are keyed by RefNo 1 to 5, so get(5) is the fifth row, not an index past the end.
		// Its getToken is expected to hold the bid premium, and the ask side's getUserId the ask
		// demand.
		assertEquals("24995", depth.getBidQuotes().get(5).getToken());
		assertEquals("10", depth.getAskQuotes().get(5).getUserId());
	}

	@Test
	public void pricePushReachesPositionListener() throws Exception {
		BlockingQueue<SummaryHandler> prices = new ArrayBlockingQueue<>(1);
		EventDispatcher.getInstance().addPositionListener(prices::offer);
		send("<TASKREPLY><MESSAGE Type=\"DFReqReply\"><ANSWER API=\"SYMBOL_PRICEINFO_PRICE\" BroadcastSymbol=\"HSIZ5\""
				+ " LastPrice=\"25010\" HighPrice=\"25100\" Volume=\"321\"/></MESSAGE></TASKREPLY>");

		SummaryHandler price = prices.poll(10, TimeUnit.SECONDS);
		assertEquals("HSIZ5", price.getSymbol());
		assertEquals("25010", price.getLastPrice());
		assertEquals("321", price.getVolume());
	}

	@Test
	public void exchangeStatePushUpdatesMarketDataCache() throws Exception {
		CountDownLatch changed = new CountDownLatch(1);
		// The observer and register come before the push, so the change it causes is caught by the
		// latch.
		MarketDataCache.getInstance().addObserver(changed::countDown);
		MarketDataCache.getInstance().register();
		send("<TASKREPLY><MESSAGE Type=\"DFReqReply\"><ANSWERS API=\"SYMBOL_EXCHANGESTATUS\">"
				+ "<ROW RefNo=\"1\" ATSCode=\"HKF\" StateNumber=\"3\" RawStateNumber=\"4\"/></ANSWERS></MESSAGE></TASKREPLY>");

		assertTrue(changed.await(10, TimeUnit.SECONDS));
		assertEquals(MarketStatus.OPEN, MarketDataCache.getInstance().getEntry("HKF").getStatus());
	}

	/** One client frame: 0x01, length, flag, length, body, trailer. */
	private static String readRequest(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Reads the 0x01 marker, then 9 header bytes: the length, a 0 flag, and the length again,
		// which must match.
		assertEquals(1, in.readByte());
		byte[] header = new byte[9];
		in.readFully(header);
		ByteBuffer lengths = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		int length = lengths.getInt();
		assertEquals(0, lengths.get());
		assertEquals(length, lengths.getInt());
		byte[] body = new byte[length];
		in.readFully(body);
		// The trailer byte is read and dropped so the stream sits at the start of the next frame.
		in.readByte();
		return new String(body, "UTF-8");
	}

	private static void send(String xml) throws Exception {
		byte[] body = xml.getBytes(Charset.forName("GB18030"));
		ByteBuffer frame = ByteBuffer.allocate(body.length + 11).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 1).putInt(body.length).put((byte) 0).putInt(body.length).put(body).put((byte) 0);
		// Locking on the class keeps two sends from interleaving their bytes on the shared stream.
		synchronized (QuoteFeedTest.class) {
			toClient.write(frame.array());
			toClient.flush();
		}
	}
}

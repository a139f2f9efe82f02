/*
 * Runs the SDK's full login sequence against StubServer, started in the same process. It sets the
 * JSSE trust store properties so the SDK's TLS links accept the server, binds both configs, and
 * seeds demo2's registered account. Each listener pushes what it receives onto its own
 * BlockingQueue, and the test takes the steps in order by polling those queues with timeouts. The
 * finally block closes both links and stops the server even when an assertion fails.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.api.response.AccountStore;
import app.api.response.ConnectionManager;
import app.api.response.EventDispatcher;
import app.api.response.LoginSession;
import app.api.response.RequestSender;
import app.cache.PushDispatcher;
import app.config.ProtocolConfig;
import app.config.holder.SharedConfig;
import app.listener.SymbolListListener;
import app.listener2.LoginListener;
import app.market.cache.MarketState;
import app.market.feed.xml.AccountListHandler;
import app.market.feed.xml.ResultParser;
import app.trade.config.ClientConfig;
import app.trade.config.holder.ConfigHolder;
import app.trade.protocol.code.LogonResult;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's login against the stand-in, through the SDK's own entry points and the listeners the
 * login screen registers (TfaLoginFragment): session, PIN logon, account list, account logon, then
 * the quote link's login with the trade session token. Robolectric: the SDK logs through
 * android.os.Environment and takes a Context.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Test
	public void pinLoginAccountLogonAndQuoteLogin() throws Exception {
		StubServer server = StubServer.start();
		// These are the standard JSSE properties for the default trust store. Pointing them at the
		// server's store lets the TLS handshakes succeed.
		System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
		System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
		System.setProperty("javax.net.ssl.trustStoreType", server.trustStoreType());
		ConfigHolder.getInstance().bind(new ClientConfig(), (byte) 2, null, 101);
		SharedConfig.getInstance().bind(new ProtocolConfig(), (byte) 2, null, 101);
		try {
			// demo2 registered this device earlier (seed: registration id REG-C20002, app UUID
			// uuid-demo2); registration left the account in the store.
			AccountStore.getInstance().getAccounts().put("demo2",
					new AccountStore.Account("REG-C20002", "demo2", "C20002", false, "uuid-demo2"));
			// The listeners run off the test thread. A poll that times out returns null, which
			// fails the next assertion rather than hanging.
			final BlockingQueue<Object> logon = new LinkedBlockingQueue<Object>();
			final BlockingQueue<AccountListHandler> accounts = new LinkedBlockingQueue<AccountListHandler>();
			final BlockingQueue<ResultParser> accountLogon = new LinkedBlockingQueue<ResultParser>();
			final BlockingQueue<Object> quote = new LinkedBlockingQueue<Object>();
			LoginSession.getInstance().addListener(new LoginListener() {
				public void onLogonResult(LogonResult result) { logon.add(result); }
				public void onAccountNames(ArrayList<String> codes) { logon.add(codes); }
				// A failure is queued as text, so the assertion message shows the failing result
				// instead of a bare timeout.
				public void onLogonFailure(LogonResult result) { logon.add("failed: " + result); }
			});
			// Account lists arrive through the tick listener and account logons through the depth
			// listener, each into its own queue.
			EventDispatcher.getInstance().addTickListener(accounts::add);
			EventDispatcher.getInstance().addDepthLevelListener(accountLogon::add);
			PushDispatcher.getInstance().addListener(new SymbolListListener() {
				public void onSymbolsReceived(ArrayList<String> codes) { quote.add(codes); }
				public void onComplete2() { quote.add("logged in"); }
			});

			// The PIN login as the login button starts it: session (2001), challenge (2023), PIN (2024).
			LoginSession.getInstance().startPinLogin(RuntimeEnvironment.getApplication(), "demo2", "246802".toCharArray(),
					"uuid-demo2", "REG-C20002", "1.0$$Robolectric$$test$$35", "10", server.host(), server.tradePort());
			// The PIN login's first queued item must be SUCCESS. A failure string or a timeout's
			// null fails here.
			assertEquals(LogonResult.SUCCESS, logon.poll(20, TimeUnit.SECONDS));
			String token = MarketState.getInstance().getSessionTokenValue();
			assertFalse(token == null || token.isEmpty());
			// The session keeps the login id under getAuthToken and the client code under
			// getLanguage, and the next request reads the client code back from there.
			assertEquals("demo2", MarketState.getInstance().getAuthToken());
			assertEquals("C20002", MarketState.getInstance().getLanguage());

			// Then the account list (2030) for the client code, and the logon of its account (2031).
			RequestSender.getInstance().requestAccountList(MarketState.getInstance().getLanguage());
			AccountListHandler list = accounts.poll(10, TimeUnit.SECONDS);
			assertNotNull(list);
			// Seed C20002 has exactly one account, F20002, which is logged on next.
			assertEquals("[F20002]", String.valueOf(list.getAccountIds()));
			RequestSender.getInstance().requestAccountLogin(list.getAccountIds().get(0));
			ResultParser selected = accountLogon.poll(10, TimeUnit.SECONDS);
			assertNotNull(selected);
			assertEquals(LogonResult.SUCCESS, selected.getResult());

			// The quote link: the login screen connects it before the session is started with this
			// login's trade token, and the server refuses that; the session started with it logs in.
			app.cache.ConnectionManager.getInstance().connect(server.host(), server.quotePort());
			// Connecting without a session token brings back a symbol list holding only the
			// SESSION error code, for example "[" + code + "]".
			assertEquals("[" + TradeLink.Err.SESSION.code + "]", String.valueOf(quote.poll(10, TimeUnit.SECONDS)));
			app.cache.ConnectionManager.getInstance().startSession(token);
			// The same link, started with the trade login's token, reports the completed quote
			// login.
			assertEquals("logged in", quote.poll(10, TimeUnit.SECONDS));
		} finally {
			// The quote link is closed before the trade link, and the server is stopped last.
			app.cache.ConnectionManager.getInstance().disconnect();
			ConnectionManager.getInstance().disconnect();
			server.stop();
		}
	}
}

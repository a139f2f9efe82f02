/*
 * Checks the XML of the first two login requests, parsed back with the JDK DOM parser. It also
 * checks that a config holder gives out its config only after an accepted bind. Both request
 * checks go through one helper that requires a TASK root and returns the element under it.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import app.api.response.RequestIdMap;
import app.market.cache.MarketState;
import app.rules.errors.LibraryImportException;
import app.rules.errors.LibraryNotLoadedException;
import app.rules.holder.ValidatorHolder;
import app.trade.config.ClientConfig;
import app.trade.protocol.code.ClientPlatform;
import app.trade.request.InitRequest;
import app.trade.request.LogonRequest;

/** The first two requests of a login (protocol.md §3.1, §4.1), and the config binding every connect rests on. */
public class LogonRequestXmlTest {

	/**
	 * getFirstChild is cast straight to Element, so the request XML must have no whitespace text
	 * between TASK and its message.
	 */
	private static Element message(XmlRequest request) throws Exception {
		Element task = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.toXml())).getDocumentElement();
		assertEquals("TASK", task.getTagName());
		return (Element) task.getFirstChild();
	}

	@Test
	public void sessionRequestThenUserLogonCarryTheSessionToken() throws Exception {
		// The session token is set before either request is built. Only the logon request is
		// expected to carry it; the init request's Session stays empty.
		MarketState.getInstance().setSessionToken("SESS123");

		Element init = message(new InitRequest());
		assertEquals("LogonReq", init.getAttribute("Type"));
		assertEquals("", init.getAttribute("Session"));
		assertEquals("1", init.getAttribute("Product"));
		assertEquals(0, init.getChildNodes().getLength());
		// The reference is handed back to RequestIdMap, whose releaseId is expected to give 2001
		// for the init request and 2002 for the logon request.
		assertEquals(2001, RequestIdMap.getInstance().releaseId(Integer.valueOf(init.getAttribute("Reference"))));

		Element logon = message(new LogonRequest("user1", "1.0", ClientPlatform.ANDROID));
		assertEquals("APIReq", logon.getAttribute("Type"));
		assertEquals("SESS123", logon.getAttribute("Session"));
		assertEquals(2002, RequestIdMap.getInstance().releaseId(Integer.valueOf(logon.getAttribute("Reference"))));
		Element body = (Element) logon.getFirstChild();
		assertEquals("USERLOGON", body.getTagName());
		assertEquals("user1", body.getAttribute("LogonCode"));
		assertEquals("0", body.getAttribute("LogonType"));
		assertEquals("1.0", body.getAttribute("FileVersion"));
		assertEquals("5", body.getAttribute("ServiceType"));
	}

	@Test
	public void configIsUsableOnlyAfterAValidBind() throws Exception {
		// An empty anonymous subclass tests the base holder's own bind and getConfig.
		ValidatorHolder holder = new ValidatorHolder() { };
		ClientConfig config = new ClientConfig();
		try {
			holder.getConfig();
			fail("unbound config must throw");
		} catch (LibraryNotLoadedException expected) {
		}
		try {
			// The same config with only the byte argument changed is refused, so the check rests
			// on that value.
			holder.bind(config, (byte) 3, null, 101);
			fail("a bind that fails the rule's check must throw");
		} catch (LibraryImportException expected) {
		}
		holder.bind(config, (byte) 2, null, 101);
		// assertSame: the holder must return the very object that was bound.
		assertSame(config, holder.getConfig());
	}
}

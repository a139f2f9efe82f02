/*
 * Stateless static helpers. Several public methods are one-line aliases that forward to a single
 * implementation, so behaviour changes belong in that implementation. The two attribute writers
 * are called as a pair to build one XML attribute, and the field-default helper reads the current
 * session from MarketState.
 */
package app.util;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.market.cache.MarketState;
import app.trade.codes.TradeField;

/**
 * Small static helpers shared by the requests, the dispatchers and the screens: concurrent sets,
 * XML attribute writing, session defaults for request fields and string building.
 */
public final class ClassInfoFormatter {

	private ClassInfoFormatter() {
	}

	/** A thread-safe set backed by a ConcurrentHashMap. */
	public static <T> Set<T> newSet() {
		// Null elements are rejected, because ConcurrentHashMap refuses null keys. Iteration never
		// throws ConcurrentModificationException, so a set can be changed while it is being
		// walked.
		return Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
	}

	public static <T> Set<T> createSet() {
		return newSet();
	}

	public static <T> Set<T> createListenerSet() {
		return newSet();
	}

	public static <T> Set<T> newConcurrentSet() {
		return newSet();
	}

	/** Writes the field's wire name followed by the two separators, e.g. {@code Name="}. */
	public static void append(TradeField field, StringBuffer buffer, String separator, String quote) {
		// Example: with separator "=" and quote a double-quote character, field Name writes Name="
		// ; then append(buffer, "a<b", the double-quote character, " ") completes it as
		// Name="a&lt;b" followed by a space.
		buffer.append(field.getCode()).append(separator).append(quote);
	}

	/** Writes an attribute value (XML-escaped, null as empty) followed by the two separators. */
	public static void append(StringBuffer buffer, String value, String quote, String separator) {
		buffer.append(escape(value)).append(quote).append(separator);
	}

	public static void appendValue(StringBuffer buffer, String value, String quote, String separator) {
		append(buffer, value, quote, separator);
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		// & is replaced first; replacing it later would turn the &lt; made for < into &amp;lt;.
		// Apostrophes are left as they are, so only double-quoted attributes are covered.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Puts the session's value for key unless the fields already hold it: the current account for
	 * ACCOUNT_ID, the logon id for REQUEST_BY and SALES_REP.
	 */
	public static void ensureDefault(HashMap<TradeField, String> fields, TradeField key) {
		// An existing entry always wins, even when its value is null or empty.
		if (fields.containsKey(key)) {
			return;
		}
		MarketState state = MarketState.getInstance();
		// Every key other than ACCOUNT_ID gets the user name. A missing session value is stored as
		// empty text, so the key is present after this call.
		String value = (key == TradeField.ACCOUNT_ID) ? state.getAccountId() : state.getUserName();
		fields.put(key, (value == null) ? "" : value);
	}

	public static void putDefault(HashMap<TradeField, String> fields, TradeField key) {
		ensureDefault(fields, key);
	}

	public static void addField(HashMap<TradeField, String> fields, TradeField key) {
		ensureDefault(fields, key);
	}

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder start(String text) {
		return newBuilder(text);
	}

	public static StringBuilder of(String text) {
		return newBuilder(text);
	}

	/** The activity's text followed by message, e.g. for "... must implement X". */
	public static String format(Activity activity, StringBuilder builder, String message) {
		// The caller's builder is appended to, not copied, so it keeps the added text; the result
		// is its prefix, then the activity's toString, then message.
		return builder.append(activity.toString()).append(message).toString();
	}

	public static String buildMessage(Activity activity, StringBuilder builder, String message) {
		return format(activity, builder, message);
	}

	/** The two parts joined; callers use it for log text. */
	public static String debug(String prefix, String text) {
		// Plain concatenation: a null part shows up as the text null.
		return prefix + text;
	}

	public static String log(String prefix, String text) {
		return debug(prefix, text);
	}
}

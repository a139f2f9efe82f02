/*
 * Static helpers for the quote and order screens. Most price helpers first pass the display text
 * through b(activity, product, text), which turns it into a plain decimal string, and only then
 * have NumberFormatter parse or format it. The remaining helpers choose which quoted side an order
 * uses, work out the change against the previous close, pick label sizes from the screen size and
 * choose the product type sent with an order.
 */
package androidx.core.app;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.margin.TradeRecord;
import app.trade.protocol.code.ContractType;
import app.trade.protocol.code.ProductType;

import com.evvevik.chief.fso.mtrader.util.NumberFormatter;

/**
 * The app's own price helper (the minifier moved it into this package; the name is kept because
 * the screens call it by it). Prices typed or shown on screen are display text (fractions for
 * fraction-priced products); the helpers turn them into plain decimals and back through
 * NumberFormatter.
 */
public final class c_2 {

	/** Screens narrower than this many pixels use the small label sizes. */
	private static final int LOW_RESOLUTION_WIDTH = 720;

	/**
	 * No instances; every member is static.
	 */
	private c_2() {
	}

	/** True on a low-resolution screen (labels then use the smaller text size). */
	public static boolean b(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The shorter side is compared, so rotating the device does not change the answer:
		// 1080x720 gives 720, which is not small, while 800x480 gives 480, which is small.
		return Math.min(metrics.widthPixels, metrics.heightPixels) < LOW_RESOLUTION_WIDTH;
	}

	/**
	 * Change and percent change of last against the previous close: { last - prevClose,
	 * (last - prevClose) / prevClose * 100 }. Null when either is missing; the percentage is 0 when
	 * the previous close is 0.
	 */
	public static BigDecimal[] a(BigDecimal last, BigDecimal prevClose) {
		if (last == null || prevClose == null) {
			return null;
		}
		BigDecimal change = last.subtract(prevClose);
		// Example: last 95 and close 100 give {-5, -5.0000}, four decimals rounded half up.
		// Dividing by the absolute close keeps the percentage's sign equal to the change's sign.
		BigDecimal pct = prevClose.signum() == 0 ? BigDecimal.ZERO
				: change.multiply(new BigDecimal(100)).divide(prevClose.abs(), 4, RoundingMode.HALF_UP);
		return new BigDecimal[] { change, pct };
	}

	/**
	 * The price a position of qty would close at: a long position (qty > 0) sells at the bid, a
	 * short one buys at the ask. An unparsable price counts as 0.
	 */
	public static BigDecimal a(Activity activity, BigDecimal qty, String bid, String ask, TradeRecord product) {
		// A null or zero qty counts as long and takes the bid.
		String price = (qty != null && qty.signum() < 0) ? ask : bid;
		// The chosen quote goes through b first, so a fraction-style quote can still be parsed.
		BigDecimal value = NumberFormatter.parseDecimal(b(activity, product, price));
		return value != null ? value : BigDecimal.ZERO;
	}

	/**
	 * Shows price, formatted for the product, on view. A button keeps its label line (the text up
	 * to its last line break). False when the price cannot be formatted; the view is then unchanged.
	 */
	public static boolean a(Activity activity, TradeRecord product, String price, TextView view) {
		String display = null;
		try {
			// The three false flags are passed as they stand; any exception is treated like a null
			// result.
			display = NumberFormatter.formatPriceForDisplay(activity, product, b(activity, product, price), false, false, false);
		} catch (Exception e) {
			display = null;
		}
		if (display == null || display.isEmpty()) {
			return false;
		}
		String text = view.getText().toString();
		// Example: "Buy\n10.5" with a new display text P becomes "Buy\n" followed by P. Text with
		// no line break is replaced whole.
		int lineBreak = text.lastIndexOf('\n');
		view.setText(lineBreak >= 0 ? text.substring(0, lineBreak + 1) + display : display);
		return true;
	}

	/**
	 * The order price as a number: the typed price when there is one, otherwise the market price
	 * for the side (see the String overload).
	 */
	public static BigDecimal a(Activity activity, TradeRecord product, String bid, String ask, String last, String price, boolean isBuy) {
		// Text that is only whitespace counts as no price, so the market price is used instead.
		String text = (price != null && !price.trim().isEmpty()) ? price : a(activity, bid, ask, last, isBuy);
		return a(activity, product, text);
	}

	/**
	 * The market price for a new order: a buy takes the ask, a sell the bid; when that side is
	 * empty ("-" or blank) the last price, then the other side. Null when nothing is quoted.
	 */
	public static String a(Activity activity, String bid, String ask, String last, boolean isBuy) {
		// Preference order for each side; a buy tries ask, then last, then bid. Example: ask "-"
		// and last "101.5" give "101.5". The match is returned untrimmed.
		String[] candidates = isBuy ? new String[] { ask, last, bid } : new String[] { bid, last, ask };
		for (String candidate : candidates) {
			if (candidate != null && !candidate.trim().isEmpty() && !"-".equals(candidate.trim())) {
				return candidate;
			}
		}
		return null;
	}

	/** Display text (e.g. a fraction) as a number; null when it does not parse. */
	public static BigDecimal a(Activity activity, TradeRecord product, String text) {
		return NumberFormatter.parseDecimal(b(activity, product, text));
	}

	/** Display text (e.g. a fraction) as a plain decimal string; the text itself when it is plain. */
	public static String b(Activity activity, TradeRecord product, String text) {
		if (text == null) {
			return null;
		}
		try {
			// A null result or any exception keeps the caller's own text, so plain numbers pass
			// straight through for parseDecimal to handle.
			String value = NumberFormatter.formatValue(activity, product, text, false);
			return value != null ? value : text;
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * The product type sent with an order: option contracts trade as stock options, everything else
	 * as futures.
	 */
	public static ProductType a(String productClass, String underlyingCode, String productCode, String seriesCode, ContractType contractType) {
		// A null contract type gives FUTURES, since OPTIONS.equals(null) is false.
		return ContractType.OPTIONS.equals(contractType) ? ProductType.STOCK_OPTIONS : ProductType.FUTURES;
	}

	public static void a(ImageView view, ColorStateList tint) {
		// Goes through ImageViewCompat so the tint also applies on platform versions older than
		// API 21.
		ImageViewCompat.setImageTintList(view, tint);
	}
}

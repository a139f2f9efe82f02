/*
 * Estimates server time from a single timestamp and formats dates. syncTime stores the server date
 * and, in a static offset, how far the device clock differs from it. currentTime subtracts that
 * offset from now, while getCalendar returns the last synced server date itself. The remaining
 * methods are standalone formatting helpers.
 */
package app.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ServerClock {

	private static final ServerClock instance = new ServerClock();
	private static long offsetMillis = 0L;
	
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
	private Date serverDate = null;
	
	private final Object lock = new Object();
	
	private ServerClock() {}
	
	public void syncTime(String pbySysTimeStamp) {
		try {
			serverDate = this.compactDateFormat.parse(pbySysTimeStamp);
			// Positive when the device runs ahead: device 12:00:05 against server 12:00:00 gives
			// 5000, so currentTime reports 12:00:00.
			offsetMillis = System.currentTimeMillis() - serverDate.getTime();
		} catch(Exception exc) {
			// On a parse failure or null input the offset resets to 0, while serverDate keeps its
			// previous value.
			offsetMillis = 0L;
		}
	}
	
	public static final ServerClock getInstance() {
		return instance;
	}
	
	public Calendar getCalendar() {
		Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date date = serverDate;
		if(date!=null)
			currentCalendar.setTime(date);
		return currentCalendar;
	}
	
	public String currentTime() {
		synchronized (lock) {
			try {
				Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				Date currentDate = new Date();
				// Epoch milliseconds do not depend on the calendar's GMT+8 zone; the text uses the
				// zone of dateFormat, which is the device default.
				currentDate.setTime(currentCalendar.getTimeInMillis() - offsetMillis);
				return this.dateFormat.format(currentDate);
			} catch(Exception exc) {
				// falls through to return null
			}
		}
		return null;
	}

	public String convertDateFormat(String psDate, String psOriginalFormat, String psConvertedFormat) {
		SimpleDateFormat sdfOriginalFormat = new SimpleDateFormat(
				psOriginalFormat, Locale.US);
		SimpleDateFormat sdfConvertedFormat = new SimpleDateFormat(
				psConvertedFormat, Locale.US);
		try {
			return sdfConvertedFormat.format(sdfOriginalFormat.parse(psDate));
		} catch (ParseException e) {
			return null;
		}
	}
	
	public String formatTime(long millis) {
		try {
			Date currentDate = new Date();
			currentDate.setTime(millis);
			return dateFormat.format(currentDate);
		} catch(Exception exc) {
			return null;
		}
	}
}

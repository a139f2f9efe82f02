/*
 * Formats today's date, moved forward by a DateRange offset, with a caller-supplied
 * SimpleDateFormat pattern. One shared instance is exposed, and each call builds its own formatter
 * and Calendar, so calls share no mutable state.
 */
package app.crypto;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateFormatter {
    public static final DateFormatter instance = new DateFormatter ();

    private DateFormatter () {}

    public final String formatRange (DateRange dateType, String format) {
        SimpleDateFormat simpleDate = new SimpleDateFormat (format);
        java.util.Calendar now = java.util.Calendar.getInstance ();
        String allResources = null;

        switch (dateType) {
        case TODAY:
            allResources = simpleDate.format (now.getTime ());
            break;

        case ONE_WEEK:
            // Adding one WEEK_OF_MONTH moves the date seven days ahead, rolling into the next
            // month when needed.
            now.add (Calendar.WEEK_OF_MONTH, 1);
            allResources = simpleDate.format (now.getTime ());
            break;

        case TWO_WEEKS:
            now.add (Calendar.WEEK_OF_MONTH, 2);
            allResources = simpleDate.format (now.getTime ());
            break;

        case ONE_MONTH:
            now.add (Calendar.MONTH, 1);
            allResources = simpleDate.format (now.getTime ());
            break;

        case TWO_MONTHS:
            now.add (Calendar.MONTH, 2);
            allResources = simpleDate.format (now.getTime ());
        }

        // CUSTOM matches no case, so for it the method returns null.
        return allResources;
    }
}

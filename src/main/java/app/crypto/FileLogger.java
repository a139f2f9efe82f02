/*
 * Process-wide logger that writes timestamped lines, tagged with a caller's class and line number,
 * to a PrintWriter. It writes only while the enabled flag is true, and it relies on r already
 * being open by then.
 */
package app.crypto;

import android.os.Environment;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileLogger {
    private AtomicBoolean enabled = new AtomicBoolean (false);
    private PrintWriter r = null;
    // computed but never used
    private final static String logFolderPath =
        Environment.getExternalStorageDirectory().getPath() + "/MH_LOG/";
    private static final FileLogger instance = new FileLogger ();

    public final static FileLogger getInstance () {
        return instance;
    }

    public void log (String message) {
        if (enabled.get ()) {
            // A new formatter is built on every call, so concurrent log calls share no
            // SimpleDateFormat state.
            SimpleDateFormat simpleDate =
                    new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            java.util.Date date = java.util.Calendar.getInstance ().getTime ();

            r.print (simpleDate.format (date) + "| ");
            r.print (message);
            r.println ("(" + Thread.currentThread ().getStackTrace()[3]
                    .getClassName () + ":" + Thread.currentThread ().getStackTrace()[3]
                    .getLineNumber () + ")");
            // Flushing after each line keeps the output current even if the writer is never
            // closed.
            r.flush ();
        }
    }
}

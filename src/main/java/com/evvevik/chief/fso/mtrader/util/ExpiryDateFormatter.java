/*
 * Turns an expiry label into display text. The input pattern is chosen from the label's length,
 * the output pattern from the flag, and both are handed to the server clock's converter.
 */
package com.evvevik.chief.fso.mtrader.util;

import app.margin.LabelledFlag;
import app.time.ServerClock;

/**
 * Display text of an expiry label: year and month ("yyyy-MM"), or the full date ("yyyy-MM-dd")
 * when the label's flag is enabled. The label is read as yyyyMMddHHmmssSSS, yyyyMMdd or
 * yyyy-MM-dd by its length, the same rule the product search tree uses for its expiry rows.
 */
public class ExpiryDateFormatter {

    public static String format(LabelledFlag expiry) {
        String label = expiry.getLabel();
        String outputFormat = expiry.isEnabled() ? "yyyy-MM-dd" : "yyyy-MM";
        String inputFormat;
        // Only the length is checked: 17 characters pick the long stamp pattern, 8 pick yyyyMMdd,
        // and every other length is tried as yyyy-MM-dd.
        if (label.length() == 17) {
            inputFormat = "yyyyMMddHHmmssSSS";
        } else if (label.length() == 8) {
            inputFormat = "yyyyMMdd";
        } else {
            inputFormat = "yyyy-MM-dd";
        }
        String text = ServerClock.getInstance().convertDateFormat(label, inputFormat, outputFormat);
        // A label in none of these formats is shown as it is.
        return text != null ? text : label;
    }
}

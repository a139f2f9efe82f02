package app.crypto;

/**
 * Offsets from today that DateFormatter.formatRange applies; CUSTOM yields no date.
 */
public enum DateRange {

    TODAY,
    ONE_WEEK,
    TWO_WEEKS,
    ONE_MONTH,
    TWO_MONTHS,
    CUSTOM;
}

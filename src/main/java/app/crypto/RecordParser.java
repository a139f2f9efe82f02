/*
 * Splits a pipe-separated package into records and builds one TextBlock subtype per record. The
 * character after a record's first colon chooses the subtype: ParameterList, MarginBalance or
 * PositionLimits. Each record is then split on commas into code:value pieces, and the ordinal
 * returned by the subtype's fromCode for the code decides which setter receives the value. The
 * singleton reuses one list, so each parse overwrites the previous result.
 */
package app.crypto;

import app.margin.MarginBalance;
import app.margin.ParameterList;
import app.margin.PositionLimits;
import app.margin.TextBlock;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RecordParser {
    /**
     * Shared by every parse call and returned directly to callers.
     */
    private ArrayList<TextBlock> records;
    private static final RecordParser instance = new RecordParser ();

    private RecordParser () {
        records = new ArrayList<TextBlock> ();
    }

    public static RecordParser getInstance () {
        return instance;
    }

    private ParameterList parseRecordTwo (final String record) {
        ParameterList pList = new ParameterList ();
        String[] sections = record.split (",");
        String[] section;

        for (String sction : sections) {
            // A piece without a colon yields a one-element array, so any case that reads
            // section[1] throws. parse catches that, stops, and keeps the records already
            // finished. A value that itself contains ':' is cut at that colon.
            section = sction.split (":");

            // Ordinal 0 and ordinals above 11 match no case, so those pieces are skipped.
            switch (ParameterList.IndicatorType.fromCode (section[0]).ordinal ()) {
            //
            // label
            //
            case 1:
            case 2:
                // The code text itself becomes the label and the value becomes the unit, so a
                // later case 1 or 2 piece replaces both.
                pList.setLabel (section[0]);
                pList.setUnit (section[1]);
                break;

            case 3:
            case 4:
            case 5:
                pList.addEntry (section[0], section[1]);
                break;

            //
            // attributes
            //
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                pList.putAttribute (section[0], section[1]);
                break;

            case 11:
                // Pieces of this kind are kept verbatim as "code:value" lines, so "X:5" appends
                // "X:5\n".
                pList.appendText (section[0] + ":" + section[1] + "\n");
                break;
            }
        }

        return pList;
    }

    private MarginBalance parseRecordThree (final String record) {
        MarginBalance mBalance = new MarginBalance ();
        String[] sections = record.split (",");
        String[] section;

        for (String sction : sections) {
            section = sction.split (":");

            switch (MarginBalance.CreditRuleType.fromCode (section[0]).ordinal ()) {
            case 1:
                mBalance.setDebit (section[1]);
                break;

            case 2:

                try {
                    // only checks that the value parses; the result is not used
                    BigDecimal DecValue = new BigDecimal (section[1]);

                } catch (Exception e) {
                    e.printStackTrace ();
                }

                break;

            case 3:
                mBalance.setCredit (section[1]);
                break;

            case 4:

                try {
                    // only checks that the value parses; the result is not used
                    BigDecimal DecValue = new BigDecimal (section[1]);

                } catch (Exception e) {
                    e.printStackTrace ();
                }

                break;

            case 5:
                mBalance.appendText (section[0] + ":" + section[1] + "\n");
            }
        }

        return mBalance;
    }

    private PositionLimits parseRecordFour (final String record) {
        PositionLimits posLimits = new PositionLimits ();
        String[] sections = record.split (",");
        String[] section;

        for (String sction : sections) {
            section = sction.split (":");

            switch (PositionLimits.LimitRuleType.fromCode (section[0]).ordinal ()) {
            case 1:
                posLimits.setPositionLimit (section[1]);
                break;

            case 2:
                posLimits.setQtyLimit (section[1]);
                break;

            case 3:
                posLimits.setMarginLimit (section[1]);
                break;

            case 4:
                posLimits.appendText (section[0] + ":" + section[1] + "\n");
            }
        }

        return posLimits;
    }

    public ArrayList<TextBlock> parse (String pack) {
        // Clearing here also empties the list an earlier caller received, since the same list
        // object is returned every time.
        records.clear ();
        // The bar is escaped because split takes a regex, and a bare | would split between every
        // character.
        String[] recordS = pack.split ("\\|");

        try {
            int index;

            for (String record : recordS) {
                index = record.indexOf (":");

                // Must have a header
                if (index == -1)
                    continue;

                // In "H:2,A:1" the digit '2' selects parseRecordTwo, and the whole record, header
                // piece "H:2" included, is parsed as pairs. Any other digit drops the record. A
                // colon at the very end puts charAt out of range and ends parsing.
                switch (record.charAt (index + 1)) {
                //
                // 2 == parameter list
                //
                case '2':
                    records.add (parseRecordTwo (record));
                    break;

                //
                // 3 == margin balance
                //
                case '3':
                    records.add (parseRecordThree (record));
                    break;

                //
                // 4 == position limits
                //
                case '4':
                    records.add (parseRecordFour (record));
                }
            }
        } catch (Exception ex) {
            // Any failure ends the loop but keeps earlier records, so one bad record hides every
            // later one; the caller sees only a shorter list.
            ex.printStackTrace ();
        }

        return records;
    }
}

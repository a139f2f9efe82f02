/*
 * Holds a labelled list of key/value entries, plus free-form attributes and a unit, as a text
 * block of type 2. addEntry appends to two parallel lists, so index i of keys pairs with index i
 * of values. The getters hand out the live lists and map, so a caller's changes show up here. The
 * nested enums map short codes to constants and fall back to UNKNOWN.
 */
package app.margin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h2>ParameterList</h2>
 */
public class ParameterList extends TextBlock {
	public enum IndicatorType {
		CREDIT_RULE				("CID"),
		SIGNAL_WARNING			("W"),
		SIGNAL_RESTRICTION		("R"),
		DEVIATION_TYPE_POINT	("1"),
		DEVIATION_TYPE_PERCENTAGE	("2"),
		DEVIATION_TYPE_SPREAD	("3"),
		DIFFERENT_TYPE_LAST		("L"),
		DIFFERENT_TYPE_BID		("B"),
		DIFFERENT_TYPE_ASK		("A"),
		DIFFERENT_TYPE_LOWER_LIMIT ("X"),
		DIFFERENT_TYPE_UPPER_LIMIT ("Y"),
		UNKNOWN					("UNKNOWN")
		;
		private final String code;
		private IndicatorType(String code) {
			this.code = code;
		}
		public String getCode() {
			return code;
		}
		/**
		 * Upper-cases the input before comparing, so "w" maps to SIGNAL_WARNING. A null input
		 * throws NullPointerException, and an unmatched code gives UNKNOWN.
		 */
		public static IndicatorType fromCode(String c) {
			for (IndicatorType at : values()) {
				if (at.code.equals(c.toUpperCase())) {
					return at;
				}
			}
			return UNKNOWN;
		}
	}

	public enum ColumnType {
		PRICE			("PRICE"),
		QUANTITY		("QTY"),
		TRIGGER_PRICE	("TRIGGERPRICE"),
		NOPRICE			("NOPRICE"),
		UNKNOWN			("UNKNOWN")
		;
		private final String code;
		private ColumnType(String code) {
			this.code = code;
		}
		/**
		 * Same lookup as above: "qty" gives QUANTITY, and any unmatched code gives UNKNOWN.
		 */
		public static ColumnType fromCode(String c) {
			for (ColumnType at : values()) {
				if (at.code.equals(c.toUpperCase())) {
					return at;
				}
			}
			return UNKNOWN;
		}
	}

	private String label = null;
	private String unit = null;
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private HashMap<String, String> attributes = null;

	public ParameterList() {
		super(2);
		attributes = new HashMap<String, String>();
	}

	public void putAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * @return the keys
	 */
	public ArrayList<String> getKeys() {
		return keys;
	}

	/**
	 * @return the values
	 */
	public ArrayList<String> getValues() {
		return values;
	}

	/**
	 * @return the attributes
	 */
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Adding to both lists together keeps them the same length. Duplicate keys are kept as
	 * separate entries.
	 */
	public void addEntry(String key, String value) {
		this.keys.add(key);
		this.values.add(value);
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

}

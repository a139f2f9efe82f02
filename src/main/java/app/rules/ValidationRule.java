/*
 * Describes a check, fixed at construction, on a byte together with an optional tag and packet
 * index; subclasses choose the rule type and values.
 */
package app.rules;

public abstract class ValidationRule {
	
	private final byte ruleType;
	private final byte argByte;
	private final String tag;
	private final int expectedIndex;


	protected ValidationRule(final byte pbyRuleType, final byte pbyArgValue, final String psValidTypeTag) {
		this.argByte = pbyArgValue;
		this.ruleType = pbyRuleType;
		this.tag = psValidTypeTag;
		// -1: no expected index given
		this.expectedIndex = -1;
	}
	
	protected ValidationRule(final byte pbyRuleType, final byte pbyArgValue, final String psValidTypeTag, final int expectedIndex) {
		this.argByte = pbyArgValue;
		this.ruleType = pbyRuleType;
		this.tag = psValidTypeTag;
		this.expectedIndex = expectedIndex;
	}
	
	/**
	 * Type 2 or 6 needs both index and byte to match, type 3 only the byte, type 4 accepts
	 * anything, and type 5 needs a non-null equal tag plus the byte. Any other type throws
	 * IllegalArgumentException.
	 */
	public final boolean validate(final byte pbyByte, final String tag, final int index) throws IllegalArgumentException {
		switch (this.ruleType) {
		case 2:
		case 6:
			// With the three-argument constructor expectedIndex is -1, so these types pass only
			// for index -1.
			return this.expectedIndex == index && argByte == pbyByte;
		case 3:
			return this.argByte == pbyByte;
		case 4:
			return true;
		case 5:
			if (tag == null) throw new IllegalArgumentException();
			return this.tag.equals(tag) && this.argByte == pbyByte;
		}
		throw new IllegalArgumentException();
	}
	
}

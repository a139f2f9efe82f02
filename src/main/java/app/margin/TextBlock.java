package app.margin;

/**
 * <h2>Text Block</h2>
 * <p>
 * Base for a block of text with a type code.
 * </p>
 */
public abstract class TextBlock {
	protected String text = null;
	/** Block type; 2 for a parameter list */
	protected int type;

	/**
	 * @param type
	 *            block type; 2 for a parameter list
	 */
	public TextBlock(int type) {
		this.type = type;
	}

	/**
	 * Concatenates onto the existing text. The first call just stores its argument, and a null
	 * argument after that appends the text null.
	 */
	public void appendText(String text) {
		if (this.text == null) {
			this.text = text;
		} else {
			this.text = new StringBuilder().append(this.text).append(text).toString();
		}
	}

	/** @return the text */
	public String getText() {
		return text;
	}

	/**
	 * @return the block type
	 */
	public int getType() {
		return type;
	}

}

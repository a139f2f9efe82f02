package app.margin;

/**
 * Adds one free comment string to the BaseRecord fields.
 */
public class CommentRecord extends BaseRecord {

	private String comment = null;

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}
}

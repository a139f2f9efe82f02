package app.margin;

/**
 * Adds an active flag to BaseRecord; it defaults to false.
 */
public class ActiveRecord extends BaseRecord {
	private boolean active = false;

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
}

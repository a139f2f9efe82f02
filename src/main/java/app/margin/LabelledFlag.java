package app.margin;

import java.util.Objects;

public class LabelledFlag {
	private String label = null;
	private boolean enabled = false;

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equal only to another LabelledFlag with the same enabled state and an equal label; any
		// other type, or null, gives false.
		if (!(obj instanceof LabelledFlag)) {
			return false;
		} else {
			return enabled == ((LabelledFlag) obj).enabled && Objects.equals(label, ((LabelledFlag) obj).label);
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(label, enabled);
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}


}

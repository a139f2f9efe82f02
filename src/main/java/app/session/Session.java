/*
 * Eagerly created process-wide singleton holding one session string. getValue returns null until
 * setValue is called.
 */
package app.session;

public class Session {

	private static final Session instance = new Session();
	
	private String value = null;
	
	private Session() {
		super();
	}
	
	public static final Session getInstance() {
		return instance;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String session) {
		this.value = session;
	}
}

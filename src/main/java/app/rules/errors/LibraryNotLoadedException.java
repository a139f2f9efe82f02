package app.rules.errors;

/**
 * Thrown by getConfig while no rule has been bound yet.
 */
@SuppressWarnings("serial")
public class LibraryNotLoadedException extends Exception {
	
	public LibraryNotLoadedException() {
		super("The related library is not loaded.");
	}
}

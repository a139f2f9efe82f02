/*
 * Checked exception with a fixed message, thrown by ValidatorHolder.bind when a rule rejects its
 * own input.
 */
package app.rules.errors;

@SuppressWarnings("serial")
public class LibraryImportException extends Exception {
	public LibraryImportException(){
		super("The Library import is not correct !!");
	}
}

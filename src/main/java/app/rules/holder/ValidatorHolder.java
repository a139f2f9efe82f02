/*
 * Keeps the first ValidationRule that passes its own validate check and hands it out through
 * getConfig; binding happens at most once.
 */
package app.rules.holder;

import app.rules.ValidationRule;
import app.rules.errors.LibraryImportException;
import app.rules.errors.LibraryNotLoadedException;

public abstract class ValidatorHolder {
	
	protected ValidationRule rule = null;
	
	public final synchronized void bind(ValidationRule pRule, byte pby1stByte, String psValidTypeTag, int piPacketIndex) throws LibraryImportException {
		// Once a rule is bound, later calls return silently without validating or replacing it.
		if (this.rule!=null)
			return;
		// Ensure assignment correctness
		if (!pRule.validate(pby1stByte, psValidTypeTag, piPacketIndex))
			throw new LibraryImportException();
		
		this.rule = pRule;
	}
	
	public final ValidationRule getConfig() throws LibraryNotLoadedException {
		// Reading the field once keeps the null check and the return on the same value.
		ValidationRule current = this.rule;
		if (current == null)
			throw new LibraryNotLoadedException();
		return current;
	}

}

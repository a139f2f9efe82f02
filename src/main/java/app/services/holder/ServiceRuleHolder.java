/*
 * Provides one eagerly created ValidatorHolder shared through getInstance; it accepts any
 * ValidationRule.
 */
package app.services.holder;

import app.rules.holder.ValidatorHolder;

public class ServiceRuleHolder extends ValidatorHolder {
	
	private static ServiceRuleHolder instance = new ServiceRuleHolder();
	
	public static ServiceRuleHolder getInstance() {
		return instance;
	}
	
}

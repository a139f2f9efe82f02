/*
 * Exposes an eagerly created SharedConfig through getInstance, though the public constructor still
 * allows further instances.
 */
package app.config.holder;

import app.rules.holder.ValidatorHolder;

public class SharedConfig extends ValidatorHolder {

    private static SharedConfig instance = new SharedConfig();

    public SharedConfig() {
        super();
    }

    public static SharedConfig getInstance() {
        return instance;
    }

}

/*
 * Exposes a single ConfigHolder through getInstance; it is created eagerly when the class loads.
 */
package app.trade.config.holder;

import app.rules.holder.ValidatorHolder;

public class ConfigHolder extends ValidatorHolder {

    private static ConfigHolder INSTANCE = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }
}

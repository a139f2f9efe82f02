/*
 * Marker interface with no methods, which MarketDataCache implements to register as a data source.
 */
package app.listener;

public interface DataSourceProvider {

}

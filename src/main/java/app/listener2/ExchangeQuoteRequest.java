/*
 * Declares one method, request, which takes no arguments and returns nothing.
 */
package app.listener2;

public interface ExchangeQuoteRequest {
void request();
}

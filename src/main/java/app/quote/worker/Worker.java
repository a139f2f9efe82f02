/*
 * Common Runnable base type, extended by StreamReader; it declares no members.
 */
package app.quote.worker;

public abstract class Worker implements Runnable {
}

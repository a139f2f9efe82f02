/*
 * Holds the output length that Compressor.compress writes back to its caller.
 */
package app.compress;

public class CompressState {
	public int outLength;
};

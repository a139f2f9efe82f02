package app.compress.block;

/**
 *	Receives the length of the compressed output.
 */
public class CompressState
{
	/**
	 * Total bytes compress wrote, with the end-of-stream marker included.
	 */
	public int outputLength;
}

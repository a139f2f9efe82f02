/*
 * A BaseTask that holds one request body and an optional set of listeners. Its run method builds
 * the frame, writes it while holding a class-wide lock, and only after that notifies the
 * listeners, outside the lock.
 */
package app.feed.stream;

import app.api.response.ConnectionManager;
import app.listener2.ExchangeQuoteRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

/**
 * Sends one request to the trade server: frames the request bytes the way StreamReader reads a
 * frame (type 0x01, length, flag 0 = not compressed, length again, the bytes, one trailer byte) and
 * writes the whole frame to ConnectionManager's output stream. Writers take turns on the stream, so
 * two frames never mix. Once the frame is written, the given listeners are told it was sent (the
 * heartbeat timeout starts there); if the write fails, ConnectionManager is told.
 */
public class RateFetcher extends BaseTask
{
	/**
	 * Static, so every RateFetcher instance shares this one lock.
	 */
	private static final Object	LOCK		= new Object();

	private final byte[]						request;
	private final Set<ExchangeQuoteRequest>	listeners;

	public RateFetcher( byte[] request )
	{
		this( request , null );
	}

	/**
	 * listeners may be null; the one-argument constructor passes null, and then nobody is
	 * notified.
	 */
	public RateFetcher( byte[] request , Set<ExchangeQuoteRequest> listeners )
	{
		this.request	= request;
		this.listeners	= listeners;
	}

	@Override
	public void run()
	{
		// The header is 10 bytes (type, int length, flag, int length), then the body, then one
		// trailer byte. A 5-byte request gives a 16-byte frame, with 5 written little-endian at
		// offsets 1 and 6.
		ByteBuffer frame = ByteBuffer.allocate( 10 + request.length + 1 ).order( ByteOrder.LITTLE_ENDIAN );
		frame.put( (byte) 1 ).putInt( request.length ).put( (byte) 0 ).putInt( request.length ).put( request ).put( (byte) 0 );
		try
		{
			synchronized( LOCK )
			{
				// The stream is looked up inside the lock on every run. A null stream becomes an
				// IOException, so it takes the same error path as a failed write.
				OutputStream out = ConnectionManager.getInstance().getOutputStream();
				if( out == null ) throw new IOException( "Not connected" );
				out.write( frame.array() );
				out.flush();
			}
			// Reached only after the flush succeeds; a failed write skips the listeners entirely.
			if( listeners != null )
			{
				for( ExchangeQuoteRequest listener : listeners )
				{
					listener.request();
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
			ConnectionManager.getInstance().notifyError( e );
		}
	}
}

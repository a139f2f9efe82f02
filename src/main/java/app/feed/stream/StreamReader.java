/*
 * Reads framed messages from an input stream on its own thread until it is stopped or a read
 * fails, and hands each frame body to ResponseParser. Any byte that is not a frame start (type 1)
 * is skipped, one byte at a time. Each frame's header gives two lengths and an encoded flag. The
 * body array and staging buffer are reused across frames and grow to fit the largest frame seen. A
 * failure ends the loop and, unless a disconnect is under way, is reported to ConnectionManager.
 */
package app.feed.stream;

import app.api.response.ConnectionManager;
import app.api.response.ResponseParser;
import app.rules.errors.LibraryNotLoadedException;
import app.trade.config.ClientConfig;
import app.trade.config.holder.ConfigHolder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class StreamReader extends BaseTask 
{
	private boolean 		running 		= true;
	private byte 			type 			= -1;
	
	private byte[] 			header			= null;
	private byte[] 			body 			= null;
	
	private ByteBuffer 		buffer 			= null;
	
	/**
	 * Starting capacity for body and buffer, taken from the config's portNumber value; it is
	 * raised whenever a longer frame arrives.
	 */
	private int				max 			= ((ClientConfig)ConfigHolder.getInstance().getConfig()).portNumber;

	private final InputStream input;

	public StreamReader( InputStream input ) throws LibraryNotLoadedException 
	{
		body	= new byte[max];
		header	= new byte[4];
		
		this.input = input;
	}

	/**
	 * The flag is checked only at the top of the loop, so a read already in progress finishes
	 * first; once it is cleared, a later failure is not reported.
	 */
	public void stop() {
		running = false;
	}
	
	@Override
	public void run() 
	{
		// Allocated on the first run only, so a second run reuses the buffer and its grown size.
		if( buffer == null ) buffer = ByteBuffer.allocate( max );
		
		try 
		{
			pump: 
			while (running) 
			{
				int next = this.input.read();
				if( next == -1 ) throw new IOException( "End of stream" );
				type =(byte)next;
				
				// Only a type byte of 1 starts a frame; any other byte is dropped and the next
				// byte is read as a new candidate type.
				switch (type) {
				case 1: 
					int pos = 0; 
					// A read may return fewer bytes than asked for, so the loop adds up counts
					// until all 4 header bytes are in.
					do 
					{
						int c =this.input.read( header, pos, 4 - pos );
						if( c == -1 ) throw new IOException( "End of stream" );
						pos += c;
						
					} while (pos < 4 );
					break;

				default: 
					continue pump;
				}
				
				// Frame: 4-byte length, a flag byte, then the 4-byte unencoded length
				int 	length 			= ByteBuffer.wrap( header ).order( ByteOrder.LITTLE_ENDIAN ).getInt();
				// Any nonzero byte marks the body as encoded; for an unencoded frame the first
				// length is replaced by the second one below.
				boolean encoded 		= ( (byte)this.input.read() != 0 );
				
				// The header array is reused for the second field, so the first length must be
				// decoded before this loop overwrites it.
				int got = 0;
				do 
				{
					int c =this.input.read( header, got, 4 - got );
					if( c == -1 ) throw new IOException( "End of stream" );
					got += c;
					
				} while (got < 4 );
				
				int 	unmarshalledLen	= ByteBuffer.wrap( header ).order( ByteOrder.LITTLE_ENDIAN ).getInt();
								
				if( !encoded ) 	length = unmarshalledLen;
				
				// Negative lengths are rejected before any array is sized from them.
				if( length < 0 || unmarshalledLen < 0 ) throw new IOException( "Invalid frame length: " + length );
				
				// The body buffer grows with the data actually received
				int c = 0;
				do 
				{
					// Doubles the array but never past length; for example, with an 8-byte body
					// and a 20-byte frame it grows to 16, then to 20.
					if( c == body.length && c < length ) 
						body = Arrays.copyOf( body, (int) Math.min( (long) length, Math.max( 2L * body.length, 1L ) ) );
					int d = this.input.read(body, c, Math.min( length, body.length ) - c);
					if( d == -1 ) throw new IOException( "End of stream" );
					c += d;
					
				} while (c < length );
				
				// max tracks the largest frame so far, so put below always has room.
				if (length > max) { 
					buffer = ByteBuffer.allocate( length );
					max = length;
				} 
				
				if( buffer != null )
				{
					((Buffer) buffer).clear();
					buffer.put( body , 0 , length);
					((Buffer) buffer).flip();
					// A fresh array of exactly length bytes, so the parser never sees bytes left
					// over from an earlier, longer frame.
					byte[] output = new byte[length];
					buffer.get( output , 0 , length );
				 				
					ResponseParser.getInstance().decodeResponse( output , encoded , length , unmarshalledLen);
				}
				
				// One byte after each body is read and discarded unchecked; the next pass then
				// reads a type byte.
				this.input.read();
			}
		} catch ( Exception e) {
			e.printStackTrace();
			// Reports only when no disconnect is in progress and stop was not called; the loop
			// then ends.
			if( !ConnectionManager.getInstance().isDisconnecting() && running ) ConnectionManager.getInstance().notifyError( e );
			if( running ) running = false;
		}
	}
}

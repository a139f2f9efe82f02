/*
 * A Worker task that frames and writes one quote request. Its run method does all the work, and
 * any failure is only printed.
 */
package app.quote.worker;

import app.cache.ConnectionManager;
import app.listener.ConnectionLostListener;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

/**
 * Writes one request to the quote connection in the frame StreamReader reads: type 1, the length
 * (little-endian), flag 0 (not compressed), the length again, the body and one trailing byte.
 * Frames from concurrent tasks do not interleave. Once the frame is written, the listeners are
 * told it was sent.
 */
public class RequestTask extends Worker {

	private final byte[] request;

	/**
	 * Stays null with the one-argument constructor, so run then notifies nobody.
	 */
	private Set<ConnectionLostListener> listeners = null;

	public RequestTask(byte[] request) {
		super();
		this.request = request;
	}

	public RequestTask(byte[] request, Set<ConnectionLostListener> listeners) {
		this(request);
		this.listeners = listeners;
	}

	@Override
	public void run() {
		// request.length + 11 is the same size as RateFetcher's 10 + length + 1. A 3-byte request,
		// for example, gives a 14-byte frame.
		ByteBuffer frame = ByteBuffer.allocate(request.length + 11).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 1).putInt(request.length).put((byte) 0).putInt(request.length).put(request).put((byte) 0);

		OutputStream output = ConnectionManager.getInstance().getOutputStream();
		try {
			// A null stream (not connected) fails here like a broken one.
			synchronized (output) {
				output.write(frame.array());
				output.flush();
			}
			// Runs only after write and flush return normally; an exception skips every listener.
			if (listeners != null) {
				for (ConnectionLostListener listener : listeners) {
					listener.onConnectionLost();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

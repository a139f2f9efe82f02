/*
 * Reads framed messages from an input stream and passes each payload to ResponseParser.decompress.
 * A frame starts with type byte 1, then a little-endian compressed length, a flag byte, a
 * little-endian uncompressed length, the payload, and one trailing byte. For any other type byte,
 * only that byte is consumed. End of stream or any other exception ends the loop. Unless the
 * ConnectionManager is closing, it then reports the error once through disconnectWithError.
 * Calling stop takes effect only when the loop next checks running, between frames.
 */
package app.quote.worker;

import app.cache.ConnectionManager;
import app.cache.ResponseParser;
import app.config.ProtocolConfig;
import app.config.holder.SharedConfig;
import app.rules.errors.LibraryNotLoadedException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class StreamReader extends Worker {

	private boolean running = true;
	
	private byte currentType = -1;
	
	private byte[] header = null;
	private byte[] payload = null;
	
	private ByteBuffer buffer = null;
	
	/**
	 * Sets the starting size of the payload array and the buffer. Both grow when a larger frame
	 * arrives.
	 */
	private int bufferSize = ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort;
	
	private final InputStream input;
		
	public StreamReader(InputStream input) throws LibraryNotLoadedException {
		super();
		payload = new byte[bufferSize];
		header = new byte[4];
		this.input = input;
	}
	
	public void stop() {
		this.running = false;
	}
	
	@Override
	public void run() {
		if (buffer == null) {
			buffer = ByteBuffer.allocate(bufferSize);
		}
		try {
			while (running) {
				int typeByte = input.read();
				if (typeByte == -1) {
					throw new IOException("End of stream");
				}
				currentType = (byte) typeByte;
				int position = 0;
				int sizeToRead = 0;
				int compressedLength = 0;
				int uncompressedLength = 0;
				boolean isCompressed = false;
				
				// type 1: a frame with two lengths, a flag and a payload follows
				if (currentType == 1) {
					do {
						sizeToRead = 4 - position;
						int br = input.read(header, position, sizeToRead);
						if (br == -1) {
							throw new IOException("End of stream");
						}
						position += br;
					} while (position < 4);
	
					compressedLength = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
					position = 0;
					byte flag = (byte) input.read();
					
					do {
						sizeToRead = 4 - position;
						int br = input.read(header, position, sizeToRead);
						if (br == -1) {
							throw new IOException("End of stream");
						}
						position += br;
					} while (position < 4);
					
					uncompressedLength = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
					isCompressed = flag != 0x00;
					
					// A nonzero flag means the payload holds compressedLength bytes; otherwise it
					// holds uncompressedLength bytes.
					int readSize = isCompressed ? compressedLength : uncompressedLength;
					if (readSize < 0 || uncompressedLength < 0) {
						throw new IOException("Invalid frame length: " + readSize + "/" + uncompressedLength);
					}
					
					position = 0;
					
					// the payload array grows with the bytes actually received
					while (position < readSize) {
						if (position == payload.length) {
							// The array doubles, capped at readSize, only once it is full. For
							// example, from 1024 with readSize 5000 it grows to 2048, then 4096,
							// then 5000. The max with 1 covers a zero-length array.
							payload = Arrays.copyOf(payload, (int) Math.min(readSize, Math.max(2L * payload.length, 1L)));
						}
						sizeToRead = Math.min(readSize, payload.length) - position;
						int br = input.read(payload, position, sizeToRead);
						if (br == -1) {
							throw new IOException("End of stream");
						}
						position += br;
					}
					
					// The buffer is replaced only when a frame exceeds it, and bufferSize tracks
					// the new capacity.
					if (readSize > bufferSize) {
						this.buffer = ByteBuffer.allocate(readSize);
						this.bufferSize = readSize;
					}
					
					if (this.buffer != null) {
						((Buffer) buffer).clear();
						buffer.put(payload, 0, readSize);
						((Buffer) buffer).flip();
						byte[] subBuffer = new byte[readSize];
						buffer.get(subBuffer, 0, readSize);
						ResponseParser.getInstance().decompress(subBuffer, isCompressed, readSize, uncompressedLength);
					}
					
					// trailing byte of the frame
					input.read();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (!ConnectionManager.getInstance().isClosing()) {
				if (running) {
					ConnectionManager.getInstance().disconnectWithError(e);
					running = false;
				}
			}
		}
	}
}

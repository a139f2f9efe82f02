/*
 * Keeps the single TCP connection to the quote server. It opens a socket with the timeout from the
 * shared ProtocolConfig, wraps the socket's streams in buffers, starts a StreamReader on its own
 * thread and notifies the registered ConnectionEventListeners. connect makes the first attempt on
 * a background thread, and a failure other than ConnectException falls into a retry loop.
 * startSession runs the same retry loop as reconnectTask. Both loops share the reconnecting flag,
 * reconnectTrials and reconnectState, so only one loop retries at a time, and disconnect tears the
 * old connection down before every attempt.
 */
package app.cache;

import app.config.ProtocolConfig;
import app.config.holder.SharedConfig;
import app.listener.ConnectionEventListener;
import app.quote.worker.StreamReader;
import app.rules.errors.LibraryNotLoadedException;
import app.session.Session;
import app.util.ClassInfoFormatter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;

public class ConnectionManager {

    // Delay (ms) for re-connect
	private static final long RECONNECT_DELAY = 10000;

    // Maximum re-connect attempts
	private static final int MAX_TRAIL_COUNT = 3;

	// Reconnection state
	public enum ReconnectState {
		/**
		 * Only RECONNECT_FAILED keeps a retry loop going; every other state set inside a loop is
		 * followed by leaving it.
		 */
		RECONNECT_INIT, 
		RECONNECT_SUCCEED, 
		RECONNECT_FAILED, 
		RECONNECT_REACHED_MAX_TRAILS, 
		RECONNECTING, 
		RECONNECT_INTERRUPTED
	}
	
	/**
	 * Single instance of this class.
     */
	private static ConnectionManager instance = new ConnectionManager();
	
	/** Connection state listeners */
	private Set<ConnectionEventListener> listeners = null;
	
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private Socket socket = null;
	private StreamReader reader = null;

	/**
	 * Thread running the stream reader.
     */
	private Thread readerThread = null;
	
	/**
	 * Connected state of sockets.
     */
	private boolean connected = false;
	
	private int port;
	private String host = null;

	private Thread reconnectThread = null;
	
	/**
	 * State of re-connection.
     */
	private AtomicBoolean reconnecting = new AtomicBoolean(false);
	
	/**
	 * session-started state.
     */
	private AtomicBoolean sessionStarted = new AtomicBoolean(false);
	
	/**
	 * True only while disconnect runs, so isClosing tells other threads that the socket is being
	 * torn down.
	 */
	private boolean closing = false;

	public boolean isClosing() {
		return closing;
	}

	/**
	 * Before each retry attempt, passes the current trial count (1 to 3) to every listener's
	 * onReconnectAttempt.
	 */
	private synchronized void notifyBeforeReconnect() {
		for (ConnectionEventListener eventListener : listeners) 
			eventListener.onReconnectAttempt(reconnectTrials);
	}

	private synchronized void notifyConnectionReady() {
		for (ConnectionEventListener eventListener : listeners) 
			eventListener.onReopened();
	}

	private ReconnectState reconnectState = ReconnectState.RECONNECT_INIT;
	/**
	 * Counts the attempts made by the current retry loop; resetReconnectState sets it back to 0.
	 */
	private int reconnectTrials = 0;

	/**
	 * Retry loop started by startSession; each pass waits, tears down the old connection and tries
	 * again while attempts fail. Example: attempts 1, 2 and 3 fail after waits of 1 ms, 10 s and
	 * 10 s; pass 4 waits another 10 s, finds 4 > MAX_TRAIL_COUNT and reports the error, about 30 s
	 * in all.
	 */
	private final Runnable reconnectTask = new Runnable() {
		public void run() {
			do {
				// If another loop already holds the flag, this one leaves at once and marks the
				// state RECONNECTING.
				if(!reconnecting.compareAndSet(false, true)) {
					reconnectState = ReconnectState.RECONNECTING;
					break;
				}
				
				reconnectTrials++;
				
				try {
					// The first attempt goes almost at once; later attempts wait RECONNECT_DELAY.
					long delay = reconnectTrials == 1 ? 1 : RECONNECT_DELAY;
					Thread.sleep(delay);
				}
				catch(InterruptedException e) {
					// An interrupt during the wait ends the loop and frees the flag without trying
					// again.
					connected = false;
					reconnecting.set(false);
					reconnectState = ReconnectState.RECONNECT_INTERRUPTED;
					break;
				}
				
				if(reconnectTrials <= MAX_TRAIL_COUNT) {
					// Closes any earlier socket and reader before a new socket replaces them.
					disconnect();
					try {
						notifyBeforeReconnect();
						socket = SocketFactory.getDefault().createSocket();
						SocketAddress socketAddress = new InetSocketAddress(host, port);
						socket.connect(socketAddress, ((ProtocolConfig) SharedConfig.getInstance().getConfig()).connectTimeoutMillis);
						inputStream = new BufferedInputStream(socket.getInputStream(), ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort);
						outputStream = new BufferedOutputStream(socket.getOutputStream(), ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort);
						connected = true;
						reconnectState = ReconnectState.RECONNECT_SUCCEED;
						// The counters are reset before startReader, so if startReader throws, the
						// catch below marks a failure and the next pass counts from attempt 1
						// again.
						resetReconnectState();
						startReader();
						notifyConnectionReady();
					}
					catch(Exception e) {
						connected = false;
						// Releasing the flag lets the compareAndSet at the top succeed on the next
						// pass.
						reconnecting.set(false);
						reconnectState = ReconnectState.RECONNECT_FAILED;
					}
				}
				else {
					reconnectState = ReconnectState.RECONNECT_REACHED_MAX_TRAILS;
					// Frees the flag and sessionStarted before reporting, so startSession can
					// start a new loop later.
					resetReconnectState();
					disconnectWithError(new Exception("[QUOTE] Reconnection Failure: reached max trail count (RECONNECT_REACHED_MAX_TRAILS)."));
					break;
				}
			} while(ReconnectState.RECONNECT_FAILED.equals(reconnectState));
		}
	};
	
	/**
	 * [Constructor] Instantiate a connection manager object.
	 */
	private ConnectionManager() {
		super();
		listeners = ClassInfoFormatter.createSet();
		// The PushDispatcher is a listener from construction onward, before any addListener call.
		listeners.add(PushDispatcher.getInstance());
	}
	
	public static ConnectionManager getInstance() {
		return instance;
	}

    /**
     * Reset status of re-connection.
     */
    private void resetReconnectState() {
		reconnectTrials = 0;
		reconnecting.set(false);
		sessionStarted.set(false);
	}

    /**
     * Starts a new reader thread on the current input stream.
     * @throws LibraryNotLoadedException
     */
    private void startReader() throws LibraryNotLoadedException {
		// a new reader is created for each connection
		reader = new StreamReader(inputStream);
		// start thread
		readerThread = new Thread(reader);
		readerThread.start();
	}

    /**
     * Removes a listener that was added by {@link #addListener(ConnectionEventListener)}.
     *
     * @param listener The listener to remove
     */
	public final void removeListener(ConnectionEventListener listener) {
		listeners.remove(listener);
	}
	
	public boolean isConnected() {
		return connected;
	}

    /**
     * Get OutputStream.
     */
	public OutputStream getOutputStream() {
		return outputStream;
	}

    /**
     * Add a new listener to this ConnectionManager. The connection manager will call back on
     * this object when a connection event occurred.
     *
     * @param listener A listener to accept all connection events
     */
	public final void addListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}

    /**
     * Calls {@link ConnectionEventListener#onOpen()} on all listeners, e.g. after a successful
     * {@link #connect(String, int)}.
     */
	public synchronized void notifyConnected() {
		for(ConnectionEventListener eventListener : listeners)
			eventListener.onOpen();
	}

    /**
     * Disconnects and calls {@link ConnectionEventListener#onError(Exception)} on all listeners.
     *
     * @param exception the error to pass to the listeners
     */
	public synchronized void disconnectWithError(Exception exception) {
		// Tears the connection down first, so listeners see isConnected() as false while onError
		// runs.
		disconnect();
		
		for(ConnectionEventListener eventListener : listeners)
			eventListener.onError(exception);
	}

	/**
	 * Connects the socket to the given host and port on a background thread.
     * @param host String
     * @param port int
	 */
	public void connect(final String host, final int port) {
		// Host and port are kept in fields because the retry loops read these fields later instead
		// of the parameters.
		this.host = host;
		this.port = port;
		
		new Thread(new Runnable() {
			public void run() {
				// Terminate sockets and message-thread if already connected
				disconnect();
				
				try {
					socket = SocketFactory.getDefault().createSocket();
					SocketAddress socketAddress = new InetSocketAddress(host, port);
					socket.connect(socketAddress, ((ProtocolConfig) SharedConfig.getInstance().getConfig()).connectTimeoutMillis);
					inputStream = new BufferedInputStream(socket.getInputStream(), ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort);
					outputStream = new BufferedOutputStream(socket.getOutputStream(), ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort);
					connected = true;
					startReader();
					notifyConnected();
				} 
				catch (Exception e) {
                    e.printStackTrace();
                    connected = false;
                    // A refused connection is reported at once without retrying; other failures,
                    // such as a SocketTimeoutException from the connect timeout, go into the retry
                    // loop below.
                    if(e instanceof ConnectException) {
                        disconnectWithError(e);
                    } else {
						// Same loop as reconnectTask, sharing its flag and counters, so it stops
						// at once if that task is already retrying.
						do {
							if(!reconnecting.compareAndSet(false, true)) {
								reconnectState = ReconnectState.RECONNECTING;
								break;
							}

							reconnectTrials++;

							try {
								long delay = reconnectTrials == 1 ? 1 : RECONNECT_DELAY;
								Thread.sleep(delay);
							}
							catch(InterruptedException ex) {
								connected = false;
								reconnecting.set(false);
								reconnectState = ReconnectState.RECONNECT_INTERRUPTED;
								break;
							}

							if(reconnectTrials <= MAX_TRAIL_COUNT) {
								disconnect();
								try {
									notifyBeforeReconnect();
									socket = SocketFactory.getDefault().createSocket();
									SocketAddress socketAddress = new InetSocketAddress(ConnectionManager.this.host, ConnectionManager.this.port);
									socket.connect(socketAddress, ((ProtocolConfig) SharedConfig.getInstance().getConfig()).connectTimeoutMillis);
									inputStream = new BufferedInputStream(socket.getInputStream(), ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort);
									outputStream = new BufferedOutputStream(socket.getOutputStream(), ((ProtocolConfig) SharedConfig.getInstance().getConfig()).serverPort);
									connected = true;
									reconnectState = ReconnectState.RECONNECT_SUCCEED;
									resetReconnectState();
									startReader();
									notifyConnectionReady();
								}
								catch(Exception exception) {
									connected = false;
									reconnecting.set(false);
									reconnectState = ReconnectState.RECONNECT_FAILED;
								}
							}
							else {
								reconnectState = ReconnectState.RECONNECT_REACHED_MAX_TRAILS;
								resetReconnectState();
								disconnectWithError(new Exception("[QUOTE] Reconnection Failure: reached max trail count (RECONNECT_REACHED_MAX_TRAILS)."));
								break;
							}
						} while(ReconnectState.RECONNECT_FAILED.equals(reconnectState));
                    }
				}
			}
		}).start();
	}

	public void startSession(String password) {
		// Only the first call after construction or after resetReconnectState stores the password
		// in Session and starts reconnectTask; further calls do nothing.
		if(sessionStarted.compareAndSet(false, true)) {
			Session.getInstance().setValue(password);
			
			reconnectThread = new Thread(reconnectTask);
			reconnectThread.start();
		}
	}

	/**
	 * Terminate connection sockets and message threads.
     */
	public void disconnect() {
		// closing is true only for the length of this teardown and is cleared at the end even when
		// nothing was open.
		closing = true;
		PushDispatcher.getInstance().stopPolling();

		if(reader != null) {
			reader.stop();
			reader = null;
		}

		if(readerThread != null) {
			readerThread.interrupt();
			readerThread = null;
		}

		if(socket != null) {
			try {
				socket.close();
			}
			catch(Exception ignored) { }
			
			// The streams are dropped only when a socket existed, since they were taken from that
			// socket.
			socket = null;
			inputStream = null;
			outputStream = null;
		}
		
		connected = false;
		closing = false;
	}
}

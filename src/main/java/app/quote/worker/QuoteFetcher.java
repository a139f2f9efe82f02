/*
 * Each run builds a heartbeat request, serializes it, and sends it on a new thread through
 * RequestTask, which receives the connection-lost subscribers.
 */
package app.quote.worker;

import app.listener.ConnectionLostListener;
import app.request.Request;
import feed.request.HeartbeatRequest;

import java.util.Set;

public class QuoteFetcher implements Runnable {

	private Set<ConnectionLostListener> subscribers = null;
	
	public QuoteFetcher(Set<ConnectionLostListener> subscribers) {
		this.subscribers = subscribers;
	}
	
	@Override
	public void run() {
		Request request = new HeartbeatRequest();
		new Thread(new RequestTask(request.toBytes(), subscribers)).start();
	}

}

/*
 * Keeps the latest Holding objects in a map keyed by Holding.getKey(). replaceNodes swaps the
 * whole set at once and then tells listeners, and getNodes reads it back as a list. requestNodes
 * and requestNodesFull each start a thread that runs a RateFetcher on AccountStatusRequest XML,
 * with the flag false or true.
 */
package app.api.response;

import app.margin.Holding;
import app.trade.request.AccountStatusRequest;
import app.feed.stream.RateFetcher;
import app.util.ClassInfoFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches node information
 */
public class NodeCache {

	private final static Object lock=new Object();
	private final static NodeCache instance=new NodeCache();

	private HashMap<String, Holding> nodes=null;
	private Set<ChangeListener> listeners=null;
	private AtomicBoolean done=new AtomicBoolean(false);

	private NodeCache(){

		nodes=new HashMap<String,Holding>();
		listeners= ClassInfoFormatter.newSet();


	}

	public static final NodeCache getInstance(){
		return instance;
	}

	/**
	 * Builds a new list under the lock, so the caller can keep or change it without touching the
	 * map. Its order follows HashMap iteration, not the order replaceNodes was given.
	 */
	public List<Holding> getNodes(){

		// build list of cached nodes
		List<Holding> vals=new ArrayList<>();
		Entry<String, Holding> entry=null;

		synchronized(lock){
		for (Iterator<Entry<String, Holding>> it=nodes.entrySet().iterator();it.hasNext();){

			entry=it.next();
			vals.add(entry.getValue());

		}
		}
		return vals;
	}

	public void clearNodes(){

		try{

			nodes.clear();

		} catch(Exception exp){
			exp.printStackTrace();
		}
	}

	/**
	 * Requests the node data on a background thread
	 */
	public void requestNodes(){


		new Thread(new RateFetcher(new AccountStatusRequest(false).toXml())).start();

	}

	/**
	 * Requests the node data on a background thread with the request flag set
	 */
	public void requestNodesFull(){


		new Thread(new RateFetcher(new AccountStatusRequest(true).toXml())).start();

	}

	/**
	 * Removes nodes listener
	 */
	public void removeListener(ChangeListener listener){
		listeners.remove(listener);
	}

	/**
	 * Adds nodes listener
	 */
	public void addListener(ChangeListener listener){
		listeners.add(listener);
	}

	/**
	 * Replaces nodes list
	 */
	public void replaceNodes(List<Holding> list){

		// Holdings that share a key collapse to the last one in the list, so ten holdings with
		// three distinct keys leave three entries. Listeners run while the lock is held. Because
		// Java locks are reentrant, a listener that calls getNodes on this thread sees the new
		// contents.
		synchronized(lock){

			nodes.clear();
			for (Holding node : list) {
				nodes.put(node.getKey(), node);
			}

			for (ChangeListener listener : listeners) {
				listener.onNodesChanged();
			}
		}
	}

	public interface ChangeListener{

		public void onNodesChanged();

	}
}

/*
 * When run, serialises a new PingRequest to XML and starts a RateFetcher on a new thread with it
 * and the stored quote-request set.
 */
package app.feed.stream;

import app.message.XmlRequest;
import app.listener2.ExchangeQuoteRequest;
import app.trade.request.PingRequest;

import java.util.Set;

public class RequestLauncher implements Runnable 
{
	private Set<ExchangeQuoteRequest>	tasks	= null;

	public RequestLauncher( Set<ExchangeQuoteRequest> tasks )
	{
		this.tasks = tasks;
	}

	@Override
	public void run()
	{
		XmlRequest request = new PingRequest();
		new Thread( new RateFetcher( request.toXml() , tasks ) ).start();
	}
}

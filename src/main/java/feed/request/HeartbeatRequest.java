/*
 * Passes code 2 to the Request constructor and adds no attributes or rows.
 */
package feed.request;

import app.request.Request;

public class HeartbeatRequest extends Request {

	public HeartbeatRequest() {
		super((short) 2);
		
	}
}

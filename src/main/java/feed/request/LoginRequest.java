/*
 * Passes code 1 to the Request constructor and adds no attributes or rows.
 */
package feed.request;

import app.request.Request;

public class LoginRequest extends Request {

	public LoginRequest() {
		super((short) 1);
	}

}

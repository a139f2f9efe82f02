/*
 * Builds an account-list request with ACCOUNT_ID added through ClassInfoFormatter and an EXCHANGE
 * field given no value.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.util.ClassInfoFormatter;

public class AccountListRequest extends XmlRequest {

	public AccountListRequest() {
		super((short) 2207);
		ClassInfoFormatter.addField(fields, TradeField.ACCOUNT_ID);
		fields.put(TradeField.EXCHANGE, "");
	}
}

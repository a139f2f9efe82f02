/*
 * Builds message type 2025, reporting the client code, a response value, the version number and
 * the build, all stored unchanged.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class ClientVersionRequest extends XmlRequest {
    public ClientVersionRequest(String clientCode, String response, String versionNo, String build) {
        super((short) 2025);
        this.fields.put(TradeField.CLIENT_CODE, clientCode);
        this.fields.put(TradeField.RESPONSE, response);
        this.fields.put(TradeField.VERSION_NO, versionNo);
        this.fields.put(TradeField.BUILD, build);
    }
}

/*
 * Builds message type 2002, which starts a session with the logon code, the file version and the
 * platform code.
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;
import app.trade.protocol.code.AuthMode;
import app.trade.protocol.code.ClientPlatform;

public class LogonRequest extends XmlRequest {
    public LogonRequest(String logonCode, String fileVersion, ClientPlatform platform) {
        super((short) 2002);
        this.fields.put(TradeField.LOGON_CODE, logonCode);
        // The logon type is always AuthMode.DEFAULT; no argument changes it.
        this.fields.put(TradeField.LOGON_TYPE, AuthMode.DEFAULT.getCode());
        this.fields.put(TradeField.FILE_VERSION, fileVersion);
        this.fields.put(TradeField.SERVICE_TYPE, platform.getCode());
    }
}

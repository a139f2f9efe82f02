/*
 * Names the top-level protocol message kinds. Each request pairs with a reply whose code adds the
 * suffix "Reply", as in LogonReq and LogonReqReply.
 */
package app.trade.protocol.code;

public enum ProtocolMessageType {
    API_REQ("APIReq"),
    API_REQ_REPLY("APIReqReply"),
    DF_REQ("DFReq"),
    DF_REQ_REPLY("DFReqReply"),
    LOGON_REQ("LogonReq"),
    LOGON_REQ_REPLY("LogonReqReply"),
    LOGOFF_REQ("LogoffReq"),
    LOGOFF_REQ_REPLY("LogoffReqReply"),
    HEARTBEAT("HeartBeat"),
    HEARTBEAT_REPLY("HeartBeatReply");

    private final String code;

    ProtocolMessageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is exact and case-sensitive, so "logonreq" returns null. An unknown message type
     * therefore comes back as null.
     */
    public static ProtocolMessageType fromCode(String code) {
        for (ProtocolMessageType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}

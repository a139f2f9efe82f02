/*
 * Names the protocol message kinds, where each request kind is paired with a reply kind and each
 * constant carries a label string. fromLabel scans the values linearly and matches
 * case-sensitively. It returns null when no label matches, including for a null argument.
 */
package app.protocol.types;

public enum MessageType {
    SESSION_VERIFY_REQ("SessionVerifyReq"),
    SESSION_VERIFY_REPLY("SessionVerifyReply"),
    API_REQ("APIReq"),
    API_REQ_REPLY("APIReqReply"),
    DF_REQ("DFReq"),
    DF_REQ_REPLY("DFReqReply"),
    HEARTBEAT("HeartBeat"),
    HEARTBEAT_REPLY("HeartBeatReply");

    private final String label;

    MessageType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static MessageType fromLabel(String label) {
        for (MessageType type : MessageType.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }

}

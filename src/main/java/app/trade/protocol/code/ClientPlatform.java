/*
 * Holds the outgoing code for each client platform: "1", "2" or "5". There is no reverse lookup.
 */
package app.trade.protocol.code;

/**
 * 客户端平台
 */
public enum ClientPlatform {
    WINDOWS_DOWNLOAD_APPLICATION("1"),
    IPHONE("2"),
    ANDROID("5");

    private final String code;

    ClientPlatform(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

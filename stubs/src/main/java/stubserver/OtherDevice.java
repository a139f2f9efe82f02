/*
 * Stands in for a second device of the same user (stand-in, not the real client): it opens its own
 * trade link to the stand-in server and logs the user on with the classic password logon
 * (protocol.md §4.2), so that the server kicks the first device off (§4.14). StubServer.logOnElsewhere
 * starts it.
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.crypto.BlowfishCipher;
import app.crypto.HashUtil;
import app.trade.codes.MessageType;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ProtocolMessageType;
import app.trade.protocol.code.RequestType;

final class OtherDevice {
    private OtherDevice() {
    }

    /** Logs logonId on through its own link; throws when the server does not take the logon. */
    static void logOn(int port, Tls tls, String logonId, String secret) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tls.trustStore)) {
            trust.load(in, Tls.TRUST_STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        try (Socket socket = context.getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.setSoTimeout(10_000);
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 16);
            OutputStream out = socket.getOutputStream();

            Wire.Req session = ask(in, out, ProtocolMessageType.LOGON_REQ, "", 1, null);
            String token = session.session();
            Wire.Req logon = ask(in, out, ProtocolMessageType.API_REQ, token, 2,
                    "<" + RequestType.USERLOGON.getCode() + " " + TradeField.LOGON_CODE.getCode() + "=\"" + Wire.escape(logonId) + "\"/>");
            byte[] key = HashUtil.sha1(secret.getBytes(StandardCharsets.UTF_8));
            byte[] rnd = BlowfishCipher.decrypt(HashUtil.fromHex(logon.get(TradeField.ERND)), key);
            byte[] sess = BlowfishCipher.decrypt(HashUtil.fromHex(logon.get(TradeField.ESESS)), key);
            String e2 = HashUtil.toHex(BlowfishCipher.encrypt(rnd, HashUtil.sha1(sess))).toLowerCase(Locale.ROOT);
            Wire.Req verified = ask(in, out, ProtocolMessageType.API_REQ, token, 3,
                    "<" + RequestType.USERLOGONVERIFY.getCode() + " " + TradeField.E2RND.getCode() + "=\"" + e2 + "\"/>");
            if (!verified.body.equals(MessageType.ANSWER.getCode())) {
                throw new IOException("second logon of " + logonId + " refused: " + verified);
            }
        }
    }

    /** Sends one request and reads frames until its reply (pushes in between are skipped). */
    private static Wire.Req ask(PushbackInputStream in, OutputStream out, ProtocolMessageType type, String session,
            int ref, String body) throws IOException {
        String xml = "<" + MessageType.TASK.getCode() + "><" + MessageType.MESSAGE.getCode()
                + " " + TradeField.TYPE.getCode() + "=\"" + type.getCode() + "\" " + TradeField.SESSION.getCode() + "=\"" + session
                + "\" " + TradeField.REFERENCE.getCode() + "=\"" + ref + "\" " + TradeField.PRODUCT.getCode() + "=\"1\""
                + (body == null ? "/>" : ">" + body + "</" + MessageType.MESSAGE.getCode() + ">")
                + "</" + MessageType.TASK.getCode() + ">";
        out.write(Wire.frame(xml));
        out.flush();
        while (true) {
            String text = Wire.read(in);
            if (text == null) {
                throw new IOException("link ended before the reply to " + ref);
            }
            Wire.Req reply = new Wire.Req(text);
            if (String.valueOf(ref).equals(reply.ref())) {
                return reply;
            }
        }
    }
}

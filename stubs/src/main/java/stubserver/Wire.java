/*
 * Stands in for the broker's trading server (stand-in, not the real server): the wire of both links
 * (protocol.md §2, §3): frames in and out, request parsing and the reply builder (double quotes only,
 * GB18030 on the way out).
 */
package stubserver;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.protocol.types.SymbolPushType;
import app.trade.codes.MessageType;
import app.trade.codes.TradeField;
import app.trade.protocol.tag.FieldTag;

/**
 * Wraps outgoing XML-like text as GB18030 bytes behind a 0x01 marker, two little-endian copies of
 * the body length around a zero flag byte, and one trailing zero byte. Reading goes the other way:
 * it skips bytes until a 0x01, rejects a header whose flag is nonzero or whose second length falls
 * outside 1 to 16 MiB, and resumes scanning after that marker; an accepted body is decoded as
 * UTF-8. Req uses regexes to split request text into the MESSAGE attributes, the first element
 * after it with its attributes, and any later ROW elements. Msg appends escaped attributes to a
 * builder and closes open elements in reverse order before the final TASKREPLY end tag.
 */
final class Wire {
    static final Charset GB18030 = Charset.forName("GB18030");
    private static final int MAX_LEN = 16 << 20;

    private Wire() {
    }

    /** Server → client frame: 0x01, LE32 length, flag 0, LE32 length, body, one trailer byte. */
    static byte[] frame(String xml) {
        byte[] body = xml.getBytes(GB18030);
        byte[] f = new byte[body.length + 11];
        f[0] = 1;
        le(f, 1, body.length);
        f[5] = 0;
        le(f, 6, body.length);
        System.arraycopy(body, 0, f, 10, body.length);
        f[f.length - 1] = 0;
        return f;
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    /**
     * Reads one request text; null at end of stream. The client's writers (RateFetcher, RequestTask)
     * send 0x01 frames with flag 0; other bytes (the trailer) are skipped.
     */
    static String read(PushbackInputStream in) throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b != 1) {
                continue;
            }
            byte[] h = new byte[9];
            if (!fill(in, h, 9)) {
                return null;
            }
            int len = le(h, 5);
            if (h[4] != 0 || len <= 0 || len > MAX_LEN) {
                in.unread(h, 0, 9);
                continue;
            }
            byte[] body = new byte[len];
            if (!fill(in, body, len)) {
                return null;
            }
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static boolean fill(PushbackInputStream in, byte[] b, int n) throws IOException {
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                return false;
            }
            got += r;
        }
        return true;
    }

    /** Name of an attribute key: a TradeField, FieldTag, SymbolPushType or plain text. */
    static String name(Object key) {
        if (key instanceof TradeField) {
            return ((TradeField) key).getCode();
        }
        if (key instanceof FieldTag) {
            return ((FieldTag) key).getCode();
        }
        if (key instanceof SymbolPushType) {
            return ((SymbolPushType) key).getValue();
        }
        return String.valueOf(key);
    }

    static String escape(String v) {
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String v) {
        if (v.indexOf('&') < 0) {
            return v;
        }
        return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /** One request: MESSAGE attributes, the body element with its attributes, and its ROWs. */
    static final class Req {
        private static final Pattern ATTR = Pattern.compile("([\\w.:-]+)\\s*=\\s*\"([^\"]*)\"");
        private static final Pattern TAG = Pattern.compile("<\\s*([\\w.:-]+)([^>]*?)/?>");

        final String text;
        final Map<String, String> head = new LinkedHashMap<>();
        String body = "";
        final Map<String, String> a = new LinkedHashMap<>();
        final List<Map<String, String>> rows = new ArrayList<>();

        Req(String text) {
            this.text = text;
            Matcher t = TAG.matcher(text);
            int stage = 0;
            while (t.find()) {
                String tag = t.group(1);
                if (stage == 0 && tag.equals(MessageType.MESSAGE.getCode())) {
                    attrs(t.group(2), head);
                    stage = 1;
                } else if (stage == 1) {
                    body = tag;
                    attrs(t.group(2), a);
                    stage = 2;
                } else if (stage == 2 && tag.equals(MessageType.ROW.getCode())) {
                    Map<String, String> row = new LinkedHashMap<>();
                    attrs(t.group(2), row);
                    rows.add(row);
                }
            }
        }

        private static void attrs(String s, Map<String, String> into) {
            Matcher m = ATTR.matcher(s);
            while (m.find()) {
                into.put(m.group(1), unescape(m.group(2)));
            }
        }

        String type() {
            return head.getOrDefault(name(TradeField.TYPE), "");
        }

        String session() {
            return head.getOrDefault(name(TradeField.SESSION), "");
        }

        String ref() {
            return head.get(name(TradeField.REFERENCE));
        }

        /** Body attribute, "" when absent. */
        String get(Object key) {
            String v = a.get(name(key));
            return v == null ? "" : v.trim();
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Builds one reply or push text: TASKREPLY / MESSAGE / body. */
    static final class Msg {
        private final StringBuilder sb = new StringBuilder(256);
        private final List<String> open = new ArrayList<>();

        /** Reply routed by Reference (or, for an empty ref, a push envelope of the given Type). */
        Msg(String type, String session, String ref) {
            sb.append('<').append(MessageType.TASKREPLY.getCode()).append('>');
            sb.append('<').append(MessageType.MESSAGE.getCode());
            attr(TradeField.TYPE, type);
            attr(TradeField.SESSION, session == null ? "" : session);
            if (ref != null && !ref.isEmpty()) {
                attr(TradeField.REFERENCE, ref);
                attr(TradeField.PRODUCT, "1");
            }
            sb.append('>');
            open.add(MessageType.MESSAGE.getCode());
        }

        private void attr(Object key, Object value) {
            if (value != null) {
                sb.append(' ').append(name(key)).append("=\"").append(escape(String.valueOf(value))).append('"');
            }
        }

        private void attrs(Object[] kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                attr(kv[i], kv[i + 1]);
            }
        }

        /** Opens an element; attributes as key, value pairs (null values are left out). */
        Msg open(MessageType tag, Object... kv) {
            sb.append('<').append(tag.getCode());
            attrs(kv);
            sb.append('>');
            open.add(tag.getCode());
            return this;
        }

        /** A self-closed element. */
        Msg add(MessageType tag, Object... kv) {
            sb.append('<').append(tag.getCode());
            attrs(kv);
            sb.append("/>");
            return this;
        }

        /** A self-closed element whose attributes come from a map. */
        Msg add(MessageType tag, Map<?, ?> attrs) {
            sb.append('<').append(tag.getCode());
            for (Map.Entry<?, ?> e : attrs.entrySet()) {
                attr(e.getKey(), e.getValue());
            }
            sb.append("/>");
            return this;
        }

        Msg close() {
            sb.append("</").append(open.remove(open.size() - 1)).append('>');
            return this;
        }

        String text() {
            while (!open.isEmpty()) {
                close();
            }
            sb.append("</").append(MessageType.TASKREPLY.getCode()).append('>');
            return sb.toString();
        }
    }
}

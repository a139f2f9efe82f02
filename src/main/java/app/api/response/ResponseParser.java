/*
 * Decodes one server response and hands it to a matching XML handler. decodeResponse can first run
 * an LZO1X decompression into a buffer of origLen bytes. It then decodes the bytes as GB18030,
 * logs the text and passes it to dispatch. dispatch reads the Type, API and Reference attributes
 * with plain string scans and turns them into a short code: from the static pushCodes table when
 * Type maps to DF_REQ_REPLY, otherwise through RequestIdMap. It then builds one handler for that
 * code and calls parse and then reset. The singleton keeps no per-message state, and pushCodes is
 * filled once during class initialisation and only read afterwards.
 */
package app.api.response;

import app.message.XmlResponseHandler;
import app.market.feed.xml.PasswordChangeResponseHandler;
import app.market.feed.xml.ServiceStatusHandler;
import app.market.feed.xml.TradeResultHandler;
import app.market.feed.xml.ResultCodeHandler;
import app.market.feed.xml.SymbolPositionHandler;
import app.market.feed.xml.EncryptionTokenHandler;
import app.market.feed.xml.ResultCheckHandler;
import app.market.feed.xml.LogonInfoHandler;
import app.market.feed.xml.OrderNoListParser;
import app.market.feed.xml.AckParser;
import app.market.feed.xml.ReturnOrderParser;
import app.market.feed.xml.ConfirmReturnParser;
import app.market.feed.xml.ErrorInfoParser;
import app.market.feed.xml.DerivativeSymbolHandler;
import app.market.feed.xml.ContractDetailHandler;
import app.market.feed.xml.ResultHandler;
import app.market.feed.xml.SecondaryLogonHandler;
import app.market.feed.xml.SuccessCheckHandler;
import app.market.feed.xml.RegistrationHandler;
import app.market.feed.xml.ResultCodeParser;
import app.market.feed.xml.TokenHandler;
import app.market.feed.xml.PositionHandler;
import app.market.feed.xml.OneTimeKeyHandler;
import app.market.feed.xml.OrderListHandler;
import app.market.feed.xml.OrderListHandler2;
import app.market.feed.xml.ChallengeHandler;
import app.market.feed.xml.MarginAccountHandler;
import app.market.feed.xml.SessionHandler;
import app.market.feed.xml.OrderDetailHandler;
import app.market.feed.xml.FillListHandler;
import app.market.feed.xml.ContractSizeHandler;
import app.market.feed.xml.OrderNoListHandler;
import app.market.feed.xml.SymbolListHandler;
import app.market.feed.xml.OrderHandler;
import app.market.feed.xml.SymbolsHandler;
import app.market.feed.xml.OrderNumberHandler;
import app.market.feed.xml.MaintainMarginHandler;
import app.market.feed.xml.ClientMarginHandler;
import app.market.feed.xml.AttributeMapHandler;
import app.market.feed.xml.LogonHandler;
import app.market.feed.xml.VerifyResultHandler;
import app.market.feed.xml.ActionHandler;
import app.market.feed.xml.ResultParser;
import app.market.feed.xml.AmendSeqParser;
import app.market.feed.xml.AmendOrderParser;
import app.market.feed.xml.ConfirmOrderParser;
import app.market.feed.xml.TrackingSymbolHandler;
import app.market.feed.xml.IdleParser;
import app.market.feed.xml.AccountBalanceHandler;
import app.market.feed.xml.VoucherListHandler;
import app.market.feed.xml.AccountListHandler;
import app.market.feed.xml.AccountInfoHandler;
import app.market.feed.xml.CurrencyListHandler;
import app.portfolio.xmlparse.OrderParser;
import app.portfolio.xmlparse.PortfolioParser;
import app.portfolio.xmlparse.MarginInfoParser;
import app.portfolio.xmlparse.TradeDateHandler;
import app.portfolio.xmlparse.CurrencyRateHandler;
import app.portfolio.xmlparse.TradeListParser;
import app.portfolio.xmlparse.HoldingsHandler;
import app.portfolio.xmlparse.SystemStatusHandler;
import app.portfolio.xmlparse.MessageParser;
import app.trade.protocol.code.RequestType;
import app.trade.protocol.code.ProtocolMessageType;
import app.crypto.FileLogger;
import app.util.ClassInfoFormatter;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.InputSource;

/**
 * 响应数据解析器
 */
public class ResponseParser {
    /**
     * Maps each push RequestType to the short code that the switch in dispatch uses to pick a
     * parser. All of these values (2301–2312) have matching cases there, which select the
     * portfolio parsers.
     */
    private static final HashMap<RequestType, Short> pushCodes = new HashMap();
    /**
     * Eager singleton. The constructor is private, so getInstance is the only way to reach it.
     */
    private static final ResponseParser INSTANCE = new ResponseParser();

    static {
        // Any entry added here also needs a case in dispatch. Otherwise messages of that type get
        // a code, fall to the default branch and are never parsed.
        pushCodes.put(RequestType.CLIENT_ORDER_PUSH, (short) 2301);
        pushCodes.put(RequestType.FOREX_RATE_PUSH, (short) 2305);
        pushCodes.put(RequestType.CLIENT_ONLINE_PUSH, (short) 2312);
        pushCodes.put(RequestType.EXCHANGE_TRADEDATE_PUSH, (short) 2304);
        pushCodes.put(RequestType.CLIENT_MARGINVALUES_PUSH, (short) 2303);
        pushCodes.put(RequestType.SYSTEM_STATUS_PUSH, (short) 2310);
        pushCodes.put(RequestType.CLIENT_MARGINPOSITION_PUSH, (short) 2302);
        pushCodes.put(RequestType.CLIENT_STOCKHOLDING_PUSH, (short) 2309);
        pushCodes.put(RequestType.CLIENT_COVERCALL_PUSH, (short) 2308);
    }

    private ResponseParser() {
    }

    public static final ResponseParser getInstance() {
        return INSTANCE;
    }

    /**
     * origLen must be at least the decompressed size, because the output array is allocated to
     * exactly that many bytes. A smaller value makes the decoder index past the end, and the
     * message is dropped by the catch below. When isInflate is false, buffer is decoded as it
     * stands.
     */
    public void decodeResponse(byte[] buffer, boolean isInflate, int dataLen, int origLen) {
        // 如果需要解压，就解压后再解析xml
        byte[] outData;
        if (isInflate) { // LZO1X 解压
            byte[] input = buffer;
            // Null or empty input, or a negative origLen, returns at once, so nothing is logged or
            // dispatched.
            if (null == input || input.length == 0 || origLen < 0) {
                return;
            }
            try {
                byte[] output = new byte[origLen];
                int op = 0; // output ptr
                int ip; // input ptr
                // t holds the current instruction byte, and later a remaining length or literal
                // count, depending on the state.
                int t = input[0] & 0xff; // temporary
                int mPos = 0; // match ptr
                int offset;
                // largest / smallest back-reference distance seen, not used further
                int maxOffset = 0;
                int minOffset = 0;
                // 1: literal run, 2: first literal run, 3: match, 4: copy match, 5: match done, 6: match next
                int state;
                // A first byte above 17 encodes a literal run of t-17 bytes at the start of the
                // stream. For example, 25 gives 8 literals copied here and then state 2. A first
                // byte of 20 gives 3, which state 6 copies before reading the next instruction.
                if (t > 17) {
                    t -= 17;
                    ip = 1;
                    if (t >= 4) {
                        do {
                            output[op++] = input[ip++];
                        } while (--t > 0);
                        state = 2;
                    } else {
                        state = 6;
                    }
                } else {
                    ip = 0;
                    state = 1;
                }
                decode:
                while (true) {
                    switch (state) {
                        case 1:
                            // In state 1, a byte below 16 is a literal run of t+3 bytes. For
                            // example, t=2 copies 4 bytes here and 1 more below, 5 in all. A byte
                            // of 16 or more is a match instruction and is handled in state 3.
                            t = input[ip++] & 0xff;
                            if (t >= 16) {
                                state = 3;
                                break;
                            }
                            // Extended length: each extra zero byte adds 255, then the next byte
                            // adds its value plus 15. For example, bytes 00 0A give t=25, which
                            // copies 28 literals.
                            if (t == 0) {
                                while (input[ip] == 0) {
                                    t += 255;
                                    ip++;
                                }
                                t += (input[ip++] & 0xff) + 15;
                            }
                            // The first four bytes are always copied, since the smallest literal
                            // run here is t=1, which is 4 bytes.
                            output[op] = input[ip];
                            output[op + 1] = input[ip + 1];
                            output[op + 2] = input[ip + 2];
                            output[op + 3] = input[ip + 3];
                            op += 4;
                            ip += 4;
                            if (--t > 0) {
                                if (t >= 4) {
                                    do {
                                        output[op] = input[ip];
                                        output[op + 1] = input[ip + 1];
                                        output[op + 2] = input[ip + 2];
                                        output[op + 3] = input[ip + 3];
                                        op += 4;
                                        ip += 4;
                                        t -= 4;
                                    } while (t >= 4);
                                    while (t > 0) {
                                        output[op++] = input[ip++];
                                        t--;
                                    }
                                } else {
                                    do {
                                        output[op++] = input[ip++];
                                    } while (--t > 0);
                                }
                            }
                            // After a literal run the next instruction goes to state 2, where a
                            // byte below 16 means a short far match rather than another literal
                            // run.
                            state = 2;
                            break;
                        case 2:
                            t = input[ip++] & 0xff;
                            if (t >= 16) {
                                state = 3;
                                break;
                            }
                            // Three-byte match at distance 2049 + (t>>2) + (next<<2). For example,
                            // t=4 and next=1 gives 2049+1+4 = 2054 bytes back from op.
                            mPos = op - 2049 - (t >> 2) - ((input[ip++] & 0xff) << 2);
                            offset = mPos - op;
                            if (Math.abs(offset) > maxOffset) {
                                maxOffset = Math.abs(offset);
                            }
                            if (offset < minOffset) {
                                minOffset = offset;
                            }
                            output[op++] = output[mPos++];
                            output[op++] = output[mPos++];
                            output[op++] = output[mPos];
                            state = 5;
                            break;
                        case 3:
                            // Instruction 64–255: length (t>>5)+1 and distance 1 + ((t>>2)&7) +
                            // (next<<3). For example, t=96 with next 0 gives distance 1; t becomes
                            // 2, and state 4 copies 2+2 = 4 bytes, repeating the last output byte
                            // four times.
                            if (t >= 64) {
                                mPos = op - 1 - ((t >> 2) & 7) - ((input[ip++] & 0xff) << 3);
                                offset = mPos - op;
                                if (Math.abs(offset) > maxOffset) {
                                    maxOffset = Math.abs(offset);
                                }
                                if (offset < minOffset) {
                                    minOffset = offset;
                                }
                                // t is reduced by one so that state 4's two fixed copies plus its
                                // loop add up to the match length.
                                t = (t >> 5) - 1;
                                state = 4;
                                break;
                            }
                            // Instruction 32–63: length (t&31)+2. A zero length field is extended
                            // as in the literal case, with a base of 31. Distance is 1 plus a
                            // little-endian 16-bit value shifted right by 2. The two low bits of
                            // that value are read later in state 5.
                            if (t >= 32) {
                                t &= 31;
                                if (t == 0) {
                                    while (input[ip] == 0) {
                                        t += 255;
                                        ip++;
                                    }
                                    t += (input[ip++] & 0xff) + 31;
                                }
                                mPos = op - 1 - (((input[ip] & 0xff) + ((input[ip + 1] & 0xff) << 8)) >> 2);
                                offset = mPos - op;
                                if (Math.abs(offset) > maxOffset) {
                                    maxOffset = Math.abs(offset);
                                }
                                if (offset < minOffset) {
                                    minOffset = offset;
                                }
                                ip += 2;
                            } else if (t >= 16) {
                                // Instruction 16–31: bit 3 of t sets a 16384 base distance, and
                                // t&7 is the length, extended with a base of 7 when zero.
                                mPos = op - ((t & 8) << 11);
                                offset = mPos - op;
                                if (Math.abs(offset) > maxOffset) {
                                    maxOffset = Math.abs(offset);
                                }
                                if (offset < minOffset) {
                                    minOffset = offset;
                                }
                                t &= 7;
                                if (t == 0) {
                                    while (input[ip] == 0) {
                                        t += 255;
                                        ip++;
                                    }
                                    t += (input[ip++] & 0xff) + 7;
                                }
                                // The remaining distance comes from the little-endian 16-bit value
                                // shifted right by 2, the same way as in the 32–63 case.
                                mPos -= ((input[ip] & 0xff) + ((input[ip + 1] & 0xff) << 8)) >> 2;
                                offset = mPos - op;
                                if (Math.abs(offset) > maxOffset) {
                                    maxOffset = Math.abs(offset);
                                }
                                if (offset < minOffset) {
                                    minOffset = offset;
                                }
                                ip += 2;
                                // mPos equals op only when bit 3 was clear and the shifted 16-bit
                                // value was 0. That combination is the end-of-stream marker, the
                                // loop's only normal exit.
                                if (mPos == op) { // end of stream
                                    if (ip != input.length) {
                                        int inputLength = input.length;
                                    }
                                    // outData is trimmed to the bytes actually written, so unused
                                    // space left by a larger origLen is dropped.
                                    outData = new byte[op];
                                    System.arraycopy(output, 0, outData, 0, op);
                                    // 0x1F 还原为制表符
                                    for (int k = 0; k < outData.length; k++) {
                                        if (outData[k] == 31) {
                                            outData[k] = 9;
                                        }
                                    }
                                    break decode;
                                }
                                // Otherwise the total distance is 16384 + ((t&8)<<11) +
                                // (value>>2). For example, with bit 3 set and value>>2 = 10, it is
                                // 16384+16384+10 = 32778 bytes back.
                                mPos -= 16384;
                            } else {
                                // Reached with t below 16, which only happens after state 6's
                                // trailing literals or the first-byte case. It is a two-byte match
                                // at distance 1 + (t>>2) + (next<<2).
                                mPos = op - 1 - (t >> 2) - ((input[ip++] & 0xff) << 2);
                                offset = mPos - op;
                                if (Math.abs(offset) > maxOffset) {
                                    maxOffset = Math.abs(offset);
                                }
                                if (offset < minOffset) {
                                    minOffset = offset;
                                }
                                output[op++] = output[mPos++];
                                output[op++] = output[mPos];
                                state = 5;
                                break;
                            }
                            // Both branches copy t+2 bytes in total. The four-byte block path is
                            // taken only for t of at least 6 and a distance of at least 4. For
                            // example, t=6 copies 4 bytes, t drops to 4, one block of 4 follows, 8
                            // bytes in all.
                            if (t >= 6 && op - mPos >= 4) {
                                output[op] = output[mPos];
                                output[op + 1] = output[mPos + 1];
                                output[op + 2] = output[mPos + 2];
                                output[op + 3] = output[mPos + 3];
                                op += 4;
                                mPos += 4;
                                t -= 2;
                                do {
                                    output[op] = output[mPos];
                                    output[op + 1] = output[mPos + 1];
                                    output[op + 2] = output[mPos + 2];
                                    output[op + 3] = output[mPos + 3];
                                    op += 4;
                                    mPos += 4;
                                    t -= 4;
                                } while (t >= 4);
                                while (t > 0) {
                                    output[op++] = output[mPos++];
                                    t--;
                                }
                                state = 5;
                            } else {
                                state = 4;
                            }
                            break;
                        case 4:
                            // State 4 copies t+2 bytes one at a time. When the distance is shorter
                            // than the length, bytes written earlier in this copy are read again,
                            // so a short pattern repeats. The do-while copies at least once, which
                            // every path into this state allows.
                            output[op++] = output[mPos++];
                            output[op++] = output[mPos++];
                            do {
                                output[op++] = output[mPos++];
                            } while (--t > 0);
                            state = 5;
                            break;
                        case 5:
                            // Reads the two low bits of the byte two positions back. That is the
                            // instruction byte for short matches, or the first distance byte for
                            // long ones. The bits give 0–3 literals that follow the match; 0 means
                            // the next byte is a fresh instruction for state 1.
                            t = input[ip - 2] & 3;
                            state = t == 0 ? 1 : 6;
                            break;
                        case 6:
                            // Copies the 1–3 trailing literals, then reads the next instruction
                            // straight into state 3. A byte below 16 read here is therefore a
                            // two-byte match, never a literal run.
                            output[op++] = input[ip++];
                            if (t > 1) {
                                output[op++] = input[ip++];
                                if (t > 2) {
                                    output[op++] = input[ip++];
                                }
                            }
                            t = input[ip++] & 0xff;
                            state = 3;
                            break;
                    }
                }
            } catch (IndexOutOfBoundsException ioobe) {
                // 压缩数据不完整或长度不符，丢弃该报文
                ioobe.printStackTrace();
                // A back-reference pointing before the start of output gives a negative index and
                // also ends here. Either way nothing is logged or dispatched for this message.
                return;
            }
        } else {
            // Only decompressed data gets the 0x1F-to-tab replacement; uncompressed payloads keep
            // their bytes unchanged.
            outData = buffer;
        }

        try {
            // The full decoded text is logged before parsing. If the runtime lacks GB18030, the
            // stack trace is printed and the message is not dispatched.
            String gbkString = new String(outData, "GB18030");
            FileLogger.getInstance().log(gbkString);
            dispatch(gbkString);
        } catch (UnsupportedEncodingException uce) {
            uce.printStackTrace();
        }
    }

    private void dispatch(String xml) {
        // A symbol-details reply without any ROW is rewritten into the ANSWERS/ROW list form with
        // TotalItem="1". The second replace relies on the single element ending in
        // TotalItem="1"/>, which becomes a self-closed ROW followed by </ANSWERS>.
        if (xml.contains("EXCHANGE_SYMBOLDETAILS_LIST") && !xml.contains("ROW")) {
            xml = xml.replace("<ANSWER API=\"EXCHANGE_SYMBOLDETAILS_LIST\" Symbol", "<ANSWERS API=\"EXCHANGE_SYMBOLDETAILS_LIST\" TotalItem=\"1\"><ROW Symbol")
                    .replace("TotalItem=\"1\"/>", "/></ANSWERS>");
        }

        // The reader wraps the rewritten text and is consumed by whichever handler is created
        // below.
        InputSource input = new InputSource(new StringReader(xml));
        XmlResponseHandler handler = null;
        ClassInfoFormatter.debug("Response: ", xml);
        // The single-quoted form is tried first. An empty value such as Type='' returns "" rather
        // than null, so the double-quoted form is then not tried.
        String type = extractSingleQuoted(xml, "Type");
        if (null == type) type = extractDoubleQuoted(xml, "Type");
        // The constant is on the left of equals, so a null from fromCode yields false instead of
        // throwing, and the message takes the Reference path.
        boolean isPushedMsg = ProtocolMessageType.DF_REQ_REPLY.equals(ProtocolMessageType.fromCode(type));
        // -1 matches no case, so a message whose code can't be resolved is not parsed.
        short reference = -1;
        if (isPushedMsg) {
            String api = extractSingleQuoted(xml, "API");
            if (null == api) api = extractDoubleQuoted(xml, "API");
            RequestType requestType = RequestType.fromCode(api);
            // Null, UNKNOWN and types absent from pushCodes all leave reference at -1.
            if (null != requestType && !requestType.equals(RequestType.UNKNOWN) && pushCodes.containsKey(requestType)) {
                reference = pushCodes.get(requestType).shortValue();
            }
        } else {
            // 整型
            String refStr = extractSingleQuoted(xml, "Reference");
            if (null == refStr) refStr = extractDoubleQuoted(xml, "Reference");
            if (null != refStr && refStr.length() > 0) {
                // The value returned by releaseId becomes the switch key. Integer.valueOf throws
                // NumberFormatException on non-numeric text, and neither this method nor
                // decodeResponse catches it.
                reference = RequestIdMap.getInstance().releaseId(Integer.valueOf(refStr));
            }
        }

        // 根据请求编号选择解析器
        switch (reference) {
            // Some handlers serve several codes: SessionHandler for 2001 and 2032,
            // ClientMarginHandler for 2008 and 2107, ActionHandler for 2029 and 2221.
            case 2001:
            case 2032:
                handler = new SessionHandler(input);
                break;
            case 2002:
                handler = new EncryptionTokenHandler(input);
                break;
            case 2003:
                handler = new LogonInfoHandler(input);
                break;
            case 2004:
                handler = new ServiceStatusHandler(input);
                break;
            case 2006:
                handler = new ErrorInfoParser(input);
                break;
            case 2008:
                handler = new ClientMarginHandler(input);
                break;
            case 2009:
                handler = new AttributeMapHandler(input);
                break;
            case 2014:
                handler = new ContractDetailHandler(input);
                break;
            case 2016:
                // 2016 passes true to DerivativeSymbolHandler, while 2033 and 2034 pass false.
                handler = new DerivativeSymbolHandler(input, true);
                break;
            case 2017:
                handler = new PasswordChangeResponseHandler(input);
                break;
            case 2018:
                handler = new TradeResultHandler(input);
                break;
            case 2019:
                handler = new OneTimeKeyHandler(input);
                break;
            case 2020:
                handler = new SuccessCheckHandler(input);
                break;
            case 2021:
                handler = new RegistrationHandler(input);
                break;
            case 2022:
                handler = new ResultCodeHandler(input);
                break;
            case 2023:
                handler = new ChallengeHandler(input);
                break;
            case 2024:
                handler = new SecondaryLogonHandler(input);
                break;
            case 2025:
                handler = new LogonHandler(input);
                break;
            case 2026:
                handler = new ResultHandler(input);
                break;
            case 2027:
                handler = new TokenHandler(input);
                break;
            case 2028:
                handler = new VerifyResultHandler(input);
                break;
            case 2029:
                handler = new ActionHandler(input);
                break;
            case 2030:
                handler = new AccountListHandler(input);
                break;
            case 2031:
                handler = new ResultParser(input);
                break;
            case 2033:
                handler = new DerivativeSymbolHandler(input, false);
                break;
            case 2034:
                handler = new DerivativeSymbolHandler(input, false);
                break;
            case 2101:
                handler = new ReturnOrderParser(input);
                break;
            case 2102:
                handler = new AmendSeqParser(input);
                break;
            case 2103:
                handler = new AmendOrderParser(input);
                break;
            case 2104:
                handler = new ConfirmReturnParser(input);
                break;
            case 2105:
                handler = new ConfirmOrderParser(input);
                break;
            case 2106:
                handler = new TrackingSymbolHandler(input);
                break;
            case 2107:
                handler = new ClientMarginHandler(input);
                break;
            case 2201:
                handler = new OrderDetailHandler(input);
                break;
            case 2202:
                handler = new OrderHandler(input);
                break;
            case 2203:
                handler = new MarginAccountHandler(input);
                break;
            case 2204:
                handler = new AccountInfoHandler(input);
                break;
            case 2206:
                handler = new CurrencyListHandler(input);
                break;
            case 2207:
                handler = new OrderNoListHandler(input);
                break;
            case 2208:
                handler = new OrderNumberHandler(input);
                break;
            case 2209:
                handler = new OrderNoListParser(input);
                break;
            case 2210:
                handler = new AccountBalanceHandler(input);
                break;
            case 2211:
                handler = new VoucherListHandler(input);
                break;
            case 2212:
                handler = new OrderListHandler(input);
                break;
            case 2213:
                handler = new SymbolPositionHandler(input);
                break;
            case 2214:
                handler = new ResultCheckHandler(input);
                break;
            case 2215:
                handler = new PositionHandler(input);
                break;
            case 2217:
                handler = new FillListHandler(input);
                break;
            case 2218:
                handler = new OrderListHandler2(input);
                break;
            case 2220:
                handler = new ContractSizeHandler(input);
                break;
            case 2221:
                handler = new ActionHandler(input);
                break;
            case 2222:
                handler = new IdleParser(input);
                break;
            case 2223:
                handler = new AckParser(input);
                break;
            // Codes 2301–2312 are the values from pushCodes, so pushed messages always land in one
            // of these cases.
            case 2301:
                handler = new OrderParser(input);
                break;
            case 2302:
                handler = new PortfolioParser(input);
                break;
            case 2303:
                handler = new MarginInfoParser(input);
                break;
            case 2304:
                handler = new TradeDateHandler(input);
                break;
            case 2305:
                handler = new CurrencyRateHandler(input);
                break;
            case 2308:
                handler = new TradeListParser(input);
                break;
            case 2309:
                handler = new HoldingsHandler(input);
                break;
            case 2310:
                handler = new SystemStatusHandler(input);
                break;
            case 2312:
                handler = new MessageParser(input);
                break;
            case 2400:
                handler = new SymbolListHandler(input);
                break;
            case 2500:
                handler = new SymbolsHandler(input);
                break;
            // Covers -1 and any code without a case; such messages are already logged but
            // otherwise ignored.
            default:
                break;
        }
        // A new handler is built for every message; parse runs before reset, and both run only
        // when a case matched.
        if (null != handler) {
            handler.parse();
            handler.reset();
        }
    }

    /**
     * Type='hello world'
     *
     * @return hello world
     */
    private String extractSingleQuoted(String xml, String key) {
        // Returns the text between key=' and the next single quote. The search finds the first
        // occurrence anywhere in the string, not only in the root element. A longer attribute name
        // ending in the key also matches; for example, key Type matches OrderType='…'. If the
        // closing quote is missing, everything to the end of the string is returned. Returns null
        // only when the prefix is absent.
        int length = xml.length();
        // Type='
        StringBuffer buffer = new StringBuffer();
        buffer.append(key);
        buffer.append("='");
        String prefix = buffer.toString();
        buffer.setLength(0);
        // For <ANSWER Type='5' …> and key Type, the scan starts just after Type=' and stops at the
        // next quote, giving "5".
        int pos = xml.indexOf(prefix);
        if (pos >= 0) {
            for (int i = pos + prefix.length(); i < length; i++) {
                if ('\'' == xml.charAt(i)) { // finish
                    break;
                }
                buffer.append(xml.charAt(i));
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Type="hello world"
     *
     * @return hello world
     */
    private String extractDoubleQuoted(String xml, String key) {
        // Same scan with double quotes. dispatch calls it only after the single-quoted form
        // returned null.
        int length = xml.length();
        // Type="
        StringBuffer buffer = new StringBuffer();
        buffer.append(key);
        buffer.append("=\"");
        String prefix = buffer.toString();
        buffer.setLength(0);
        int pos = xml.indexOf(prefix);
        if (pos >= 0) {
            for (int i = pos + prefix.length(); i < length; i++) {
                if ('"' == xml.charAt(i)) { // finish
                    break;
                }
                buffer.append(xml.charAt(i));
            }
            return buffer.toString();
        }
        return null;
    }
}

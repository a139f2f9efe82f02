/*
 * Turns a raw reply buffer into a parsed message. decompress optionally runs an LZO-style decoder
 * over the bytes, decodes the result as GB18030 text and hands it to parseResponse. parseResponse
 * finds the Type attribute by plain string search, then resolves a numeric code either from the
 * API attribute through CODES or from the Reference attribute through RequestIdAllocator. That
 * code picks one XmlResponseHandler, which parses the same text and is then told parsing finished.
 */
package app.cache;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import app.feed.event.LastPriceHandler;
import app.feed.event.ResultHandler;
import app.feed.update.ActionQuoteHandler;
import app.feed.update.BidAskHandler;
import app.feed.update.BidAskSnapshotHandler;
import app.feed.update.StateMapHandler;
import app.feed.update.SummaryHandler;
import app.protocol.types.MessageType;
import app.protocol.types.SymbolPushType;
import app.request.XmlResponseHandler;
import app.util.ClassInfoFormatter;
import org.xml.sax.InputSource;

/**
 * <p>
 * 解析返回的字节数组
 * </p>
 */
public class ResponseParser {
	/**
	 * Maps each push API type to the code that the switch in parseResponse uses to pick a handler;
	 * types missing here resolve to -1 and are dropped.
	 */
	private static final HashMap<SymbolPushType, Short> CODES = new HashMap<>();
	private static final ResponseParser INSTANCE;
	static{
		CODES.put(SymbolPushType.SYMBOL_EXCHANGESTATUS, (short)12);//公开MarketState
		CODES.put(SymbolPushType.SYMBOL_PRICEDEPTH, (short)13);//公开BidAsk
		CODES.put(SymbolPushType.SYMBOL_PRICEINFO_BIDASK, (short)14);//公开BidAskSnapshot
		CODES.put(SymbolPushType.SYMBOL_PRICEINFO_PRICE, (short)11);//公开Summary
		CODES.put(SymbolPushType.CLIENT_SYMBOL_QUERYPRICE, (short)15);//公开LastPrice
		CODES.put(SymbolPushType.SYMBOL_PROFITLOSS_BIDASK, (short)16);//公开ActionQuote
		INSTANCE = new ResponseParser();
	}
	

	
	private ResponseParser(){
		
	}
	
	public static final ResponseParser getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Returns the text after the first key=' up to the next single quote, or to the end of the
	 * string if none follows. Returns null when the key is absent and an empty string for key=''.
	 * Example: for <R Type='X1'/> and key Type the result is X1.
	 */
	private String extractSingleQuotedValue(String str, String key){
		int max = str.length();
		StringBuffer buf = new StringBuffer();
		buf.append(key);
		buf.append("=\'");
		String target = buf.toString();
		buf.setLength(0);
		int pos = str.indexOf(target);
		
		if(pos >= 0){
			for(int i = pos + target.length(); i < max && '\'' != str.charAt(i); i++){
				buf.append(str.charAt(i));
			}
			return buf.toString();
		}
		
		return null;
	}
	
	/**
	 * Same search for key="..."; callers try single quotes first and use this only on null.
	 */
	private String extractDoubleQuotedValue(String str, String key){
		int max = str.length();
		StringBuffer buf = new StringBuffer();
		buf.append(key);
		buf.append("=\"");
		String target = buf.toString();
		buf.setLength(0);
		int pos = str.indexOf(target);
		
		if(pos >= 0){
			for(int i = pos + target.length(); i < max && '\"' != str.charAt(i); i++){
				buf.append(str.charAt(i));
			}
			return buf.toString();
		}
		
		return null;
	}
    // This is the read function for marching through the
    // compressed bytes.
	/**
	 * <p>实现的是Minimal LZO Compression (decompression only).
	 * <br> </p>
	 * @param compressed 收到的字节
	 * @param ret 是否需要解压
	 * @param runoffset 未使用
	 * @param runlen 解压缓冲区的长度
	 */
	    public void decompress(byte[]compressed,boolean ret,int runoffset,int runlen) {
	    	// When ret is false the bytes skip decompression and go straight to text decoding.
	    	if(ret) {
	    		try {
	    		// The output buffer is sized by the caller's runlen; a stream that expands past it
	    		// throws IndexOutOfBoundsException, caught below.
	    		byte []newbyte = new byte[runlen];
	    		int state;
	    		int t = compressed[0] &0xff;
	    		int ip;
	    	    int op = 0;
	    		// A first byte above 17 encodes an initial literal run of t-17 bytes. Example: 20
	    		// gives 3, which state 6 copies; 25 gives 8, copied here before state 2.
	    		if(t>17){
	    			ip = 1;
	    			t = t - 17;
	    			if(t<4){
	    				state = 6;
	    			}else{
	    				do {
	    					newbyte[op++] = compressed[ip++];
	    				} while (--t > 0);
	    				state = 2;
	    			}
	    		}else{
	    			ip = 0;
	    			state = 1;
	    		}
	    		int m_pos = 0;
	    		// 匹配距离的最大绝对值和最小值
	    		int maxDist = 0;
	    		int minDist = 0;
	    		int dist;
	    		loop:while(true) {
	    		switch(state){
	    		case 1: 
		    		// An instruction below 16 here is a literal run of t+3 bytes: four are copied,
		    		// then t-1 more.
		    		t = compressed[ip++] &0xff;
		    		if (t>=16)
		    			{state=3;break;}
	    			/* a literal run */
	    			if (t == 0) {
	    			    // A zero length means an extended count: each further zero byte adds 255,
	    			    // then the next byte plus 15. Example: bytes 0 then 5 give 255+15+5=275,
	    			    // so 278 literals are copied.
	    			    while (compressed[ip] == 0) {
	    				t += 255;
	    				ip++;
	    			    }
	    			    t += 15 + (compressed[ip++] &0xff);
	    			}
	    			/* copy literal run */
	    			newbyte[op++] = compressed[ip++];
	    			newbyte[op++] = compressed[ip++];
	    			newbyte[op++] = compressed[ip++];
	    			newbyte[op++] = compressed[ip++];
	    			if (--t > 0) {
	    				if (t >= 4) {
	    				    do {
		    					newbyte[op++] = compressed[ip++];
			    				newbyte[op++] = compressed[ip++];
			    				newbyte[op++] = compressed[ip++];
			    				newbyte[op++] = compressed[ip++];
	    					t -= 4;
	    				    } while (t >= 4);
		    				if (t > 0) {
			    				do {
			    					newbyte[op++] = compressed[ip++];
				    				t-=1;
			    				} while (t > 0);
		    				}
	    				}else{
	    					do {
		    					newbyte[op++] = compressed[ip++];
		    					t-=1;
			    			} while (t > 0);
	    				}
	    			}
	    			state = 2;
	    			break;
	    		case 2: //First literal run
		        	t = compressed[ip++] & 0xff;
	    			if (t >= 16){
	    				state=3;
	    				break;
	    			}
	    			// Directly after a literal run, an instruction below 16 is a 3-byte match at
	    			// distance 2049 + (t>>2) + (next byte << 2).
	    			m_pos = op - 2049 - (t >> 2) - ((compressed[ip++] & 0xff) << 2);
	    			dist = m_pos - op;
	    			if(Math.abs(dist)>maxDist) maxDist = Math.abs(dist);
	    			if(dist<minDist) minDist = dist;
	    			newbyte[op++] = newbyte[m_pos++];
	    			newbyte[op++] = newbyte[m_pos++];
	    			newbyte[op++] = newbyte[m_pos];
	    			state = 5;
	    			break;
	    		case 3: //Match
	    			// From 64 up: distance 1 + ((t>>2)&7) + (next<<3), length (t>>5)+1. Example:
	    			// t=68 with next byte 2 gives distance 18 and t=1, so state 4 copies 2+1=3
	    			// bytes.
	    			if (t >= 64) {
	    				m_pos = op - 1 - ((t >> 2) & 7) - ((compressed[ip++] & 0xff) << 3);
	    				dist = m_pos - op;
	    				if(Math.abs(dist)>maxDist) maxDist = Math.abs(dist);
	    				if(dist<minDist) minDist = dist;
	    				t = (t >> 5) - 1;
	    				state = 4;
	    				break;
	    			}
	    			// From 32 to 63: the length comes from the low five bits, extended like
	    			// literals with base 31. The distance is 1 plus the next two bytes read
	    			// little-endian and shifted right by two.
	    			if (t >= 32){
	    				t = t & 31;
	    				if (t == 0) {
	    				    while (compressed[ip] == 0) {
	    					t += 255;
	    					ip++;
	    				    }
	    				    t += 31 + (compressed[ip++] &0xff);
	    				}
	    				m_pos = op - 1 - (((compressed[ip] &0xff) + ((compressed[ip + 1] &0xff) << 8)) >> 2);
	    				dist = m_pos - op;
	    				if(Math.abs(dist)>maxDist) maxDist = Math.abs(dist);
	    				if(dist<minDist) minDist = dist;
	    				ip += 2;
	    			}else if (t < 16) {
	    				// Below 16 after trailing literals: a 2-byte match at distance 1 + (t>>2)
	    				// + (next<<2).
	    				m_pos = op - 1 - (t >> 2) - ((compressed[ip++] & 0xff) << 2);
	    				dist = m_pos - op;
	    				if(Math.abs(dist)>maxDist) maxDist = Math.abs(dist);
	    				if(dist<minDist) minDist = dist;
	    				newbyte[op++] = newbyte[m_pos++];
	    				newbyte[op++] = newbyte[m_pos];
	    				state = 5;
	    				break;
	    			}else{
	    				// From 16 to 31: bit 3 of t adds 16384 to the distance, and the low three
	    				// bits give the length, with base 7 when extended. Two little-endian bytes
	    				// add the rest of the distance.
	    				m_pos = op - ((t & 8) << 11);
	    				dist = m_pos - op;
	    				if(Math.abs(dist)>maxDist) maxDist = Math.abs(dist);
	    				if(dist<minDist) minDist = dist;
	    				t = t&7;
	    				if (t == 0) {
	    				    while (compressed[ip] == 0) {
	    					t += 255;
	    					ip++;
	    				    }
	    				    t += 7 + (compressed[ip++] &0xff);
	    				}
	    				m_pos -= ((compressed[ip] & 0xff) + ((compressed[ip + 1] & 0xff) << 8)) >> 2;
	    				dist = m_pos - op;
	    				if(Math.abs(dist)>maxDist) maxDist = Math.abs(dist);
	    				if(dist<minDist) minDist = dist;
	    				ip += 2;
	    				// A resulting distance of zero marks end of stream: the output is trimmed
	    				// to op bytes and the loop exits.
	    				if(m_pos==op){
	    					//	Cleanup Run
	    					int err = -4;
	    					if(ip==compressed.length) {
	    						err = 0;
	    					}else if(ip<compressed.length){
	    						err = -8;//没有合并
	    					}
	    					if(err!=0) {
	    						String msg;
	    						switch (err){
	    						case -8: msg = "LZO_E_INPUT_NOT_CONSUMED";break;
	    						case -7: msg = "LZO_E_EOF_NOT_FOUND";break;
	    						case -6: msg = "LZO_E_LOOKBEHIND_OVERRUN";break;
	    						case -5: msg = "LZO_E_OUTPUT_OVERRUN";break;
	    						case -4: msg = "LZO_E_INPUT_OVERRUN";break;
	    						case -3: msg = "LZO_E_NOT_COMPRESSIBLE";break;
	    						case -2: msg = "LZO_E_OUT_OF_MEMORY";break;
	    						case -1: msg = "LZO_E_ERROR";break;
	    						default: msg = "UNKNOWN ERROR CODE";break;
	    						}
	    						ClassInfoFormatter.newBuilder("Decompress Error: ").append(msg).toString();
	    					}
	    					byte[] result = new byte[op];
	    					System.arraycopy(newbyte, 0, result, 0, op);
	    					newbyte = result;
	    					break loop;
	    				}
	    				m_pos -= 0x4000;
	    			}
	    			// Matches of at least 8 bytes whose source is at least 4 bytes back are copied
	    			// four at a time. Shorter or closer ones go byte by byte through state 4,
	    			// because an overlapping source must read bytes just written.
	    			if(t>=6 && (op - m_pos) >=4){
	    				newbyte[op++] = newbyte[m_pos++];
	    				newbyte[op++] = newbyte[m_pos++];
	    				newbyte[op++] = newbyte[m_pos++];
	    				newbyte[op++] = newbyte[m_pos++];
	    				t = t-2;
	    				do {
	    					newbyte[op++] = newbyte[m_pos++];
	    					newbyte[op++] = newbyte[m_pos++];
	    					newbyte[op++] = newbyte[m_pos++];
	    					newbyte[op++] = newbyte[m_pos++];
	    					t -= 4;
	    				} while (t >= 4);
	    				if (t > 0) {
	    				    do {
	    					newbyte[op++] = newbyte[m_pos++];
	    					t -= 1;
	    				    } while (t > 0);
	    				}
	    				state = 5;
	    			}else{
	    				state = 4;
	    			}
	    			break;
	    		case 4: //Copy match
	    			newbyte[op++] = newbyte[m_pos++];
	    			newbyte[op++] = newbyte[m_pos++];
	    			do {
	    				newbyte[op++] = newbyte[m_pos++];
	    				t -= 1;
	    			} while (t > 0);
	    			state = 5;
	    			break;
	    		case 5: //Match done
	    			// The low two bits of the last distance byte give 0 to 3 literals that follow
	    			// the match. Zero returns to state 1 for a fresh instruction.
	    			t = compressed[ip-2] & 3;
	    			if (t == 0){
	    				state = 1;
	    				break;
	    			}
	    			state = 6;
	    			break;
	    		case 6: //Copy 1-3 literals, then the next match
	    			// Those literals are always followed by a match instruction, so control goes
	    			// straight to state 3.
	    			newbyte[op++] = compressed[ip++];
	    			if (t > 1) {
	    				newbyte[op++] = compressed[ip++];
	    				if (t > 2) {
	    					newbyte[op++] = compressed[ip++];
	    				}
	    			}
	    			t = compressed[ip++] & 0xff;
	    			state = 3;
	    			break;
	    		}
	    		}
	    		compressed = newbyte;
	    		} catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
	    			ClassInfoFormatter.log("Decompress Error: ", "LZO_E_ERROR");
	    			return;
	    		}
	    	}
	    	String resultText ;		
	    	try {
				resultText = new String(compressed, "GB18030");
				parseResponse(resultText);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    	}	
    private void parseResponse(final String text){
    	InputSource inputSource = new InputSource(new StringReader(text));
    	ClassInfoFormatter.log("Response: ", text);
    	
    	String typeText = this.extractSingleQuotedValue(text, "Type");
    	if (typeText == null) {
			typeText = this.extractDoubleQuotedValue(text, "Type");
		}
		MessageType msgType = MessageType.fromLabel(typeText);
		
		// extract the encoded integer value of the
		// type of message:
		//这个也是初始化就有的MAP对应相应的code出现在上面的本类的static{}里面
		short typeCode = -1;
		// Reply messages are routed by their API attribute through CODES; all others by the
		// request reference.
		if (MessageType.DF_REQ_REPLY.equals(msgType)
				|| MessageType.API_REQ_REPLY.equals(msgType)) {
			String typeParam = this.extractSingleQuotedValue(text, "API");
			if (typeParam == null) {
				typeParam = this.extractDoubleQuotedValue(text, "API");
			}//typeParam = API

			SymbolPushType apiType = SymbolPushType.fromValue(typeParam);//根据这个code去match相应的枚举类型
			if (apiType == null || apiType.equals(SymbolPushType.UNKNOWN)
					|| !CODES.containsKey(apiType)) {
				typeCode = -1;
			} else {	
				typeCode = CODES.get(apiType).shortValue();
			}
		} else {
			// get the reference
			String typeParam = this
					.extractSingleQuotedValue(text, "Reference");
			if (typeParam == null) {
				typeParam = this
						.extractDoubleQuotedValue(text, "Reference");
			}
			if (typeParam != null && typeParam.length() > 0) {
				// The reference must be a decimal integer; anything else throws
				// NumberFormatException out of this method. The id is released, and releaseId's
				// return value becomes the code.
				int intParam = Integer.valueOf(typeParam);
				typeCode = RequestIdAllocator.getInstance().releaseId(
						intParam);
			}else{
				typeCode = -1;
			}
		}
    	//先根据type，最后根据reference
		
		// using a switch statement, we create
		// the correct XmlResponseHandler type and
		// pass in the reference to the input source:
		//解析每个类型的内容
		XmlResponseHandler handler = null;
		// Codes 11 to 16 match CODES and 1 builds a ResultHandler. Code 2, -1 and any other code
		// leave handler null, so the message is only logged.
		switch(typeCode){
		case 11:
			handler = new SummaryHandler(inputSource);//公开Summary【SYMBOL_PRICEINFO_PRICE】
			break;
		case 12:
			handler = new StateMapHandler(inputSource);
			break;
		case 13:
			handler = new BidAskHandler(inputSource);
			break;
		case 14:
			handler = new BidAskSnapshotHandler(inputSource);
			break;
		case 15:
			handler = new LastPriceHandler(inputSource);
			break;
		case 16:
			handler = new ActionQuoteHandler(inputSource);
			break;
		case 1:
			handler = new ResultHandler(inputSource);
			break;
		case 2:
		default:
		}	
		if(handler != null) {
		handler.parse();
		handler.onParseFinished();
		}
    }
}

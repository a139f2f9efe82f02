/*
 * Base for outgoing requests: builds the XML text of one request from a numeric code, an allocated
 * reference, and the fields and rows a subclass fills in, and returns it as bytes. Static tables
 * classify each code: codes in requestTypes are session-level messages written as a single
 * self-closing MESSAGE element, codes in pushTypes become DF_REQ messages with one body element,
 * and all others are API requests whose body element name comes from messageTypes. toXml writes
 * the TASK wrapper, the MESSAGE attributes TYPE, SESSION, REFERENCE and PRODUCT, then the body
 * that the classification calls for.
 */
package app.message;

import app.api.response.RequestIdMap;
import app.market.cache.MarketState;
import app.trade.codes.MessageType;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ProtocolMessageType;
import app.trade.protocol.code.RequestType;
import app.util.ClassInfoFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class XmlRequest
{
  /**
   * Session-level codes mapped to the protocol type written into TYPE; 2001 and 2032 both map to
   * LOGON_REQ.
   */
  private final static HashMap<Short, ProtocolMessageType> requestTypes = new HashMap<Short, ProtocolMessageType>();
  /**
   * Body element names for API requests, looked up only when the code is absent from both
   * requestTypes and pushTypes.
   */
  private final static HashMap<Short, RequestType> messageTypes = new HashMap<Short, RequestType>();
  /**
   * Body element names for push codes; these messages carry DF_REQ as their TYPE.
   */
  private final static HashMap<Short, RequestType> pushTypes = new HashMap<Short, RequestType>();

  protected final short code;
  /**
   * Per-request id from RequestIdMap, written as REFERENCE.
   */
  protected final int reference;

  /**
   * Scratch buffer reused by toXml, which clears it on entry, so each instance builds one request
   * text at a time.
   */
  private StringBuffer buffer = new StringBuffer();

  /**
   * Child ROW elements for API requests, each map becoming the attributes of one ROW.
   */
  protected ArrayList<HashMap<TradeField, String>> rows = new ArrayList<HashMap<TradeField, String>>();
  /**
   * Attributes of the body element for API and push requests; session-level codes write none of
   * them.
   */
  protected HashMap<TradeField, String> fields = new HashMap<TradeField, String>();

  static
  {
    requestTypes.put((short) 2001, ProtocolMessageType.LOGON_REQ);
    requestTypes.put((short) 2004, ProtocolMessageType.HEARTBEAT);
    requestTypes.put((short) 2005, ProtocolMessageType.LOGOFF_REQ);
    requestTypes.put((short) 2032, ProtocolMessageType.LOGON_REQ);

    messageTypes.put((short) 2002, RequestType.USERLOGON);
    messageTypes.put((short) 2003, RequestType.USERLOGONVERIFY);
    messageTypes.put((short) 2006, RequestType.ERROR_CODE_LIST);
    messageTypes.put((short) 2204, RequestType.ACCOUNT_DETAILS_LIST);
    messageTypes.put((short) 2014, RequestType.EXCHANGE_SYMBOLCLASS_LIST);
    messageTypes.put((short) 2016, RequestType.EXCHANGE_SYMBOLS_BATCHLIST_MIN);
    messageTypes.put((short) 2033, RequestType.CLIENT_ORDERSYMBOLS_BATCHLIST_MIN);
    messageTypes.put((short) 2034, RequestType.EXCHANGE_SYMBOLDETAILS_LIST);
    messageTypes.put((short) 2206, RequestType.ACCOUNT_CURRENCY_LIST);
    messageTypes.put((short) 2218, RequestType.CLIENT_ORDER_LISTAMENDMENT);
    messageTypes.put((short) 2217, RequestType.CLIENT_ORDER_LISTEXECUTIONS);
    messageTypes.put((short) 2207, RequestType.CLIENT_ORDERS_LISTFILL);
    messageTypes.put((short) 2208, RequestType.CLIENT_ORDERS_LISTUNFILL);
    messageTypes.put((short) 2209, RequestType.CLIENT_TRIGGER_ORDERS_LIST);
    messageTypes.put((short) 2201, RequestType.SIMPLE_ORDER_DETAIL_LIST);
    messageTypes.put((short) 2009, RequestType.SYSTEM_SETTING_REQUESTQUERY);
    messageTypes.put((short) 2008, RequestType.SYSTEM_GENERAL_SETTINGS_LIST);
    messageTypes.put((short) 2203, RequestType.CLIENT_MARGINVALUES_LIST);
    messageTypes.put((short) 2202, RequestType.CLIENT_ORDER_LISTHISTORY);
    messageTypes.put((short) 2210, RequestType.CLIENT_CASHBALANCE_LIST);
    messageTypes.put((short) 2103, RequestType.CLIENT_ORDER_REQUESTCANCEL);
    messageTypes.put((short) 2102, RequestType.CLIENT_ORDER_REQUESTAMEND);
    messageTypes.put((short) 2101, RequestType.CLIENT_ORDER_REQUESTCREATE);
    messageTypes.put((short) 2104, RequestType.TRIGGER_ORDER_REQUESTCREATE);
    messageTypes.put((short) 2105, RequestType.TRIGGER_ORDER_REQUESTAMEND);
    messageTypes.put((short) 2106, RequestType.TRIGGER_ORDER_REQUESTCANCEL);
    messageTypes.put((short) 2211, RequestType.CLIENT_CASHVOUCHER_LIST);
    messageTypes.put((short) 2017, RequestType.CLIENT_PASSWORD_CHANGE);
    messageTypes.put((short) 2018, RequestType.CLIENT_PASSWORD_CHGVERIFY);
    messageTypes.put((short) 2213, RequestType.CLIENT_STOCKHOLDING_QUERYVALUE);
    messageTypes.put((short) 2212, RequestType.CLIENT_COVERCALL_QUERYVALUE);
    messageTypes.put((short) 2221, RequestType.CLIENT_COVERCALL_REQUESTAMEND);
    messageTypes.put((short) 2222, RequestType.CLIENT_COVERCALL_REQUESTCANCEL);
    messageTypes.put((short) 2223, RequestType.CLIENT_COVERCALL_REQUESTCREATE);
    messageTypes.put((short) 2215, RequestType.CLIENT_COVERCALL_QUERYAVAILABLE);
    messageTypes.put((short) 2214, RequestType.CLIENT_SYMBOL_QUOTEREQUEST);
    messageTypes.put((short) 2220, RequestType.SYMBOL_CLASS_QUERY);
    messageTypes.put((short) 2107, RequestType.CLIENT_ORDER_PREVIEWCREATE);
    messageTypes.put((short) 2019, RequestType.REQUEST_REGISTRATION);
    messageTypes.put((short) 2020, RequestType.REGISTRATION);
    messageTypes.put((short) 2021, RequestType.REGISTRATION_VERIFY);
    messageTypes.put((short) 2022, RequestType.UNREGISTER);
    messageTypes.put((short) 2023, RequestType.REQUEST_VERIFY);
    messageTypes.put((short) 2024, RequestType.PIN_VERIFY);
    messageTypes.put((short) 2025, RequestType.CHALLENGE_VERIFY);
    messageTypes.put((short) 2026, RequestType.FORCE_CHANGE_PIN);
    messageTypes.put((short) 2027, RequestType.REQUEST_CHANGE_PIN);
    messageTypes.put((short) 2028, RequestType.CHANGE_PIN);
    messageTypes.put((short) 2029, RequestType.CHANGE_LOGONID);
    messageTypes.put((short) 2030, RequestType.E_ACCOUNT_LIST);
    messageTypes.put((short) 2031, RequestType.E_ACCOUNT_LOGON);
    messageTypes.put((short) 2400, RequestType.SYMBOL_LIST_VERIFY);
    messageTypes.put((short) 2500, RequestType.SYMBOL_OPTIONS_UNDERLYINGFUTURES);

    pushTypes.put((short) 2301, RequestType.CLIENT_ORDER_PUSH);
    pushTypes.put((short) 2305, RequestType.FOREX_RATE_PUSH);
    pushTypes.put((short) 2312, RequestType.CLIENT_ONLINE_PUSH);
    pushTypes.put((short) 2304, RequestType.EXCHANGE_TRADEDATE_PUSH);
    pushTypes.put((short) 2302, RequestType.CLIENT_MARGINPOSITION_PUSH);
    pushTypes.put((short) 2303, RequestType.CLIENT_MARGINVALUES_PUSH);

    pushTypes.put((short) 2309, RequestType.CLIENT_STOCKHOLDING_PUSH);
    pushTypes.put((short) 2308, RequestType.CLIENT_COVERCALL_PUSH);
  }

  /**
   * The reference is allocated once here, so a request keeps the same REFERENCE however many times
   * toXml is called.
   */
  protected XmlRequest(short code)
  {
    this.code = code;
    this.reference = RequestIdMap.getInstance().allocateId(code);
  }

  public byte[] toXml()
  {
    buffer.setLength(0);

    buffer.append("<").append(MessageType.TASK.getCode()).append(">");
    buffer.append("<").append(MessageType.MESSAGE.getCode()).append(" ");

    // Chooses TYPE. Example: 2301 is in pushTypes, so TYPE gets DF_REQ's code; 2002 is in neither
    // requestTypes nor pushTypes, so it gets API_REQ's code; 2004 is in requestTypes, so it gets
    // HEARTBEAT's code.
    if (isPushMessage())
    {
      ClassInfoFormatter.append(TradeField.TYPE, buffer, "=", "\"");
      buffer.append(ProtocolMessageType.DF_REQ.getCode()).append("\"").append(" ");
    }
    else if (isApiRequest())
    {
      ClassInfoFormatter.append(TradeField.TYPE, buffer, "=", "\"");
      buffer.append(ProtocolMessageType.API_REQ.getCode()).append("\"").append(" ");
    }
    else
    {
      ClassInfoFormatter.append(TradeField.TYPE, buffer, "=", "\"");
      buffer.append(requestTypes.get(Short.valueOf(code)).getCode()).append("\"").append(" ");
    }

    ClassInfoFormatter.append(TradeField.SESSION, buffer, "=", "\"");
    // Code 2001 is sent with an empty SESSION value; every other code, 2032 included, carries the
    // session token from MarketState.
    ClassInfoFormatter.append(buffer, code == 2001 ? "" : MarketState.getInstance().getSessionTokenValue(), "\"", " ");
    ClassInfoFormatter.append(TradeField.REFERENCE, buffer, "=", "\"");
    buffer.append(reference).append("\"").append(" ");
    // PRODUCT is always 1 and has no trailing space because it is the last attribute.
    buffer.append(TradeField.PRODUCT.getCode()).append("=").append("\"").append("1").append("\"");

    // Session-level messages have no body, so MESSAGE self-closes; the other two kinds leave it
    // open for the body and close it further down.
    if (isApiRequest() || isPushMessage())
    {
      buffer.append(">");
    }
    else
    {
      buffer.append("/").append(">");
    }

    if (isApiRequest())
    {
      // Attributes are written in HashMap iteration order, not in the order the subclass put them.
      buffer.append("<").append(messageTypes.get(code).getCode()).append(" ");
      if (fields.size() > 0)
      {
        for (TradeField key : fields.keySet())
        {
          ClassInfoFormatter.append(key, buffer, "=", "\"");
          ClassInfoFormatter.append(buffer, fields.get(key), "\"", " ");
        }
      }

      // With rows the body element gets ROW children and an explicit closing tag; with none it
      // self-closes after its attributes.
      if (rows.size() > 0)
      {
        buffer.append(">");
        for (HashMap<TradeField, String> rowfields : rows)
        {
          buffer.append("<").append(MessageType.ROW.getCode()).append(" ");
          for (TradeField field : rowfields.keySet())
          {
            ClassInfoFormatter.append(field, buffer, "=", "\"");
            ClassInfoFormatter.append(buffer, rowfields.get(field), "\"", " ");
          }
          buffer.append("/").append(">");
        }
        buffer.append("<").append("/").append(messageTypes.get(code).getCode()).append(">");
      }
      else
      {
        buffer.append("/").append(">");

      }
    }
    else if (isPushMessage())
    {
      // Push bodies carry only fields; rows are not written even if present.
      buffer.append("<").append(pushTypes.get(code).getCode()).append(" ");
      if (fields.size() > 0)
      {
        for (TradeField key : fields.keySet())
        {
          ClassInfoFormatter.append(key, buffer, "=", "\"");
          ClassInfoFormatter.append(buffer, fields.get(key), "\"", " ");
        }
      }
      buffer.append("/").append(">");
    }

    if (isApiRequest() || isPushMessage())
    {
      // Closes the MESSAGE element left open for API and push bodies.
      buffer.append("<").append("/").append(MessageType.MESSAGE.getCode()).append(">");
    }

    buffer.append("<").append("/").append(MessageType.TASK.getCode()).append(">");

    String request = buffer.toString();
    String logMessage = "Request: " + request;
    // getBytes with no charset argument encodes with the platform default charset.
    return request.getBytes();
  }

  /**
   * Any code in neither requestTypes nor pushTypes counts as an API request, for example 2101.
   */
  protected boolean isApiRequest()
  {
    return !requestTypes.containsKey(code) && !pushTypes.containsKey(code);
  }

  protected boolean isPushMessage()
  {
    // True for the eight pushTypes codes; the requestTypes check makes a code listed in both
    // tables count as session-level.
    return !requestTypes.containsKey(code) && pushTypes.containsKey(code);
  }
}

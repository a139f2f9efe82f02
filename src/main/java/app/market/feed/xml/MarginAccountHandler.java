/*
 * Captures the margin account type, account control and handling AE of a margin account response
 * and hands the handler to the QuoteCache. handleStartElement reads these three attributes from
 * elements whose inherited currentTag has ordinal 7. Elements with ordinal 3 or 4 change nothing,
 * just like all other elements. Each ordinal-7 element overwrites all three fields, so the getters
 * reflect the last such element. Each field stays null until one is seen.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.QuoteCache;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class MarginAccountHandler extends XmlResponseHandler {

  private String marginAccountType = null;
  private String accountControl = null;
  private String handlingAe = null;
  
  public MarginAccountHandler(InputSource source)
  {
    super(source);
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException
  {
    switch( currentTag.ordinal() ) 
    {
      case 3:
      case 4:
        break;
      case 7:
        // Each of the three assignments replaces the earlier value even with null, so a later
        // element that lacks one of these attributes clears that field.
        this.marginAccountType = attributes.getValue(uri, TradeField.MARGIN_ACCOUNT_TYPE.getCode());
        this.accountControl = attributes.getValue(uri, TradeField.ACCOUNT_CONTROL.getCode());
        this.handlingAe = attributes.getValue(uri, TradeField.HANDLING_AE.getCode());
        String creditLimit = attributes.getValue(uri, TradeField.CREDIT_LIMIT.getCode());
        String marginClassId = attributes.getValue(uri, TradeField.MARGIN_CLASS_ID.getCode());
        String maintainMarginPercent = attributes.getValue(uri, TradeField.MAINTAIN_MARGIN_PERCENT.getCode());
        break;
    }
  }

  @Override
  protected void handleEndElement(String uri, String localName, String qName)
      throws SAXException
  {
  }

  @Override
  protected void handleCharacters(char[] ch, int start, int length)
      throws UnsupportedEncodingException
  {
  }

  /**
   * Stores this handler in the QuoteCache.
   */
  @Override
  public void reset()
  {
    QuoteCache.getInstance().storeResponse(this);
  }

  public String getAccountControl()
  {
    return accountControl;
  }

  public String getHandlingAe()
  {
    return handlingAe;
  }

  public String getMarginAccountType()
  {
    return marginAccountType;
  }

  @Override
  protected void onParseComplete()
  {
    
  }

  @Override
  protected void onDocumentEnd() throws SAXException
  {
    
  }

  @Override
  protected void onDocumentStart() throws SAXException
  {
    
  }
}

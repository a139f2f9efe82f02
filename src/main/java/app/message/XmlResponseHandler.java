/*
 * Base SAX handler for one XML response: parse runs a namespace-aware parser over the stored
 * InputSource with this object as content handler, and the SAX callbacks forward recognised
 * elements to subclass hooks. Error elements are handled here, collecting ERR_NO values into
 * errorCodes, turning an ERR_DESC into TextBlock results through RecordParser, and setting the
 * flag read by hasErrors. onParseComplete runs when the document ends, or after a parse failure
 * with that flag set.
 */
package app.message;

import app.crypto.RecordParser;
import app.margin.TextBlock;
import app.trade.codes.MessageType;
import app.trade.codes.TradeField;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlResponseHandler extends DefaultHandler
{

  private InputSource source = null;
  /**
   * Null after a start tag not found in codeLookup, and MessageType.NULL after any end tag.
   */
  protected MessageType currentTag = MessageType.NULL;
  /**
   * Cleared at each end tag and set to null when the document ends, so onParseComplete sees null
   * here.
   */
  protected StringBuffer text = null;
  private boolean inErrors = false;
  private ArrayList<String> errorCodes = null;
  private String errorDesc = null;
  /**
   * Set only when an ERROR element has an ERR_DESC attribute; a later ERROR replaces it.
   */
  private ArrayList<TextBlock> results = null;

  protected XmlResponseHandler(InputSource source)
  {
    this.source = source;
    this.text = new StringBuffer();
    this.errorCodes = new ArrayList<>();
  }

  protected abstract void onParseComplete();

  protected abstract void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;

  protected abstract void handleEndElement(String uri, String localName, String qName) throws SAXException;

  protected abstract void handleCharacters(char ch[], int start, int length) throws UnsupportedEncodingException;

  public abstract void reset();

  protected abstract void onDocumentStart() throws SAXException;

  protected abstract void onDocumentEnd() throws SAXException;

  @Override
  public void characters(char[] ch, int start, int length)
  {
    // Text is dropped only inside an unrecognised element; after an end tag currentTag is
    // MessageType.NULL, not null, so text between elements still reaches handleCharacters.
    if (currentTag != null)
    {
      try
      {
        handleCharacters(ch, start, length);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public ArrayList<String> getErrorCodes()
  {
    return this.errorCodes;
  }

  public ArrayList<TextBlock> getResults()
  {
    // Callers never get null: a new empty list is returned when no error description was parsed.
    return this.results != null ? this.results : new ArrayList<>();
  }

  @Override
  public void endDocument() throws SAXException
  {
    try
    {
      onDocumentEnd();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    this.text = null;
    onParseComplete();
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Exceptions from subclass hooks are printed and swallowed so parsing goes on with the next
    // element.
    currentTag = MessageType.codeLookup.get(localName);
    if (currentTag != null)
    {
      try
      {
        handleEndElement(uri, localName, qName);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    currentTag = MessageType.NULL;
    text.setLength(0);
  }

  public boolean hasErrors()
  {
    return this.inErrors;
  }

  /**
   * A setup, SAX or I/O failure sets the error flag and calls onParseComplete, so the subclass is
   * still told the parse is over.
   */
  public void parse()
  {
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    try
    {
      SAXParser sp = spf.newSAXParser();
      XMLReader xr = sp.getXMLReader();

      // keep external entities out of the parsed response
      try
      {
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException unsupported)
      {
        // the parser does not offer these features
      }

      xr.setContentHandler(this);
      xr.parse(this.source);
    }
    catch (ParserConfigurationException pce)
    {
      pce.printStackTrace();
      this.inErrors = true;
      onParseComplete();
    }
    catch (SAXException se)
    {
      se.printStackTrace();
      this.inErrors = true;
      onParseComplete();
    }
    catch (IOException ie)
    {
      ie.printStackTrace();
      this.inErrors = true;
      onParseComplete();
    }
  }

  @Override
  public void startDocument() throws SAXException
  {
    // Unlike the other hooks this one is not wrapped: a SAXException here aborts the parse and
    // ends in parse's catch.
    this.onDocumentStart();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    currentTag = MessageType.codeLookup.get(localName);
    if (currentTag != null)
    {
      switch (currentTag)
      {
        case ERROR:
          this.inErrors = true;
          String errorCode = attributes.getValue(uri, TradeField.ERR_NO.getCode());
          if (errorCode != null)
          {
            this.errorCodes.add(errorCode);
          }

          this.errorDesc = attributes.getValue(uri, TradeField.ERR_DESC.getCode());
          if (this.errorDesc != null)
          {
            this.results = RecordParser.getInstance().parse(this.errorDesc);
          }
          break;
        case ERRORS:
          this.inErrors = true;
          break;
        // Inside an error block a ROW only contributes its ERR_NO; outside one it falls through to
        // default and reaches handleStartElement, while ERROR and ERRORS never do.
        case ROW:
          if (this.inErrors)
          {
            String errorCode2 = attributes.getValue(uri, TradeField.ERR_NO.getCode());
            if (errorCode2 != null)
            {
              this.errorCodes.add(errorCode2);
            }
            break;
          }
        default:
          try
          {
            handleStartElement(uri, localName, qName, attributes);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          break;
      }
    }
  }
}

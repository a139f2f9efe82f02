package app.request;

import app.trade.protocol.tag.FieldTag;
import app.trade.codes.MessageType;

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

/**
 * SAX base class. Subclasses get callbacks only for element names found in MessageType.codeLookup.
 * ERROR and ERRORS elements are collected here into error numbers instead of being forwarded.
 */
public abstract class XmlResponseHandler extends DefaultHandler {
    /** InputSource variable */
    private InputSource source = null;
    /** Status var indication on current element */
    protected MessageType currentTag = MessageType.NULL;
    /** Status var to save real content between tags */
    protected StringBuffer text = null;
    /** Set once an error or errors element has been parsed */
    protected boolean inMessage = false;
    /** List of error number */
    private ArrayList<String> errorNumbers = null;

    /**
     * [Constructor] Instantiate the specified content-source.
     *
     * @param source InputSource
     */
    protected XmlResponseHandler(InputSource source) {
        super();
        this.source = source;
        text = new StringBuffer();
        errorNumbers = new ArrayList<>();
    }

    /**
     * Passes the text of a known element to {@link #onCharacters(char[], int, int)}.
     * @param ch char[]
     * @param start int
     * @param length int
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is dropped only inside an element whose name is missing from CODE_MAP. After any
        // end tag, currentTag is MessageType.NULL, which is non-null, so text there is still passed
        // on.
        if (currentTag != null) {
            try {
                // Exceptions from subclass callbacks are printed and parsing continues.
                onCharacters(ch, start, length);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public ArrayList<String> getErrorNumbers() {
        return errorNumbers;
    }

    public boolean isInMessage() {
        return inMessage;
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            onDocumentEnd();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // An instance can parse only once, because text is null afterwards and endElement
        // dereferences it.
        text = null;
        // Runs at the end of every document that parses through, so it is reached after a
        // successful parse as well.
        onParseError();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentTag = MessageType.codeLookup.get(localName);

        if (currentTag != null) {
            try {
                onEndElement(uri, localName, qName);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Cleared after every end tag so that text collected for one element does not carry into
        // the next.
        currentTag = MessageType.NULL;
        // clean buffer
        text.setLength(0);
    }

    /**
     * Do parsing load.
     */
    public void parse() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // do not resolve external entities
            try {
                // Where the parser supports these features, external entities are not resolved. If
                // it rejects them, parsing proceeds with its defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // the parser does not support these features
            }
            reader.setContentHandler(this);
            reader.parse(source);
        } catch (ParserConfigurationException ex) {
            onParseError();
            return;
        } catch (SAXException ex) {
            onParseError();
            return;
        } catch (IOException ex) {
            onParseError();
            return;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        onDocumentStart();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentTag = MessageType.codeLookup.get(localName);

        if (currentTag != null) {
            switch (currentTag) {
                case ROW:
                    // Once ERRORS or ERROR has been seen, inMessage stays true for the rest of the
                    // document. Every later ROW is read only for its ERR_NO and is no longer
                    // forwarded.
                    if (inMessage) {
                        String errno = attributes.getValue(uri,
                                FieldTag.ERR_NO.getCode());
                        if (errno != null) {
                            errorNumbers.add(errno);
                        }
                    } else {
                        try {
                            onStartElement(uri, localName, qName, attributes);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    break;
                case ERRORS:
                    inMessage = true;
                    break;
                case ERROR:
                    inMessage = true;
                    String errno = attributes.getValue(uri,
                            FieldTag.ERR_NO.getCode());
                    if (errno != null) {
                        errorNumbers.add(errno);
                    }
                    break;
                // Other known tags are forwarded. ERROR and ERRORS never reach onStartElement, but
                // their end tags do reach onEndElement.
                default:
                    try {
                        onStartElement(uri, localName, qName, attributes);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
            }
        }
    }

    protected abstract void onParseError();

    protected abstract void onEndElement(String uri, String localName, String qName)
    throws SAXException;

    protected abstract void onStartElement(String uri, String localName, String qName,
                                           Attributes attributes) throws SAXException;

    protected abstract void onCharacters(char[] ch, int start, int length)
    throws UnsupportedEncodingException;

    public abstract void onParseFinished();

    protected abstract void onDocumentEnd() throws SAXException;

    protected abstract void onDocumentStart() throws SAXException;
}

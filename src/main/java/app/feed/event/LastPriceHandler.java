/*
 * A SAX handler that, for each element whose currentTag has ordinal 3, records the last-price
 * attribute. Each such element overwrites the value, so the last one wins, and it stays null if
 * none appears or the attribute is absent. When parsing finishes, it hands itself to
 * EventDispatcher.notifyPrice, which can read the price via getLastPrice. All other parse
 * callbacks do nothing.
 */
package app.feed.event;

import app.cache.EventDispatcher;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LastPriceHandler extends XmlResponseHandler{

    private String lastPrice = null;
    public LastPriceHandler (InputSource input){
        super(input);
    }

    @Override
    protected void onParseError() {

    }

    @Override
    protected void onDocumentStart() throws SAXException {

    }

    @Override
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (currentTag.ordinal() == 3) {
            attributes.getValue(uri, FieldTag.SYMBOL.getCode());
            this.lastPrice = attributes.getValue(uri, FieldTag.LAST_PRICE.getCode());
        }
    }

    @Override
    protected void onEndElement(String uri, String localName, String qName) throws SAXException {

    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {

    }

    @Override
    protected void onDocumentEnd() throws SAXException {

    }

    @Override
    public void onParseFinished() {
        EventDispatcher.getInstance().notifyPrice(this);
    }

    public String getLastPrice(){
        return this.lastPrice;
    }
}

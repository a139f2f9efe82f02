/*
 * A SAX handler that sets resultOk from the result attribute of elements whose currentTag has
 * ordinal 3. When parsing finishes, it passes itself to PushDispatcher.onResult. All other parse
 * callbacks do nothing.
 */
package app.feed.event;

import app.cache.PushDispatcher;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResultHandler extends XmlResponseHandler {

    private boolean resultOk = false;

    public ResultHandler(InputSource input) {
        super(input);
    }

    @Override
    protected void onParseError() {

    }

    @Override
    protected void onDocumentStart() throws SAXException {

    }

    @Override
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (currentTag.ordinal() == 3) {
            // Any value other than "1", including a missing attribute (null), counts as success.
            // The last such element decides the result.
            resultOk = !"1".equals(attributes.getValue(uri, FieldTag.RESULT.getCode()));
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

        PushDispatcher.getInstance().onResult(this);
    }
}

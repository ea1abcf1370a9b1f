package app.market;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an RSS feed into a DOM and pulls text out of its items.
 */
public class RssParser {

    /**
     * Never returns null: text that does not parse gives an empty document, so callers simply
     * find no items.
     */
    public Document parse(String xml) {
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        try {
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Covers null text, malformed XML and read errors alike.
            return builder.newDocument();
        }
    }

    /**
     * Text of the first descendant element named tag, or "" when there is none.
     */
    public String getTagValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        String text = nodes.item(0).getTextContent();
        return text != null ? text : "";
    }
}

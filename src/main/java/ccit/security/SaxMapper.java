/*
 * Drives a SAX parse with a stack of TagTracker objects: the network from createTagTrackerNetwork
 * sits at the bottom, and each start and end event goes to whichever tracker is on top. The
 * trackers fill in the subclass's result during the parse. fromXML returns getMappedObject once
 * parse returns, and parser errors propagate out.
 */
package ccit.security;

import java.io.CharArrayWriter;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用 JDK 的 SAX 解析器把XML映射为对象：子类以 createTagTrackerNetwork 建立跟踪器网络，
 * 解析后由 getMappedObject 给出结果
 */
public abstract class SaxMapper
{
    public abstract Object getMappedObject();

    public abstract TagTracker createTagTrackerNetwork();

    public Object fromXML(InputStream in) throws Exception
    {
        // The stack is local, so each fromXML call starts fresh and calls createTagTrackerNetwork
        // again.
        final Stack tagStack = new Stack();
        final CharArrayWriter contents = new CharArrayWriter();
        tagStack.push(createTagTrackerNetwork());
        SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler()
        {
            public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
            {
                // Clearing at every start tag means that at an end tag, contents holds only text
                // since the latest start tag, which for an element without children is exactly its
                // own text.
                contents.reset();
                ((TagTracker) tagStack.peek()).startElement(namespaceURI, localName, qName, attr, tagStack);
            }

            public void endElement(String namespaceURI, String localName, String qName)
            {
                ((TagTracker) tagStack.peek()).endElement(namespaceURI, localName, qName, contents, tagStack);
            }

            public void characters(char[] ch, int start, int length)
            {
                contents.write(ch, start, length);
            }
        });
        return getMappedObject();
    }
}

/*
 * Tracker that does nothing with an element but keep the tag stack balanced: it pushes itself when
 * the element starts and pops when it ends.
 */
package ccit.security;

import java.io.CharArrayWriter;
import java.util.Stack;

import org.xml.sax.Attributes;

class SkippingTagTracker
    extends TagTracker
{

    public SkippingTagTracker()
    {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attr, Stack tagStack)
    {
        tagStack.push(this);
    }

    public void endElement(String namespaceURI, String localName, String qName, CharArrayWriter contents, Stack tagStack)
    {
        tagStack.pop();
    }
}

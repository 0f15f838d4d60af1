/*
 * Each tracker maps child element names to child trackers in a Hashtable, so the network built by
 * track forms a tree mirroring the XML paths of interest. Start events move down the tree by
 * pushing a child tracker. End events call onEnd on the top tracker and pop it, handing control
 * back to the parent.
 */
package ccit.security;

import java.io.CharArrayWriter;
import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * SaxMapper 的元素跟踪器。track 把元素路径（如 "/CA/USER_CERT/USER_CERT_FILE"）绑定到跟踪器；
 * 解析时栈顶跟踪器为当前元素的跟踪器，其子元素由它绑定的子跟踪器处理，没有绑定的子元素整个跳过。
 * 子类覆盖 onStart、onEnd、onDeactivate 取值。
 */
public class TagTracker
{
    private Hashtable children = new Hashtable();

    public TagTracker()
    {
    }

    /**
     * 把相对本跟踪器的元素路径绑定到 tracker，路径中间的元素自动建立跟踪器
     */
    public void track(String path, TagTracker tracker)
    {
        // Example: "/CA/USER_CERT/USER_CERT_FILE" loses its leading slash, takes "CA" as the first
        // name, reuses or creates that tracker, and recurses with "/USER_CERT/USER_CERT_FILE"
        // until the last name is bound on the USER_CERT tracker.
        String rest = path.startsWith("/") ? path.substring(1) : path;
        int slash = rest.indexOf('/');
        if (slash < 0)
        {
            // Binding the same name again replaces the earlier tracker, and a null tracker makes
            // Hashtable throw NullPointerException.
            children.put(rest, tracker);
            return;
        }
        String name = rest.substring(0, slash);
        TagTracker child = (TagTracker) children.get(name);
        if (child == null)
        {
            child = new TagTracker();
            children.put(name, child);
        }
        child.track(rest.substring(slash), tracker);
    }

    /**
     * 子元素开始：本跟踪器让位(onDeactivate)，子元素的跟踪器入栈并 onStart
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr, Stack tagStack)
    {
        // Children are matched by qName, the possibly prefixed name, not by localName.
        TagTracker child = (TagTracker) children.get(qName);
        // The parent is deactivated before the lookup result is used, so this happens even for a
        // child that gets skipped.
        onDeactivate();
        if (child == null)
        {
            new SkippingTagTracker().startElement(namespaceURI, localName, qName, attr, tagStack);
            return;
        }
        tagStack.push(child);
        child.onStart(namespaceURI, localName, qName, attr);
    }

    /**
     * 本元素结束：onEnd 后出栈
     */
    public void endElement(String namespaceURI, String localName, String qName, CharArrayWriter contents, Stack tagStack)
    {
        onEnd(namespaceURI, localName, qName, contents);
        tagStack.pop();
    }

    public void onStart(String namespaceURI, String localName, String qName, Attributes attr)
    {
    }

    public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents)
    {
    }

    public void onDeactivate()
    {
    }
}

/*
 * Normalizes a distinguished name and returns it as a Bouncy Castle X509Principal, an X509Name or
 * a string. Every method first turns its input into text, passes it through WebDNFormart.parseDN
 * into a DNView, and takes WebDNFormart.getDN's result. All outputs therefore share the form getDN
 * produces, not the input as given.
 */
package ccit.security.bssp.sm2;

import java.security.Principal;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;

/**
 * <B>模块名称：</B>转换格式<BR>
 * <B>功能描述：</B>转换格式<BR>
 */

public class DNFormart
{

    /**
     * @param name
     *            DN
     * @return X509Principal
     */
    public static X509Principal getX509Principal(String name)
    {

        X509Principal xp = null;

        DNView v = WebDNFormart.parseDN(name);

        name = WebDNFormart.getDN(v);

        xp = new X509Principal(name);

        return xp;
    }

    /**
     * @param name
     *            DN
     * @return X509Name
     */
    public static X509Name getX509Name(String name)
    {

        X509Name xn = null;

        DNView v = WebDNFormart.parseDN(name);

        name = WebDNFormart.getDN(v);

        xn = new X509Name(name);

        return xn;
    }

    /**
     * @param pri
     *            Principal
     * @return X509Name
     */
    public static X509Name getX509Name(Principal pri)
    {

        X509Name xn = null;

        // Principal input is read through getName(), so a null Principal throws
        // NullPointerException.
        DNView v = WebDNFormart.parseDN(pri.getName());

        String name = WebDNFormart.getDN(v);

        xn = new X509Name(name);

        return xn;
    }

    /**
     * @param pri
     *            Principal
     * @return DN
     */
    public static String DNToString(Principal pri)
    {

        DNView v = WebDNFormart.parseDN(pri.getName());

        String name = WebDNFormart.getDN(v);

        return name;
    }

    /**
     * @param name
     *            X509Name
     * @return DN
     */
    public static String DNToString(X509Name name)
    {

        // X509Name input is turned into text with toString() before the same parse-and-rebuild
        // round trip.
        DNView v = WebDNFormart.parseDN(name.toString());

        String names = WebDNFormart.getDN(v);

        return names;
    }
}

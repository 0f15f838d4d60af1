/*
 * Holds eight DN parts as strings, each null until its setter runs, with one getter and setter per
 * part that store and return the value unchanged. It carries the same parts as DNInfo plus DC, but
 * has no method of its own to join them into a DN string.
 */
package ccit.security.bssp.sm2;

/**
 * <B>模块名称：</B>DN各项<BR>
 * <B>功能描述：</B>WebDNFormart 解析与拼装的DN项<BR>
 */
public class DNView
{
    private String C = null;
    private String S = null;
    private String L = null;
    private String O = null;
    private String OU = null;
    private String CN = null;
    private String E = null;
    private String DC = null;

    public String getC()
    {
        return C;
    }

    public void setC(String c)
    {
        this.C = c;
    }

    public String getS()
    {
        return S;
    }

    public void setS(String s)
    {
        this.S = s;
    }

    public String getL()
    {
        return L;
    }

    public void setL(String l)
    {
        this.L = l;
    }

    public String getO()
    {
        return O;
    }

    public void setO(String o)
    {
        this.O = o;
    }

    public String getOU()
    {
        return OU;
    }

    public void setOU(String ou)
    {
        this.OU = ou;
    }

    public String getCN()
    {
        return CN;
    }

    public void setCN(String cn)
    {
        this.CN = cn;
    }

    public String getE()
    {
        return E;
    }

    public void setE(String e)
    {
        this.E = e;
    }

    public String getDC()
    {
        return DC;
    }

    public void setDC(String dc)
    {
        this.DC = dc;
    }
}

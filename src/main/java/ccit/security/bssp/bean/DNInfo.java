/*
 * Collects DN parts through setters and joins them into one string on request; nothing is parsed.
 */
package ccit.security.bssp.bean;

/**
 * 证书主题或颁发者的DN项
 */
public class DNInfo
{
    private String EMail;
    private String CN;
    private String OU;
    private String O;
    private String L;
    private String S;
    private String C;

    public void setEMail(String eMail)
    {
        this.EMail = eMail;
    }

    public void setCN(String cN)
    {
        this.CN = cN;
    }

    public void setOU(String oU)
    {
        this.OU = oU;
    }

    public void setO(String o)
    {
        this.O = o;
    }

    public void setL(String l)
    {
        this.L = l;
    }

    public void setS(String s)
    {
        this.S = s;
    }

    public void setC(String c)
    {
        this.C = c;
    }

    /**
     * 按 E,CN,OU,O,L,ST,C 的顺序拼出DN，空项略去
     */
    public String getDN()
    {
        // Example: CN="test", O="org", C="CN" with the rest null gives "CN=test,O=org,C=CN"; a
        // field is left out only when it is null, and S is written under the label ST.
        String[] names = {"E", "CN", "OU", "O", "L", "ST", "C"};
        String[] values = {EMail, CN, OU, O, L, S, C};
        StringBuffer dn = new StringBuffer();
        for (int i = 0; i < names.length; i++)
        {
            if (values[i] != null)
            {
                if (dn.length() > 0) dn.append(",");
                dn.append(names[i]).append("=").append(values[i]);
            }
        }
        return dn.toString();
    }
}

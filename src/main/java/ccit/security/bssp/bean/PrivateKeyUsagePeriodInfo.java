/*
 * Keeps the start and end of the usage period as java.sql.Timestamp values, each null until its
 * setter is called.
 */
package ccit.security.bssp.bean;

import java.sql.Timestamp;

/**
 * 私钥使用期扩展
 */
public class PrivateKeyUsagePeriodInfo
{
    private Timestamp notBefore;
    private Timestamp notAfter;

    public Timestamp getNotBefore()
    {
        return notBefore;
    }

    public void setNotBefore(Timestamp notBefore)
    {
        this.notBefore = notBefore;
    }

    public Timestamp getNotAfter()
    {
        return notAfter;
    }

    public void setNotAfter(Timestamp notAfter)
    {
        this.notAfter = notAfter;
    }
}

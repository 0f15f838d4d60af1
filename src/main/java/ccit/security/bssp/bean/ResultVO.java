/*
 * Carries the outcome of one decode-and-verify call back to its caller; signret is 0 and the other
 * two fields are null until set, so decoderet can be null, as the example checks.
 */
package ccit.security.bssp.bean;

import java.util.Date;

/**
 * 验证结果：signret 验签结果，decoderet 解密后的数据，deadTime 证书过期时间
 */
public class ResultVO
{
    private int signret;
    private byte[] decoderet;
    private Date deadTime;

    public int getSignret()
    {
        return signret;
    }

    public void setSignret(int signret)
    {
        this.signret = signret;
    }

    public byte[] getDecoderet()
    {
        return decoderet;
    }

    public void setDecoderet(byte[] decoderet)
    {
        this.decoderet = decoderet;
    }

    public Date getDeadTime()
    {
        return deadTime;
    }

    public void setDeadTime(Date deadTime)
    {
        this.deadTime = deadTime;
    }
}

/*
 * Holds one issuer-domain to subject-domain policy pair as two strings, both null until set and
 * stored without any check of their form.
 */
package ccit.security.bssp.bean;

/**
 * 策略映射扩展的一项
 */
public class PolicyMapping
{
    private String issuerDomainPolicyId;
    private String subjectDomainPolicy;

    public String getIssuerDomainPolicyId()
    {
        return issuerDomainPolicyId;
    }

    public void setIssuerDomainPolicyId(String issuerDomainPolicyId)
    {
        this.issuerDomainPolicyId = issuerDomainPolicyId;
    }

    public String getSubjectDomainPolicy()
    {
        return subjectDomainPolicy;
    }

    public void setSubjectDomainPolicy(String subjectDomainPolicy)
    {
        this.subjectDomainPolicy = subjectDomainPolicy;
    }
}

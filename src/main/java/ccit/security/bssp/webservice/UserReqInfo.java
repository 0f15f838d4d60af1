/*
 * Serializable bean of sixteen properties, sent as the single argument of userCertReq. createCall
 * registers it with the Axis bean serializer, which reads it through these getter and setter
 * pairs. Three properties are int and thirteen are String, and nothing here checks their values.
 */
package ccit.security.bssp.webservice;

/**
 * 证书申请信息（RA的 UserReqInfo 类型）
 */
public class UserReqInfo implements java.io.Serializable {
    /**
     * The int fields hold 0 until set, because a primitive has no unset state; the String fields
     * start as null.
     */
    private int certType;
    private int singleCert;
    private String userName;
    private String pinCode;
    private String userTelePhone;
    private String userMobilePhone;
    private String unitPostalCode;
    private String userPostalAddress;
    private String userPaperNum;
    private int userPaperType;
    private String userEmail;
    private String userProvince;
    private String userCity;
    private String unitName;
    private String userOrg;
    private String subjectPubKey;

    /**
     * Property names come from the accessor names, so getUserTelePhone gives userTelePhone.
     * Renaming an accessor changes the property the bean serializer reads and writes.
     */
    public int getCertType() {
        return certType;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public int getSingleCert() {
        return singleCert;
    }

    public void setSingleCert(int singleCert) {
        this.singleCert = singleCert;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getUserTelePhone() {
        return userTelePhone;
    }

    public void setUserTelePhone(String userTelePhone) {
        this.userTelePhone = userTelePhone;
    }

    public String getUserMobilePhone() {
        return userMobilePhone;
    }

    public void setUserMobilePhone(String userMobilePhone) {
        this.userMobilePhone = userMobilePhone;
    }

    public String getUnitPostalCode() {
        return unitPostalCode;
    }

    public void setUnitPostalCode(String unitPostalCode) {
        this.unitPostalCode = unitPostalCode;
    }

    public String getUserPostalAddress() {
        return userPostalAddress;
    }

    public void setUserPostalAddress(String userPostalAddress) {
        this.userPostalAddress = userPostalAddress;
    }

    public String getUserPaperNum() {
        return userPaperNum;
    }

    public void setUserPaperNum(String userPaperNum) {
        this.userPaperNum = userPaperNum;
    }

    public int getUserPaperType() {
        return userPaperType;
    }

    public void setUserPaperType(int userPaperType) {
        this.userPaperType = userPaperType;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public void setUserProvince(String userProvince) {
        this.userProvince = userProvince;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUserOrg() {
        return userOrg;
    }

    public void setUserOrg(String userOrg) {
        this.userOrg = userOrg;
    }

    public String getSubjectPubKey() {
        return subjectPubKey;
    }

    public void setSubjectPubKey(String subjectPubKey) {
        this.subjectPubKey = subjectPubKey;
    }
}

/*
 * Mutable KeyData holder for one password string, which stays null until setPassword is called.
 */
package ccit.security.key;

/**
 * 口令密钥（SDBI）
 */
public class PasswordKey implements KeyData {

    private String password = null;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}

/*
 * Maps an XML configuration document with a CA root element onto a ConfigInfo, and writes one back
 * as XML. createTagTrackerNetwork builds a root TagTracker whose onDeactivate replaces the shared
 * info field with a new ConfigInfo. It also registers one child tracker per element path, and each
 * child's onEnd copies that element's text into one ConfigInfo setter. main feeds a document to
 * fromXML, inherited from SaxMapper, then calls getConfigInfo to fill in empty encryption fields.
 * getXML goes the other way, writing a ConfigInfo under the same element names.
 */
package ccit.security;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.InputStream;

public class TokenParser extends SaxMapper
{
     /**
      * Shared by every tracker built in createTagTrackerNetwork and by both getters; it stays null
      * until root's onDeactivate has run, so getConfigInfo called earlier would throw
      * NullPointerException.
      */
     private ConfigInfo info;
     public TokenParser()
     {

     }
    
    /**
     * Returns info as it stands, without the encryption fallbacks that getConfigInfo applies.
     */
    public Object getMappedObject()
    {
        return info;
    }
    
    /**
     * Fills the encryption fields from the signing ones in place on info and returns that same
     * object, so later calls see the filled values. Only the user encryption key file is tested,
     * yet all three user encryption fields are overwritten. For example, USER_ENC_CERT_FILE given
     * but USER_ENC_KEY_FILE empty ends with the encryption cert, key and password equal to
     * USER_CERT_FILE, USER_KEY_FILE and USER_KEY_PASSWORD.
     */
    public ConfigInfo getConfigInfo(){
        if(info.getUserEncKeyFile() == null || info.getUserEncKeyFile().length() == 0){
            info.setUserEncCertFile(info.getUserCertFile());
            info.setUserEncKeyFile(info.getUserKeyFile());
            info.setUserEncKeyPwd(info.getUserKeyPwd());
        }
        // The peer side has only a certificate to copy, and here the test is on the peer
        // encryption certificate itself.
        if(info.getPeerEncCertFile() == null || info.getPeerEncCertFile().length() == 0){
            info.setPeerEncCertFile(info.getPeerCertFile());
        }
        
        return info;
    }
    
    /**
     * Each tracker below stores contents.toString() into info, without trimming, when its element
     * ends; the paths given to root.track are full element paths starting at the CA root.
     */
    public TagTracker createTagTrackerNetwork()
    {
        // Replaces info with a new, empty ConfigInfo on each onDeactivate of the root tracker.
        TagTracker root = new TagTracker(){
            public void onDeactivate(){
                info = new ConfigInfo();
                
            }
        };
        TagTracker cryptAlg = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setCryptAlg(contents.toString());
            }

        };
        TagTracker signAlg = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setSignAlg(contents.toString());
            }

        };
        TagTracker hashAlg = new TagTracker() {

        };

        TagTracker keyLength = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setKeyLength(contents.toString());
            }
        };
        TagTracker verifyPeerCert = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                // Only the exact text TRUE sets the flag; true, True or an empty element all give
                // false, which matches the TRUE/FALSE that getXML writes.
                info.setVerifyPeerCert(contents.toString().equals("TRUE"));
            }
        };
        TagTracker userDeviceType = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserDeviceType(contents.toString());
            }
        };
        TagTracker certPathFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setCertPathFile(contents.toString());
            }
        };
        TagTracker rootCertFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setRootCertFile(contents.toString());
            }
        };
        TagTracker userCertFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserCertFile(contents.toString());
            }
        };
        TagTracker userKeyFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserKeyFile(contents.toString());
            }
        };

        TagTracker userKeyPwd = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserKeyPwd(contents.toString());
            }
        };
        TagTracker userEncCertFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserEncCertFile(contents.toString());
            }
        };
        TagTracker userEncKeyFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserEncKeyFile(contents.toString());
            }
        };
        TagTracker userEncKeyPwd = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setUserEncKeyPwd(contents.toString());
            }
        };
        TagTracker peerDeviceType = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setPeerDeviceType(contents.toString());
            }
        };
        TagTracker peerCertFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setPeerCertFile(contents.toString());
            }
        };
        TagTracker peerEncCertFile = new TagTracker() {
            public void onEnd(String namespaceURI, String localName, String qName, CharArrayWriter contents) {
                info.setPeerEncCertFile(contents.toString());
            }
        };
        // Text of elements under VS_CERT goes to the peer fields and text under USER_CERT to the
        // user fields, while four leaf elements sit directly under CA.
        root.track("/CA/VS_CERT/VS_ENC_CERT_FILE", peerEncCertFile);

        root.track("/CA/VS_CERT/VS_CERT_FILE", peerCertFile);

        root.track("/CA/VS_CERT/VS_DEVICE_TYPE", peerDeviceType);

        root.track("/CA/USER_CERT/USER_KEY_PASSWORD", userKeyPwd);
        root.track("/CA/USER_CERT/USER_KEY_FILE", userKeyFile);
        root.track("/CA/USER_CERT/USER_CERT_FILE", userCertFile);
        root.track("/CA/USER_CERT/USER_ENC_KEY_PASSWORD", userEncKeyPwd);
        root.track("/CA/USER_CERT/USER_ENC_KEY_FILE", userEncKeyFile);
        root.track("/CA/USER_CERT/USER_ENC_CERT_FILE", userEncCertFile);

        root.track("/CA/USER_CERT/ROOT_CERT_FILE", rootCertFile);
        root.track("/CA/USER_CERT/CERT_CHAIN_FILE", certPathFile);
        root.track("/CA/USER_CERT/USER_DEVICE_TYPE", userDeviceType);


        root.track("/CA/KEY_LENGTH", keyLength);
        root.track("/CA/VERIFY_VS_CERT", verifyPeerCert);
        root.track("/CA/CRYPT_ARITHMETIC", cryptAlg);

        root.track("/CA/SIGN_ARITHMETIC", signAlg );


        return root;
    }

    /**
     * The encryption key, password and certificate fields are never written, and neither is the
     * peer encryption certificate. Values are written escaped, and a null getter result as an
     * empty element.
     */
    String getXML(ConfigInfo input)
    {
        // 700 is only the starting capacity; longer values make the buffer grow.
        StringBuffer sb = new StringBuffer(700);
        // The declaration names GBK, but the method returns a String, so a caller turning it into
        // bytes must use GBK for the declaration to hold.
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
        sb.append("<CA>\r\n");
        sb.append("<CRYPT_ARITHMETIC>");
        sb.append(text(input.getCryptAlg()));
        sb.append("</CRYPT_ARITHMETIC>\r\n");
        sb.append("<SIGN_ARITHMETIC>");
        sb.append(text(input.getSignAlg()));
        sb.append("</SIGN_ARITHMETIC>\r\n");
        sb.append("<KEY_LENGTH>");
        sb.append(text(input.getKeyLength()));
        sb.append("</KEY_LENGTH>\r\n");
        sb.append("<VERIFY_VS_CERT>");
        // Writes the flag as TRUE or FALSE, the form the verifyPeerCert tracker reads back.
        sb.append(input.isVerifyPeerCert()?"TRUE":"FALSE");
        sb.append("</VERIFY_VS_CERT>\r\n");
        sb.append("<USER_CERT>\r\n");
        sb.append("<USER_DEVICE_TYPE>");
        sb.append(text(input.getUserDeviceType()));
        sb.append("</USER_DEVICE_TYPE>\r\n");
        sb.append("<CERT_CHAIN_FILE>");
        sb.append(text(input.getCertPathFile()));
        sb.append("</CERT_CHAIN_FILE>\r\n");
        sb.append("<ROOT_CERT_FILE>");
        sb.append(text(input.getRootCertFile()));
        sb.append("</ROOT_CERT_FILE>\r\n");
        sb.append("<USER_CERT_FILE>");
        sb.append(text(input.getUserCertFile()));
        sb.append("</USER_CERT_FILE>\r\n");
        sb.append("<USER_KEY_FILE>");
        sb.append(text(input.getUserKeyFile()));
        sb.append("</USER_KEY_FILE>\r\n");
        sb.append("<USER_KEY_PASSWORD>");
        sb.append(text(input.getUserKeyPwd()));
        sb.append("</USER_KEY_PASSWORD>\r\n");
        sb.append("</USER_CERT>\r\n");

        sb.append("<VS_CERT>\r\n");
        sb.append("<VS_DEVICE_TYPE>");
        sb.append(text(input.getPeerDeviceType()));
        sb.append("</VS_DEVICE_TYPE>\r\n");
        sb.append("<VS_CERT_FILE>");
        sb.append(text(input.getPeerCertFile()));
        sb.append("</VS_CERT_FILE>\r\n");
        sb.append("</VS_CERT>\r\n");


        sb.append("</CA>");
        return sb.toString();
    }

    // element text: & and < escaped, null as empty
    private static String text(String value)
    {
        // & is replaced before <, so the & introduced by &lt; is not escaped again: a<b&c becomes
        // a&lt;b&amp;c.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;");
    }

    /**
     * Parses one configuration file from disk and discards the result; any exception is only
     * printed.
     */
    public static void main(String[] args){
        try
        {
            TokenParser parser = new TokenParser();
            InputStream in = new FileInputStream("e:/ca.xml");
            // The array is sized by available() and filled by one read call.
            int length = in.available();
            byte[] contents = new byte[length];
            in.read(contents);
            in.close();
            // Decodes the bytes with the platform default charset, and getBytes below encodes with
            // that same default.
            String body = new String(contents);
            // drop the XML declaration, if the file starts with one, before parsing
            int index = body.startsWith("<?") ? body.indexOf(">") : -1;
            // indexOf finds the first >, which ends the declaration; with no declaration, index is
            // -1 and substring(0) keeps the whole text, so <?xml version="1.0"?><CA>... becomes
            // <CA>...
            body = body.substring(index+1);

            InputStream purecontent = new ByteArrayInputStream(body.getBytes());
            parser.fromXML(purecontent);
            // Applies the encryption fallbacks to info; the returned object is not used.
            parser.getConfigInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}

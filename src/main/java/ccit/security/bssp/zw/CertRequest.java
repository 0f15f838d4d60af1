/*
 * Times ten sequential generatePFXCert calls with fixed test values, printing each in-memory
 * PKCS#12 result and the total elapsed milliseconds.
 */
package ccit.security.bssp.zw;

public class CertRequest {
    public static void main(String[] args) throws Exception{
        long s = System.currentTimeMillis();
        for (int i=0; i<10; i++) {
          CAOperation c = new CAOperation();
    
          String p12 = c.generatePFXCert("203.0.113.10", "8085", "1234567", "12345678988", null);
         System.out.println(p12);
       
       
        }
        long e = System.currentTimeMillis();
        System.out.println("lose=="+(e-s));
        
    }
}

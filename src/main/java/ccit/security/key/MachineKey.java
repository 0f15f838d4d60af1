/*
 * Mutable KeyData holding a single integer key number behind a getter and setter.
 */
package ccit.security.key;

public class MachineKey implements KeyData {

    /**
     * Starts at -1 and stays so until setKeyNumber runs; any int is accepted.
     */
    private int keyNumber = -1;

    public MachineKey() {
    }

    public int getKeyNumber() {
        return keyNumber;
    }

    public void setKeyNumber(int keyNumber) {
        this.keyNumber = keyNumber;
    }

}

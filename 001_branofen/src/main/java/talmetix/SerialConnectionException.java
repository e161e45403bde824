package talmetix;

/**
 * An exception class for the serial connection class.
 */
public class SerialConnectionException extends Exception {

    /**
     * Creates an instance of <code>SerialConnectionException</code>
     * with the specified detail message.
     *
     * @param str The detailed error message.
     */
    public SerialConnectionException(String str) {
        super(str);
    }

    /**
     * Creates an instance of <code>SerialConnectionException</code>
     * without a detailed message.
     */
    public SerialConnectionException() {
    }
}

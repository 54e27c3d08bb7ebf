package inf.compilers;

/**
 * This exception is thrown by the writer functions of a syntax adaptor to signify that the
 * operation completed successfully besides fact that the syntax used, for the written data,
 * was unable to fully express the data written.
 *
 */
public class ExpressivenessException extends Exception {
    /**
     * According to Java Language Specifications this field should be declared, because Exception
     * implements Serializable. But since this exception will hopefully never be serialized, a
     * static specification "0L" is offered.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Checked, so every write path must declare it; when it arrives the data has been written, but
     * the syntax could not express all of it.
     */
    public ExpressivenessException( String msg ) {
        super(msg);
    }
}

/*
 * Unchecked exception whose only state is the message given to it.
 */
package tw.com.quavazo.android.pi.exceptions;

public class InvalidTypeException extends RuntimeException {

    public InvalidTypeException(String msg) {
        super(msg);
    }
}

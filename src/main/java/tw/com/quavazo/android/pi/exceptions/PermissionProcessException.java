/*
 * Unchecked exception that can be thrown with or without a message; it holds nothing else.
 */
package tw.com.quavazo.android.pi.exceptions;

public class PermissionProcessException extends RuntimeException {
    public PermissionProcessException() {
        super();
    }

    public PermissionProcessException(String msg) {
        super(msg);
    }
}

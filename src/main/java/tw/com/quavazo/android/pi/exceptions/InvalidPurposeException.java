/*
 * Unchecked exception with no message, code or other state of its own.
 */
package tw.com.quavazo.android.pi.exceptions;

public class InvalidPurposeException extends RuntimeException {
}

/*
 * Checked request error; both constructors pass straight to BaseException, so the no-argument one
 * leaves code and type null.
 */
package tw.com.quavazo.android.pi.exceptions;

public class InvalidRequestException extends BaseException {
	public InvalidRequestException() {
		super();
	}

	public InvalidRequestException(String errorMessage, String errorCode,
			String errorType) {
		super(errorMessage, errorCode, errorType);
	}

}

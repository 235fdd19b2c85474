/*
 * Checked exception that carries an error code and type beside its message.
 */
package tw.com.quavazo.android.pi.exceptions;

public class BaseException extends Exception {

	public String code;

	public String type;

	public BaseException(String errorMessage, String errorCode, String errorType) {
		super(errorMessage);
		this.code = errorCode;
		this.type = errorType;
	}

	/**
	 * Message, code and type all stay null.
	 */
	public BaseException() {
	}
}

package tw.com.quavazo.android.pi.exceptions;

/**
 * 查無聯絡人
 */
public class NotFoundContactException extends BaseException {

}

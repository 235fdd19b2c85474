/*
 * Declares callbacks that show a message, error or title, or dismiss.
 */
package app.payment;

public interface TextCallback {

    void showMessage(String message);

    void dismiss();

    void showError(String message);

    void showTitle(String title);
}

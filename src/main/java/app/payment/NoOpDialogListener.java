/*
 * Declares no members of its own and only implements ConnectionAwareListener.
 */
package app.payment;

final class NoOpDialogListener implements ConnectionAwareListener {
}

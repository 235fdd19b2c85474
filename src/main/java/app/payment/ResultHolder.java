/*
 * Mutable holder that pairs an error code, zero by default, with a TalkPlaceholder request.
 */
package app.payment;

public final class ResultHolder {
    int errorCode = 0;
    TalkPlaceholder request;
}

/*
 * Lists the four HTTP verbs that a request can be created with.
 */
package app.payment;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}

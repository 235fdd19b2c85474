/*
 * An ApiRequest whose HTTP method is fixed to POST; every other argument goes unchanged to the
 * superclass.
 */
package app.payment;

public final class PostApiRequest extends ApiRequest {

    public PostApiRequest(RequestContext requestContext, String path, String queryStr, HttpRequestFactory requestFactory) {
        super(requestContext, path, queryStr, requestFactory, HttpMethod.POST);
    }
}

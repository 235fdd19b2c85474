package app.payment;

/**
 * A call sent through an HttpRequestFactory with one HTTP method (PostApiRequest, PutRequest):
 * it keeps what the call is made for, its URL and query text, the factory and the method.
 */
public abstract class ApiRequest {
    protected final RequestContext requestContext;
    protected final String url;
    protected final String queryStr;
    protected final HttpRequestFactory requestFactory;
    protected final HttpMethod method;

    public ApiRequest(RequestContext requestContext, String url, String queryStr, HttpRequestFactory requestFactory, HttpMethod method) {
        this.requestContext = requestContext;
        this.url = url;
        this.queryStr = queryStr;
        this.requestFactory = requestFactory;
        this.method = method;
    }
}

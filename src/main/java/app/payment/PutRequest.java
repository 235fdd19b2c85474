/*
 * ApiRequest fixed to the PUT method; every other argument passes unchanged to the base
 * constructor.
 */
package app.payment;

public final class PutRequest extends ApiRequest {
	public PutRequest(final RequestContext requestContext, final String apiUrl, final String requestBody,
			final HttpRequestFactory requestFactory) {
		super(requestContext, apiUrl, requestBody, requestFactory, HttpMethod.PUT);
	}
}

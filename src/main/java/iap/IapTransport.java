/*
 * Sends requests and turns result strings into service responses.
 */
package iap;

public interface IapTransport {
    String send(Request request);

    ServiceResponse getAuthResult(String resultStr);

    ServiceResponse getDetail(String resultStr);
}

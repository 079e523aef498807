package iap;

/**
 * send returns a raw response string. The other two methods parse such a string.
 */
public interface IapTransport {
    String send(Request request);

    AuthResult getAuthResult(String resultStr);

    VerificationResult getDetail(String resultStr);
}

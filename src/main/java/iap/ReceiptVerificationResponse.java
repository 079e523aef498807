/*
 * Adapts receipt-verification results to UnityMessageSender. A numeric error code is wrapped by
 * ServiceConnector.buildErrorCodeResponse and delivered as an error, and a result string is
 * delivered as a success.
 */
package iap;

public final class ReceiptVerificationResponse extends UnityMessageSender implements ReceiptVerificationTask.ReceiptCallback {
	public ReceiptVerificationResponse(String callerAppId, String responseKey, String errorKey) {
		super(callerAppId, responseKey, errorKey);
	}

	@Override
	public final void onError(int code) {
		this.deliverError(ServiceConnector.buildErrorCodeResponse(String.valueOf(code)));
	}

	@Override
	public final void onSuccess(String result) {
		this.deliverSuccess(result);
	}
}

package iap;

public final class CallbackListener extends UnityMessageSender implements IapPlugin.ResultListener {

	public CallbackListener(String target, String responseKey, String errorKey) {
		super(target, responseKey, errorKey);
	}

	@Override
	public void onError(String requestId, String code, String description) {
		// Errors are turned into a response JSON and delivered under the error key.
		deliverError(ServiceConnector.buildResponse(requestId, code, description));
	}

	@Override
	public void onResult(StreamSource streamSource) {
		// Unlike AbstractCallback, a null streamSource throws NullPointerException here.
		deliverSuccess(streamSource.getType());
	}
}

package iap;

public final class CallbackListener extends PackageSignatures2 implements IapPlugin.ResultListener {

	public CallbackListener(String className, String signature, String development) {
		super(className, signature, development);
	}

	@Override
	public void onError(String requestId, String code, String description) {
		// Errors are turned into a response JSON and delivered under the error key.
		deliver(ServiceConnector.buildResponse(requestId, code, description));
	}

	@Override
	public void onResult(StreamSource streamSource) {
		// Unlike AbstractCallback, a null streamSource throws NullPointerException here.
		deliverSuccess(streamSource.getType());
	}
}

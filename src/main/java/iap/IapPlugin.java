/*
 * Creates the plugin after checking the app's manifest metadata, then turns each billing call into
 * a command handed to the connector, together with a listener that receives the outcome later.
 * Request data comes from serializing a Request through the client, is dispatched in background or
 * foreground mode, and is tagged with a request id taken from the current time. Every request path
 * first checks the exited flag, which exit() sets before unbinding the connector, so no request
 * may follow exit(). Parsed results reach AbstractCallback subclasses, whose dialog helpers post
 * their work onto the main thread.
 */
package iap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicLong;

public final class IapPlugin {
	/**
	 * 요청 결과를 받는다.
	 * 
	 * @see ExecutionMode
	 */
	public static interface ResultListener {
		/**
		 * IapPlugin 내부의 오류 시 호출됨.
		 * 
		 * @param requestId 플러그인에서 제공한 request id.
		 * @param code 오류 코드값.
		 * @param description 오류 설명.
		 */
		void onError(String requestId, String code, String description);

		/**
		 * 요청 결과 수신 시 호출됨.
		 */
		void onResult(StreamSource streamSource);
	}

	/**
	 * IapPlugin을 생성함. 생성 실패 시 exception 발생.
	 * @param environment 개발용 서버에 접속하려면 "development" 문자열을 명기함.
	 * @return IapPlugin
	 */
	static public IapPlugin create(Context context, String environment) {
		// Creation fails fast with InvalidMetadataException unless the manifest declares API
		// version 4, so no connector is built for a mismatched app.
		if (!isPluginValid(context)) {
			throw new InvalidMetadataException("metadata is invalid. check iap:api_version value.");
		}
		
		// The match ignores case, so "Development" also selects the debug connector and any other
		// value selects production; a null environment throws NullPointerException here.
		if (environment.equalsIgnoreCase("development")) {
			showDevelopmentToast(context);
			return new IapPlugin(context, true);
		} else {
			return new IapPlugin(context, false);
		}
	}
	
	private static void showDevelopmentToast(final Context context) {
		// The toast is posted to the context's main looper, so create() may be called from any
		// thread without touching the UI off the main thread.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "\uac1c\ubc1c\uc6a9 \uc11c\ubc84\uc640 \uc5f0\uacb0\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Returns true only when the integer metadata iap:api_version is exactly 4; a missing key
	 * reads as 0 and fails, a missing metadata bundle raises a NullPointerException that is caught
	 * and gives false, and so does an unknown package name.
	 */
	private static boolean isPluginValid(Context context) {
		boolean result = false;
		
		try {
			String packageName = context.getPackageName();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			int version = ai.metaData.getInt("iap:api_version");
			
			if (version == Integer.valueOf("4")) result = true;
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * State shared by all requests: the context passed to foreground and payment commands, the
	 * client that serializes Request objects, and the connector that carries commands to the
	 * service.
	 */
	public Context context;
	public IapClient client;
	public IapConnector dispatcher;
	/**
	 * debugMode is passed to every command and to the receipt task; exited becomes true only in
	 * exit(), and after that every request method throws IllegalStateException.
	 */
	public boolean debugMode;
	public boolean exited;

	/**
	 * The connector and every command built later get the same debug flag, so one plugin instance
	 * does not mix development and production connectors.
	 */
	private IapPlugin(Context context, boolean debug) {
		this.context = context;
		this.debugMode = debug;
		this.client = new IapClient();
		this.dispatcher = new IapConnector(context, debug);
		this.exited = false;

		Log.d("[IAP]", "===============================================");
		Log.d("[IAP]", "API_VERSION : 4");
		Log.d("[IAP]", "SDK_VERSION : 16.03.00");
		Log.d("[IAP]", "BUILD_TIME : 20161123_174716");
		Log.d("[IAP]", "===============================================");
	}

	/**
	 * Leaves every field at its Java default: references null and both flags false.
	 */
	public IapPlugin() {
	}

	/**
	 * IapPlugin 사용을 종료.
	 */
	private void exit() {
		// exited is set first, so any request made after this point throws before reaching the
		// released binding.
		exited = true;
		dispatcher.sdk.unbind();
	}

	/**
	 * @exception IllegalStateException 사용자 예외 - exit() 호출 이후 사용.
	 */
	private Bundle dispatch(String requestData, ResultListener listener, ExecutionMode mode) {
		if (exited) throw new IllegalStateException("can't use IapPlugin after exit");

		Bundle rtn = null;
		
		// Only the two listed modes are handled; any other mode leaves rtn null, and getRequestId
		// then turns that into an empty string.
		switch (mode) {
		case BACKGROUND_ONLY:
			rtn = requestBackground(requestData, listener);
			break;
		case FOREGROUND_IF_NEEDED:
			rtn = requestForeground(requestData, listener);
			break;
		}
		return rtn;
	}
	
	/**
	 * Background 모드 요청을 수행
	 * 
	 * @return 결과 코드(req.rescode), 메시지(req.resmsg), 요청 id(req.id)를 담은 Bundle
	 * @exception IllegalStateException 사용자 예외 - exit() 호출 이후 사용예외.
	 */
	public Bundle requestBackground(final String requestData, final ResultListener listener) {
		if (exited) throw new IllegalStateException("can't use IapPlugin after exit");
		
		long timestamp = System.currentTimeMillis();
		AtomicLong counter = new AtomicLong(timestamp);
		// The counter is created fresh and getAndIncrement returns its starting value, so the id
		// is just the current time in milliseconds as text; a clock reading of 1234 gives the id
		// "1234".
		String reqId = String.valueOf(counter.getAndIncrement());
		
		// Background commands carry no Context, unlike the foreground and payment commands, and
		// are submitted with the final flag true.
		dispatcher.request(new AesCipher.DirectCommand(debugMode, reqId, requestData), listener, true);

		// The bundle is filled only after the command is handed off, so rescode 0 and "Request
		// success" mean the request was submitted; its outcome arrives through the listener.
		Bundle bundle = new Bundle();
		bundle.putInt("req.rescode", 0);
		bundle.putString("req.resmsg", "Request success");
		bundle.putString("req.id", reqId);
		return bundle;
	}

	/**
	 * Foreground 모드로 요청을 수행.
	 * 
	 * @return 결과 코드(req.rescode), 메시지(req.resmsg), 요청 id(req.id)를 담은 Bundle
	 * @exception IllegalStateException 사용자 예외 - exit() 호출 이후 사용예외.
	 */
	public Bundle requestForeground(final String requestData, final ResultListener listener) {
		if (exited) throw new IllegalStateException("can't use IapPlugin after exit");

		long timestamp = System.currentTimeMillis();
		AtomicLong counter = new AtomicLong(timestamp);
		String reqId = String.valueOf(counter.getAndIncrement());
		
		// Foreground commands need the plugin's Context and are submitted with the final flag
		// false, the same as payment commands.
		dispatcher.request(new AesCipher.ActivityCommand(debugMode, context, reqId, requestData), listener, false);

		Bundle bundle = new Bundle();
		bundle.putInt("req.rescode", 0);
		bundle.putString("req.resmsg", "Request success");
		bundle.putString("req.id", reqId);
		return bundle;
	}

	/**
	 * Product info sends one id and an empty id list; the request is serialized to a string,
	 * dispatched in the chosen mode, and only the id from the returned bundle is passed back.
	 */
	private String requestProductInfo(ResultListener listener, ExecutionMode mode, String productId) {
		if (productId == null) throw new IllegalArgumentException();

		Request request = new Request(ApiMethod.request_product_info.method(), new Request.Params(productId, new String[0]));
		String requestData = client.client.send(request);
		Bundle bundle = dispatch(requestData, listener, mode);
		return getRequestId(bundle);
	}

	/**
	 * productId is required; the varargs list is passed through as given.
	 */
	private String requestPurchaseHistory(ResultListener listener,  ExecutionMode mode, String productId, String... productIdList) {
		if (productId == null) throw new IllegalArgumentException();

		Request request = new Request(ApiMethod.request_purchase_history.method(), new Request.Params(productId, productIdList));
		String requestData = client.client.send(request);
		Bundle bundle = dispatch(requestData, listener, mode);
		return getRequestId(bundle);
	}

	private String changeProductProperties(ResultListener listener, ExecutionMode mode, String productStatus, String productType, String... productIdList) {
		// All three arguments are required, but an empty id list passes this check.
		if (productStatus == null || productType == null || productIdList == null) throw new IllegalArgumentException();

		Request request = new Request(ApiMethod.change_product_properties.method(), new Request.Params(productStatus, productType, productIdList));
		String requestData = client.client.send(request);
		Bundle bundle =  dispatch(requestData, listener, mode);
		return getRequestId(bundle);
	}

	private String checkPurchasability(ResultListener listener, ExecutionMode mode, String productType, String... productIdList) {
		if (productType == null || productIdList == null) throw new IllegalArgumentException();

		Request request = new Request(ApiMethod.check_purchasability.method(), new Request.Params(productType, productIdList));
		String requestData = client.client.send(request);
		Bundle bundle =  dispatch(requestData, listener, mode);
		return getRequestId(bundle);
	}

	/**
	 * Unlike requestPurchase, this returns the request id string directly rather than a Bundle.
	 */
	private String sendRequest(final ResultListener listener, final ReceiptData receipt) {
		if (exited) throw new IllegalStateException("can't use IapPlugin after exit");
		// The receipt is checked only for appId and productId. Other receipt fields may be
		// null.
		if ( receipt == null || receipt.appId == null || receipt.productId == null
				) throw new IllegalArgumentException();

		long timestamp = System.currentTimeMillis();
		AtomicLong counter = new AtomicLong(timestamp);
		String reqId = String.valueOf(counter.getAndIncrement());
		
		dispatcher.request(new AesCipher.PayCommand(debugMode, context, reqId, receipt), listener, false);
		return reqId;
	}

	/**
	 * 
	 * @param appId 필수.
	 * @param productId 필수.
	 * @param productName
	 * @param tid
	 * @param bpInfo
	 * @param listener
	 * @return 결과 코드(req.rescode), 메시지(req.resmsg), 요청 id(req.id)를 담은 Bundle
	 * @exception IllegalStateException 사용자 예외 - exit() 호출 이후 사용예외.
	 */
	private Bundle requestPurchase(final String appId, final String productId
			, final String productName, final String tid, final String bpInfo
			, final ResultListener listener) {
		if (exited) throw new IllegalStateException("can't use IapPlugin after exit");
		// productName, tid and bpInfo are optional and copied as given, including null.
		if ( appId == null || productId == null) throw new IllegalArgumentException();

		// The receipt is assembled through a builder that takes the two required ids, then built
		// into ReceiptData before the payment command is created.
		ReceiptData.Builder builder = new ReceiptData.Builder(appId, productId);
		builder.productName = productName;
		builder.tid = tid;
		builder.bpInfo = bpInfo;
		long timestamp = System.currentTimeMillis();
		AtomicLong counter = new AtomicLong(timestamp);
		String reqId = String.valueOf(counter.getAndIncrement());
		
		ReceiptData receipt = new ReceiptData(builder);
		dispatcher.request(new AesCipher.PayCommand(debugMode, context, reqId, receipt), listener, false);

		Bundle bundle = new Bundle();
		bundle.putInt("req.rescode", 0);
		bundle.putString("req.resmsg", "Request success");
		bundle.putString("req.id", reqId);
		return bundle;
	}
	
	/**
	 * 비동기(asynchronous) 방식으로 영수증 검증 결과를 수신.
	 * @param receipt 필수
	 * @param callback 필수
	 */
	private void fetchAsync(String receipt, String method, String queryString, ReceiptVerificationTask.ReceiptCallback callback) {
		if (exited) throw new IllegalStateException("can't use IapPlugin after exit");

		// Verification runs as a separate task started by execute(); its result goes to callback
		// rather than to a ResultListener, and no request id is produced.
		ReceiptVerificationTask task = new ReceiptVerificationTask(debugMode, receipt, method, queryString, callback);
		task.execute();
	}

	/**
	 * A null bundle gives an empty string; a bundle without req.id gives null.
	 */
	public static String getRequestId(Bundle bundle) {
		return bundle == null ? "" : bundle.getString("req.id");
	}
	
	/**
	 * 수신한 결과를 파싱하여 {@link #deliver(ServiceResponse)}로 전달하는 리스너.
	 */
	public static abstract class AbstractCallback implements ResultListener {
		/**
		 * Subclasses receive an already parsed ServiceResponse and never see the raw stream.
		 */
		protected abstract void deliver(ServiceResponse response);

		@Override
		public final void onResult(StreamSource streamSource) {
			// onResult is final: a non-empty stream is parsed with ReceiptParser, while a null or
			// empty stream is delivered as a response holding three empty strings and a null, so
			// deliver runs exactly once per result.
			if (streamSource != null && streamSource.getSize() > 0) {
				deliver(new ReceiptParser().parse(streamSource.getType()));
				return;
			}
			deliver(new ServiceResponse("", "", "", null));
		}

		private static void showInstallDialogForInquiry(final Context context, final DialogInterface.OnClickListener confirm, final DialogInterface.OnClickListener cancel) {
			// Each dialog helper posts an ErrorDialogRunnable to the main looper, so the dialog is
			// built on the UI thread whatever thread calls it; the two install variants differ
			// only in their fixed message.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ErrorDialogRunnable(context, "\uc0c1\ud488 \uc870\ud68c\ub97c \uc704\ud574 \uc11c\ube44\uc2a4 \ubaa8\ub4c8\n\uc124\uce58\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc124\uce58\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n(\uc811\uc18d\ud658\uacbd\uc5d0 \ub530\ub77c \ub370\uc774\ud130 \uc694\uae08\uc774\n\ubc1c\uc0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.)", confirm, cancel));
		}

		private static void showInstallDialogForPurchase(final Context context, final DialogInterface.OnClickListener confirm, final DialogInterface.OnClickListener cancel) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ErrorDialogRunnable(context, "\uc0c1\ud488 \uad6c\ub9e4\ub97c \uc704\ud574 \uc11c\ube44\uc2a4 \ubaa8\ub4c8\n\uc124\uce58\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc124\uce58\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n(\uc811\uc18d\ud658\uacbd\uc5d0 \ub530\ub77c \ub370\uc774\ud130 \uc694\uae08\uc774\n\ubc1c\uc0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.)", confirm, cancel));
		}

		private static void showDialog(final Context context, final String msg, final DialogInterface.OnClickListener confirm, final DialogInterface.OnClickListener cancel) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ErrorDialogRunnable(context, msg, confirm, cancel));
		}
	}

	/**
	 * Returns a fresh ReceiptParser, typed as the transport interface.
	 */
	private static IapTransport createResultParser() {
		return new ReceiptParser();
	}
}

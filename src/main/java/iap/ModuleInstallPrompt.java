/*
 * Shows install-confirmation dialogs by posting an ErrorDialogRunnable to a Handler on the main
 * looper, so callers may run on any thread. Two variants carry fixed prompt texts, while
 * showInstallDialog takes its message from the caller. All three pass the positive and negative
 * listeners through unchanged.
 */
package iap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

abstract class ModuleInstallPrompt {
	private static void showProductInquiryInstallDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// Dialogs must be shown on the UI thread, which is why the runnable is posted to a Handler
		// bound to the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ErrorDialogRunnable(context, "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)", positiveListener, negativeListener));
	}

	private static void showPurchaseInstallDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ErrorDialogRunnable(context, "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)", positiveListener, negativeListener));
	}

	private static void showInstallDialog(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ErrorDialogRunnable(context, message, positiveListener, negativeListener));
	}
}

/*
 * Builds JSON error strings and posts error dialogs to the main thread, through static members of
 * a class that cannot be instantiated. The builders return "" when JSONObject throws. Each dialog
 * helper wraps the context, a message and two click listeners in an ErrorDialogRunnable and posts
 * it to the main looper, so it runs later on the main thread and the helper may be called from any
 * thread.
 */
package iap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ErrorHelper
{
  /**
   * Key names matching the literals that the builders write.
   */
  private static final String ERROR_CODE_KEY = "errorCode";
  private static final String ERROR_MESSAGE_KEY = "errorMessage";
  private static final String REQUEST_ID_KEY = "requestId";
  
  private ErrorHelper() {}
  
  private static String buildErrorCodeJson(String errorCode)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("errorCode", errorCode);
      return json.toString();
    }
    catch (JSONException e) {}
    return "";
  }
  
  /**
   * JSONObject.put removes a key whose value is null, so a null argument leaves that key out of
   * the output.
   */
  private static String buildErrorJson(String requestId, String errorCode, String errorMessage)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("requestId", requestId);
      json.put("errorCode", errorCode);
      json.put("errorMessage", errorMessage);
      return json.toString();
    }
    catch (JSONException e) {}
    return "";
  }
  
  /**
   * Both payload methods delegate to buildErrorJson and so return identical text.
   */
  private static String buildErrorPayload(String requestId, String errorCode, String errorMessage)
  {
    return buildErrorJson(requestId, errorCode, errorMessage);
  }
  
  private static String buildErrorPayloadFallback(String requestId, String errorCode, String errorMessage)
  {
    return buildErrorJson(requestId, errorCode, errorMessage);
  }
  
  private static void showInquiryModuleDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    // The text is a fixed Korean prompt asking whether to install the service module needed to
    // look up products, noting that data charges may apply.
    new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)", positiveListener, negativeListener));
  }
  
  private static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, message, positiveListener, negativeListener));
  }
  
  private static void showPurchaseModuleDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)", positiveListener, negativeListener));
  }
}

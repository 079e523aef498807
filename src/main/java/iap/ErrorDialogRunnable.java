/*
 * Builds and shows a new AlertDialog each time it runs, using the caller's two click listeners.
 * Back or a touch outside goes through the cancel listener, which calls the negative listener. The
 * caller therefore handles one path for both declining and dismissing.
 */
package iap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the message with a positive and a negative button; run it on the main looper. Cancelling
 * the dialog counts as the negative answer, so the caller always gets one.
 */
final class ErrorDialogRunnable implements Runnable {
    private final Context context;
    private final String message;
    private final DialogInterface.OnClickListener positive;
    private final DialogInterface.OnClickListener negative;

    ErrorDialogRunnable(Context context, String message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative) {
        this.context = context;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public void run() {
        // Showing a dialog needs an activity's context and the main thread.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("\ud655\uc778", positive)
                .setNegativeButton("\ucde8\uc18c", negative)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Passes the same arguments the negative button would give.
                        negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .show();
    }
}

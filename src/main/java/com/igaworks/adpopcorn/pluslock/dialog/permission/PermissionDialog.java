/*
 * Builds the whole dialog in code from the constructor's arguments, with no layout resource: a
 * padded white vertical column holds an optional title, the message and a right-aligned row of the
 * negative and then the positive button. getDialogStyle supplies a theme to pass as the style
 * argument. The buttons only run the listeners given, so closing the dialog on a click is up to
 * those listeners.
 */
package com.igaworks.adpopcorn.pluslock.dialog.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog built in code: a title, a message and two buttons, as wide as widthRatio of the
 * screen.
 */
public class PermissionDialog extends Dialog {
	/** A dialog theme of the device with no action bar. */
	public static int getDialogStyle(Context context) {
		return android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
	}

	public PermissionDialog(Context context, float widthRatio, boolean cancelable, int style, boolean showTitle,
			String title, String message, String positiveText, View.OnClickListener positive,
			String negativeText, View.OnClickListener negative, boolean cancelOnTouchOutside) {
		// The style reaches Dialog's constructor, so it sets the window's look before any view
		// exists.
		super(context, style);
		// Window features have to be requested before setContentView runs at the end of the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		// 16 dp turned into pixels; at density 2.0 it is 32 px on every side and above and below
		// the message.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		root.setBackgroundColor(Color.WHITE);
		// With showTitle false the title text is ignored and the message is the first view.
		if (showTitle) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(18);
			root.addView(titleView);
		}
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setPadding(0, padding, 0, padding);
		root.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		// Gravity END pushes both buttons to the right edge; the negative button is added first,
		// so it sits to the left of the positive one.
		buttons.setGravity(Gravity.END);
		Button negativeButton = new Button(context);
		negativeButton.setText(negativeText);
		negativeButton.setOnClickListener(negative);
		buttons.addView(negativeButton);
		Button positiveButton = new Button(context);
		positiveButton.setText(positiveText);
		positiveButton.setOnClickListener(positive);
		buttons.addView(positiveButton);
		root.addView(buttons);

		// The width is a share of the screen's current width in pixels, for example 1080 × 0.9 =
		// 972 px; the height wraps the content.
		setContentView(root, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}

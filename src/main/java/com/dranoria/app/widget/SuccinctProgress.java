package com.dranoria.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dranoria.app.R;

/**
 * One app-wide loading dialog: a spinner with a message, shown while a request runs.
 */
public class SuccinctProgress {
	/**
	 * The one dialog on screen, or null; each show replaces it, so at most one is open.
	 */
	private static Dialog dialog;

	/**
	 * theme is the spinner style of the original icon set; this dialog has a single style, so it
	 * is not used.
	 */
	public static void showSuccinctProgress(Context context, String message, int theme,
			boolean isCanceledOnTouchOutside, boolean isCancelable) {
		// Closes a dialog still showing before the next is made.
		dismiss();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.succinct_progress_content);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.progress_message);
		// A null message hides the text view; an empty string keeps it, blank.
		if (message == null) {
			tvMessage.setVisibility(View.GONE);
		} else {
			tvMessage.setText(message);
		}
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		dialog.setCancelable(isCancelable);
		dialog.show();
	}

	// Same dialog without a message.
	public static void showSuccinctProgress2(Context context, int theme,
			boolean isCanceledOnTouchOutside, boolean isCancelable) {
		showSuccinctProgress(context, null, theme, isCanceledOnTouchOutside, isCancelable);
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when not showing; calling dismiss with no dialog does nothing.
		dialog = null;
	}
}

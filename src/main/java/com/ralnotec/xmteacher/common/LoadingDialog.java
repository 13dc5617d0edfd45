/*
 * Keeps at most one ProgressDialog, tied to the context it was made with.
 */
package com.ralnotec.xmteacher.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message. show may be called again while shown; hide and dismiss may be
 * called any number of times, shown or not.
 */
public class LoadingDialog {

	private ProgressDialog dialog;
	private Context owner;

	public void show(Context context, String message) {
		// A finishing activity can no longer show windows, so the call does nothing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// A new context dismisses the old dialog first, so a LoadingDialog moved between screens
		// leaves none behind.
		if (dialog == null || owner != context) {
			dismiss();
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			owner = context;
		}
		dialog.setMessage(message);
		dialog.show();
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.hide();
			} catch (RuntimeException e) {
				// the window went with its activity
			}
		}
	}

	public void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// the window went with its activity
			}
			// Cleared so the next show builds a fresh dialog.
			dialog = null;
			owner = null;
		}
	}
}

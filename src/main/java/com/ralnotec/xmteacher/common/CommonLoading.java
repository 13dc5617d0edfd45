/*
 * Wraps one LoadingDialog and remembers the context and message from createLoading, so show can
 * bring the same dialog back later.
 */
package com.ralnotec.xmteacher.common;

import android.content.Context;

/**
 * A loading dialog bound to one screen: createLoading makes and shows it, show shows it again.
 * hide and dismiss may be called any number of times.
 */
public class CommonLoading {

	private final LoadingDialog dialog = new LoadingDialog();
	private Context context;
	private String message;

	public void createLoading(Context context, String message) {
		this.context = context;
		this.message = message;
		dialog.show(context, message);
	}

	/**
	 * Before createLoading has run, this does nothing.
	 */
	public void show() {
		if (context != null) {
			dialog.show(context, message);
		}
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

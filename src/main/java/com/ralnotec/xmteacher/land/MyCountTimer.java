/*
 * Drives a resend button through a 60-second countdown. The constructor greys and disables the
 * button and saves its text, onTick writes the remaining seconds, and onFinish restores the saved
 * text and the end colour.
 */
package com.ralnotec.xmteacher.land;

import android.widget.Button;

/**
 * The send-code countdown: the button is disabled and greyed from the moment the timer is made,
 * counts down the seconds on its text for a minute, then gets back its text and colour and is
 * enabled again.
 */
public class MyCountTimer extends EnabledCountTimer {
	private static final int TIME = 60000;
	private Button btn;
	private int endColor;
	private CharSequence text;

	/**
	 * @param endColor   text colour when the button can be pressed again
	 * @param countColor text colour while counting down
	 */
	public MyCountTimer(Button btn, int endColor, int countColor) {
		super(btn, TIME);
		this.btn = btn;
		this.endColor = endColor;
		this.text = btn.getText();
		btn.setEnabled(false);
		btn.setTextColor(countColor);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Rounds up: 59001 ms shows 60, and 1 ms still shows 1.
		btn.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		btn.setText(text);
		btn.setTextColor(endColor);
	}
}

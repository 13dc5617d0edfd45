/*
 * Waits a set number of milliseconds and then enables the bound button again; the one-second ticks
 * do nothing in between.
 */
package com.ralnotec.xmteacher.land;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * 定时时间到，button设置可用
 */
public class EnabledCountTimer extends CountDownTimer {
	private TextView btn;

	public EnabledCountTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * timer is in milliseconds, and the tick interval is fixed at one second.
	 */
	public EnabledCountTimer(Button btn, int timer) {
		super(timer, 1000);
		this.btn = btn;
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
}

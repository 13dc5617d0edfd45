/*
 * Gives every subclass analytics page tracking under its simple class name, started in onResume
 * and ended in onPause, so each start is paired with an end.
 */
package com.ralnotec.xmteacher.base;

import android.app.Activity;

import com.ralnotec.xmteacher.common.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's activities: reports each page to the analytics like BaseFragment does, and
 * gives every activity its own loading dialog.
 */
public class BaseAgentActivity extends Activity {

	protected LoadingDialog mLoadingDialog = new LoadingDialog();

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}

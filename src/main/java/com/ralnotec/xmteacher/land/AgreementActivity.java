/*
 * Shows the agreement screen inside the base activity's frame with the agreement title set, and
 * closes it when the base layout's left title button is tapped.
 */
package com.ralnotec.xmteacher.land;

import android.os.Bundle;
import android.view.View;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseActivity;

/**
 * 合作协议
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_agreement_layout);
		setBaseTitle(getString(R.string.agreement_title));
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

}

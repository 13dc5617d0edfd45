/*
 * Shows the request-submission screen with the right button labelled for submitting; the left
 * button closes it, and other clicks are ignored.
 */
package com.ralnotec.xmteacher.user;

import android.os.Bundle;
import android.view.View;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseActivity;

public class Modification extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.modification_fragmant_layouts);
		setTitleText("提交申请");
		getBtnRight().setText("提交");
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		}
	}
}

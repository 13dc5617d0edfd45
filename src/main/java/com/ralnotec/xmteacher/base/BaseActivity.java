/*
 * Builds a shared screen frame with a title bar, a left image button, a right button and a content
 * area, then places each subclass's own layout inside that content area. onCreate must run before
 * addContentView or the title setters, because it assigns the fields they use. Clicks on both
 * buttons go to widgetClick, which each subclass implements.
 */
package com.ralnotec.xmteacher.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public abstract class BaseActivity extends BaseAgentActivity implements View.OnClickListener {

	private RelativeLayout content;
	private TextView titleText;
	private ImageButton btnLeft;
	private Button btnRight;
	private TextView baseTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_activity_layout);
		titleText = (TextView) findViewById(R.id.base_activity_title);
		btnLeft = (ImageButton) findViewById(R.id.base_activity_btnLeft);
		btnRight = (Button) findViewById(R.id.base_activity_btnRight);
		// Looks up the same id as titleText, so setBaseTitle and setTitleText both change one
		// view.
		baseTitle = (TextView) findViewById(R.id.base_activity_title);
		content = (RelativeLayout) findViewById(R.id.base_activity_content);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	@OnClick({ R.id.base_activity_btnLeft, R.id.base_activity_btnRight })
	public void onClick(View v) {
		widgetClick(v);
	}

	public abstract void widgetClick(View v);

	protected void addContentView(int layoutId) {
		// Passing content as the parent lets the new root's layout params resolve as
		// RelativeLayout params. Passing false means it is not attached yet, and the next line
		// attaches it.
		View view = LayoutInflater.from(BaseActivity.this).inflate(layoutId, content, false);
		content.addView(view);
		// Runs after the view is added, so xUtils injection can find views of the subclass layout.
		ViewUtils.inject(BaseActivity.this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public ImageButton getBtnLeft() {
		return btnLeft;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	public void setBaseTitle(String title) {
		baseTitle.setText(title);
	}

}

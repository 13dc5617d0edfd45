/*
 * Fragment base that inflates a shared layout with a title bar, two image buttons, a text button
 * and a content area. Subclasses call addContentView to add their own layout into that area.
 * Clicks from all three buttons are sent to widgetClick. onResume and onPause report page start
 * and end to Umeng analytics under the runtime class's simple name, so each concrete subclass is
 * counted as its own page.
 */
package com.ralnotec.xmteacher.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.common.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private Button rightButton;
	private TextView titleText;
	private RelativeLayout rlContent;
	private RelativeLayout titleRl;
	/**
	 * Created with the fragment itself, one per instance, for subclasses to show while they work.
	 */
	protected LoadingDialog mLoadingDialog = new LoadingDialog();

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same name as onPageStart so the analytics start and end calls pair up.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No parent is given, so layout attributes on the root of the shared layout are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.base_fragment_layout, null);
		leftBtn = (ImageButton) view.findViewById(R.id.base_fragment_btnLeft);
		rightBtn = (ImageButton) view.findViewById(R.id.base_fragment_btnRight);
		rightButton = (Button) view.findViewById(R.id.base_fragment_btnRight_2);
		titleText = (TextView) view.findViewById(R.id.base_fragment_txtTitle);
		rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
		titleRl = (RelativeLayout) view.findViewById(R.id.base_fragment_rltTitle);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		return view;
	}

	/**
	 * Only valid after onCreateView, because rlContent is null until then. Each call appends
	 * another view rather than replacing the previous one.
	 */
	protected void addContentView(int layoutId) {
		View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
		rlContent.addView(view);
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	public abstract void widgetClick(View v);

	public ImageButton getLeftBtn() {
		return leftBtn;
	}

	public ImageButton getRightBtn() {
		return rightBtn;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public RelativeLayout getTitleRl() {
		return titleRl;
	}

}

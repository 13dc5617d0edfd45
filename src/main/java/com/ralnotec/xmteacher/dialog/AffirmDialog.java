/*
 * Shows a confirmation dialog. Its title, message and button labels come from public fields that
 * callers must set before the first show, because onCreate copies them into the views only once.
 * Either button hides the dialog and passes that button's label to the listener, so the caller
 * tells OK from Cancel by comparing the string.
 */
package com.ralnotec.xmteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;

/**
 * 
 * 确认对话框，提示确认，3天之内修改否则系统默认。
 *
 */
public class AffirmDialog extends Dialog {

	public interface AffirmDialogListener{
		public void onClick(String text);
	}
	
	public String title = "提示";
	public String text = "老师确认上课后，3天内您未提出异议，系统将自动默认该课时已完成，课时费将支付给老师。";
	public String buttonOkText = "好的";
	public String buttonCancelText = "取消";
	/**
	 * When false, the cancel button is set to GONE, which leaves only the OK button in the layout.
	 */
	public boolean showButtonCancel = true;
	
	private TextView mTextView, mTextViewTitle;
	private Button mButtonOk, mButtonCancel;
	private AffirmDialogListener mListener;
	
	public AffirmDialog(Context context, AffirmDialogListener listener) {
		super(context);
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_affirm);
		mTextViewTitle = (TextView)findViewById(R.id.textview_dialog_title);
		mTextView = (TextView)findViewById(R.id.dialog_phone_no);
		mButtonOk = (Button)findViewById(R.id.dialog_affirm_btn_ok);
		mButtonCancel = (Button)findViewById(R.id.dialog_affirm_btn_cancel);
		mTextViewTitle.setText(title);
		mTextView.setText(text);
		mButtonOk.setText(buttonOkText);
		mButtonCancel.setText(buttonCancelText);
		mButtonCancel.setVisibility(showButtonCancel ? View.VISIBLE : View.GONE);
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide() keeps the dialog's window, so a later show() reuses the views that
				// onCreate already filled, and field changes made after the first show are not
				// applied. The listener is called after hiding and must be non-null.
				hide();
				mListener.onClick(buttonOkText);
			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				mListener.onClick(buttonCancelText);
			}
		});
	}
}

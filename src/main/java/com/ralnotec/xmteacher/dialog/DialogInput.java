/*
 * Shows a dialog with one editable field, pre-filled from text, with hint as its placeholder. Like
 * the title and button labels, these public fields are read once in onCreate, so they must be set
 * before the dialog is first shown. OK reports the typed text only when it is non-empty. Cancel
 * always reports an empty string. Both pass the button label so the listener can tell them apart.
 */
package com.ralnotec.xmteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;

public class DialogInput extends Dialog {
	
	public interface DialogInputListener{
		public void onClick(String buttonText, String inputText);
	}
	
	public String title = "输入";
	public String hint = "请输入";
	public String text = "";
	public String buttonOkText = "保存";
	public String buttonCancelText = "取消";
	public boolean showButtonCancel = true;
	
	private EditText mEditText;
	private Button mButtonOk, mButtonCancel;
	private TextView mTextViewTitle;
	private DialogInputListener mListener;
	
	public DialogInput(Context context, DialogInputListener listener) {
		super(context);
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);
		mTextViewTitle = (TextView)findViewById(R.id.textview_dialog_title);
		mEditText = (EditText)findViewById(R.id.editTextInput);
		mButtonOk = (Button)findViewById(R.id.dialog_input_btn_ok);
		mButtonCancel = (Button)findViewById(R.id.dialog_input_btn_cancel);
		mEditText.setText(text);
		mTextViewTitle.setText(title);
		mEditText.setHint(hint);
		mButtonOk.setText(buttonOkText);
		mButtonCancel.setText(buttonCancelText);
		mButtonCancel.setVisibility(showButtonCancel ? View.VISIBLE : View.GONE);
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = mEditText.getText().toString();
				// Empty input makes OK do nothing: the dialog stays open and the listener is not
				// called. The text is not trimmed, so a single space counts as input and is passed
				// on unchanged.
				if(input.length() > 0){
					dismiss();
					mListener.onClick(buttonOkText, input);
				}
			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Cancel discards whatever was typed and always reports "" as the input.
				mListener.onClick(buttonCancelText, "");
			}
		});
	}
	
	
}

/*
 * Collects the details for binding a bank card, sends a locally generated four-digit code to the
 * entered phone by SMS, and posts the card to the server once the typed code matches. The "send
 * code" button first runs checkInputDate, which copies every field into mBoundBankCard. It then
 * calls verification_code, which sets sendCode and phoneNumber. The submit button runs the same
 * check again, compares the typed code with sendCode, and starts addBoundBankCard or
 * updateBoundBankCard on a worker thread. Both report to handlerAddBoundBankCard on the main
 * thread, which finishes with RESULT_OK when errcode is "1".
 */
package com.ralnotec.xmteacher.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.CommanHttpPostOrGet;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.IDCardUtil;
import com.ralnotec.xmteacher.common.LoadingDialog;
import com.ralnotec.xmteacher.common.PhoneInfo;
import com.ralnotec.xmteacher.land.MyCountTimer;
import com.ralnotec.xmteacher.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写绑定银行卡信息
 */
public class Bankcard_information extends BaseActivity {
	/**开户卡全称*/
	EditText inputname;
	/**银行卡号*/
	EditText inputnumber;
	/**身份证号*/
	EditText inputid_card;
	/**开户行地区*/
	EditText inputarea;
	/**预留手机号*/
	EditText inputphone;
	/**开户卡支行*/
	EditText inputsubbranch;
	/**验证码*/
	EditText inputverification_code;
	/**发送验证码按钮*/
	Button mSendCode;
	
	/**
	 * Extra keys read by initParams: BUNDLE_KEY_BACK carries the bank's list position chosen in
	 * Bound_bank_card, and BUNDLE_KEY_ADD chooses the add or the update endpoint.
	 */
	public static final String BUNDLE_KEY_BACK = "back";
	public static final String BUNDLE_KEY_ADD = "add";
	
	private static final int REQUEST_CODE = 100;
	LoadingDialog mLoadingDialog = new LoadingDialog();
	
	/**
	 * Stays true when the screen is started without extras, so the add endpoint is used by
	 * default.
	 */
	private boolean mIsAddBoundBankCard = true;
	
	/**
	 * The one record that both requests read: initParams sets bank, and every checkInputDate call
	 * overwrites the text fields from the form.
	 */
	BoundBankCard mBoundBankCard = new BoundBankCard();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.bankcard_information);
		setBaseTitle("绑定银行卡");
		initView();
		initParams();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancel for REQUEST_CODE closes this screen as cancelled; other request codes go
		// to the base class.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	
	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no bank extra the index is 0, the first entry of Bound_bank_card's list.
			mBoundBankCard.bank = bundle.getInt(BUNDLE_KEY_BACK, 0);
			mIsAddBoundBankCard = bundle.getBoolean(BUNDLE_KEY_ADD, true);
		}
	}
	
	private void initView() {
		inputname=(EditText)findViewById(R.id.teacher_money_change_bankcard_inputname);
		inputnumber=(EditText)findViewById(R.id.teacher_money_change_bankcard_inputnumber);
		inputid_card=(EditText)findViewById(R.id.teacher_money_change_bankcard_inputId_card);
		inputarea=(EditText)findViewById(R.id.teacher_money_change_bankcard_inputarea);
		inputphone=(EditText)findViewById(R.id.teacher_money_change_bankcard_inputphone);
		inputsubbranch=(EditText)findViewById(R.id.teacher_money_change_bankcard_subbranch);
		inputverification_code=(EditText)findViewById(R.id.teacher_money_change_bankcard_inputverification_code);
		
		mSendCode=(Button)findViewById(R.id.teacher_money_change_bankcard_getcode_btn);
		mSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation comes first, so a code is only generated for a phone number that has
				// passed PhoneInfo.isValid.
				if (checkInputDate()) {
					 verification_code(inputphone.getText().toString());
					 // The countdown starts on the button even when verification_code only shows
					 // the no-network toast.
					 MyCountTimer timeCount=new MyCountTimer(mSendCode,0xfff30008,0xff969696);
					 timeCount.start();
				}
			}
		});
		
		Button btn = (Button) findViewById(R.id.teacher_money_change_bankcard_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInputDate reads the form again here, so mBoundBankCard.tel holds the phone
				// number as it is now, not as it was when the code was sent.
				if (checkInputDate()) {
					String vcode=inputverification_code.getText().toString();
					// sendCode is empty until a code has been generated, so pressing submit before
					// "send code" always shows the wrong-code toast.
					if (!sendCode.equals("") && !vcode.equals("")) {
						// Both the code and the phone must match. For example, a code sent to one
						// number still fails if the phone field has since been changed to another
						// number.
						if (sendCode.equals(vcode) && phoneNumber.equals(mBoundBankCard.tel)) {
							if (mIsAddBoundBankCard) {
								addBoundBankCard();
							} else {
								updateBoundBankCard();
							}
						} else {
							Toast.makeText(getActivity(), "请输入正确的验证码!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "请输入正确的验证码!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Checks run in order and only the first failure shows a toast. The card number must be 12 to
	 * 19 characters inclusive: 16 passes, 11 fails. The area needs at least 2 characters. The
	 * sub-branch is never checked. The fields are copied into mBoundBankCard even when validation
	 * fails.
	 */
	private boolean checkInputDate() {
		boolean valid = false;
		
		mBoundBankCard.uname = inputname.getText().toString();
		mBoundBankCard.card_number = inputnumber.getText().toString();
		mBoundBankCard.id_number = inputid_card.getText().toString();
		mBoundBankCard.address = inputarea.getText().toString();
		mBoundBankCard.tel = inputphone.getText().toString();
		mBoundBankCard.subbranch = inputsubbranch.getText().toString();
		
		if (0 == mBoundBankCard.uname.length()) {
			inputname.setFocusable(true);
			Toast.makeText(getActivity(), "请输入用户名称!", Toast.LENGTH_SHORT).show();
		} else if (mBoundBankCard.card_number.length() < 12 || mBoundBankCard.card_number.length() > 19) {
			Toast.makeText(getActivity(), "请输入正确的银行卡号!", Toast.LENGTH_SHORT).show();
		} else if (!IDCardUtil.isIDCard(mBoundBankCard.id_number)) {
			Toast.makeText(getActivity(), "请输入有效的身份证号!", Toast.LENGTH_SHORT).show();
		} else if (mBoundBankCard.address.length() < 2) {
			Toast.makeText(getActivity(), "请输开户行地区!", Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfo.isValid(mBoundBankCard.tel)) {
			Toast.makeText(getActivity(), "请输正确的手机号!", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {

		// Cancelling here does not close Bound_bank_card, which only finishes itself on RESULT_OK,
		// so the user returns to the bank list.
		case R.id.base_activity_btnLeft:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**添加绑定银行卡*/
	public void addBoundBankCard() {
		// The loading dialog shown here is hidden only by handlerAddBoundBankCard.
		if (Utils.isNetworkAvailable(getActivity())) {
			mLoadingDialog.show(getActivity(), "加载中");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							// Name, area and sub-branch are passed through Uri.encode because they
							// may hold non-ASCII text; card number, ID number and tel are appended
							// as typed.
							String result = HttpConnection
								.executeHttpPost(
										"boundBankCard" + "/"
												+ "addBoundBankCard",
										"userid=" + Memory.getCurrentUserId()+
										"&uname="+Uri.encode(mBoundBankCard.uname)+
										"&card_number="+mBoundBankCard.card_number+
										"&address="+Uri.encode(mBoundBankCard.address)+
										"&id_number="+mBoundBankCard.id_number+
										"&bank="+mBoundBankCard.bank+
										"&subbranch="+Uri.encode(mBoundBankCard.subbranch)+
										"&tel="+mBoundBankCard.tel, null);
							// handlerAddBoundBankCard ignores what; a null result is reported
							// there as a network problem.
							Message msgs = Message.obtain();
							msgs.what = 2;
							msgs.obj = result;
							handlerAddBoundBankCard.sendMessage(msgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the same parameters as addBoundBankCard to the update path, and reports to the same
	 * handler.
	 */
	public void updateBoundBankCard() {
		if (Utils.isNetworkAvailable(getActivity())) {
			mLoadingDialog.show(getActivity(), "加载中");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							String result = HttpConnection
								.executeHttpPost(
										"boundBankCard" + "/"
												+ "updateBoundBankCard",
										"userid=" + Memory.getCurrentUserId()+
										"&uname="+Uri.encode(mBoundBankCard.uname)+
										"&card_number="+mBoundBankCard.card_number+
										"&address="+Uri.encode(mBoundBankCard.address)+
										"&id_number="+mBoundBankCard.id_number+
										"&bank="+mBoundBankCard.bank+
										"&subbranch="+Uri.encode(mBoundBankCard.subbranch)+
										"&tel="+mBoundBankCard.tel, null);
							Message msgs = Message.obtain();
							msgs.what = 2;
							msgs.obj = result;
							handlerAddBoundBankCard.sendMessage(msgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created on the main thread, so its toasts and finish() run there. Success (errcode "1")
	 * returns RESULT_OK, which Bound_bank_card passes on to its own caller.
	 */
	private Handler handlerAddBoundBankCard = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingDialog.hide();
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result == null) {
				Toast.makeText(getActivity(), getString(R.string.net_reminder),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// getString throws JSONException when a key is missing, which leads to the
					// generic toast below.
					String errcode = json.getString("errcode");
					String errmsg = json.getString("errmsg");
					if (json.isNull("errcode")) {
					} else {
						// Any errcode other than "1" shows the server's errmsg and keeps the form
						// open so the user can retry.
						if ("1".equals(errcode)) {
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();;
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();;
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the reply is not JSON, a key is missing, or errcode is JSON null.
				// The leading "_" distinguishes this toast from the one for a null result.
				Toast.makeText(getActivity(), "_"+getString(R.string.net_reminder),
						Toast.LENGTH_SHORT).show();;
			}
		}
	};
	/**
	 * sendCode and phoneNumber are written by verification_code and read by the submit click;
	 * urlencode carries the encoded SMS text to the worker thread.
	 */
	private String sendCode="";  //生成的4位数字，用以发送短信
	private String urlencode="";
	private String phoneNumber="";
	/**验证码*/
	private void verification_code(String phone){
		//验证通过后，发送短信
		//验证码生成
		phoneNumber=phone;
		// Draws four digits from 0 to 9 with SecureRandom. Repeats are allowed because a list is
		// used, and leading zeros survive because the digits are joined as text: for example 0, 7,
		// 7, 3 gives "0773".
		List<Integer> set = new ArrayList<Integer>();
		Random random = new SecureRandom();
		int i = 0;
		while (set.size() < 4) {
			set.add(random.nextInt(10));
			i++;
		}
		Object[] objarray = set.toArray();
		sendCode="";  //重新赋值
		for (i = 0; i < objarray.length; i++) {
			sendCode=sendCode+objarray[i];
		}
		
		//短信内容
		String content=" <示例学堂>您本次操作的验证码为【"+sendCode+"】（10分钟内完成验证有效），请尽快完成验证。";
		try {
			// The message text is URL-encoded as GB2312 before it is put in the query string.
			urlencode=URLEncoder.encode(content, "GB2312");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		if (Utils.isNetworkAvailable(this)) {
			// The SMS request runs off the main thread; its raw reply is passed to handler under
			// the key "code" with what 2.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String strcode = CommanHttpPostOrGet
							.sendGet("http://si.800617.com:4400/SendSms.aspx/",
									"un=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&mobile="+phoneNumber+"&msg="+ urlencode);
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("code", strcode);
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			Toast.makeText(this, getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Receives the SMS reply. For what 2 it only parses and prints the "result" field; sendCode is
	 * left unchanged, so submit relies only on the locally generated value.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Toast.makeText(getActivity(), "银行卡添加成功！", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}else if(msg.what==2){
				// A missing or null reply becomes "", which fails JSON parsing and is caught
				// below.
				String Temp = msg.getData().getString("code", "");
				try {
					JSONObject json = new JSONObject(Temp);
					String sendcode = json.getString("result");
					System.out.println(sendcode);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	};
}

/*
 * Resets a forgotten password by phone number and then logs the user in with the new password. The
 * send button builds a four-digit code, texts it through an SMS gateway on a worker thread and
 * starts a countdown on the button. The save button checks the phone number, the password rules
 * and the confirmation, then posts the new password. Worker threads pass raw responses to the main
 * thread through handler (what 1 for the reset, 2 for the SMS), and a successful reset calls
 * login, whose reply arrives on handlerLogin. The outcome reaches the caller through setResult
 * before the screen finishes.
 */
package com.ralnotec.xmteacher.land;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.CommanHttpPostOrGet;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.PhoneInfo;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_password extends BaseAgentActivity {

	ImageView imgback;
	private EditText name, pwd, zc_ok;
	private Button save, mSend;
	private LinearLayout me_panduanmima, loin_phone_tishi,
			login_two_mima_tishi;
	/**
	 * strcode and message are rebuilt on every send tap. urlencode holds the GB2312-encoded
	 * message that the SMS thread reads.
	 */
	private String message, strcode, urlencode;

	/**
	 * Copies of the credentials passed to login, so the worker thread and the reply handler read
	 * the values that were actually submitted.
	 */
	String mName, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		me_panduanmima=(LinearLayout) findViewById(R.id.me_panduanmima);
		loin_phone_tishi=(LinearLayout) findViewById(R.id.loin_phone_tishi);
		login_two_mima_tishi=(LinearLayout) findViewById(R.id.loginmima_tishi);
		pwd = (EditText) findViewById(R.id.setpwds);
		zc_ok = (EditText) findViewById(R.id.forgetok);
		name = (EditText) findViewById(R.id.forgetname);
		imgback = (ImageView) findViewById(R.id.backforget);
		imgback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mSend = (Button) findViewById(R.id.forget_password_send_verification);
		mSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码
				verification_code();
				// The countdown starts on every tap, whether or not verification_code found a
				// network.
				MyCountTimer timeCount = new MyCountTimer(mSend, 0xFFF30008,
						0xFF969696);
				timeCount.start();
			}
		});
		
		save=(Button) findViewById(R.id.BaoCunforget);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mima1=pwd.getText().toString();
				String mima2=zc_ok.getText().toString();
				// All four flags start false on each tap, so every check is re-evaluated from the
				// current field contents.
				boolean isZimu=false;//包含数字
				boolean isWei=false;//长度在8到16位之间
				boolean isphone=false;//电话正确
				boolean issame=false;//两次输入一致
			if (PhoneInfo.isValid(name.getText().toString())) {
				isphone=true;
				loin_phone_tishi.setVisibility(View.INVISIBLE);
			}else
			{
				loin_phone_tishi.setVisibility(View.VISIBLE);
			}
			// Both checks run inside the loop, so an empty password leaves isZimu and isWei false.
			// For example, "abcd1234" has length 8 and contains a digit, which sets both flags.
			for (int n = 0; n < mima1.length(); n++) {
				  // 判断是否包含数字
				if  (Character.isDigit(mima1.charAt(n))) {
					isZimu=true;
				}
				if(mima1.length()>=8&&mima1.length()<=16){
					isWei=true;
				}
			}
			if (isZimu&&isWei) {
				me_panduanmima.setVisibility(View.INVISIBLE);
			}else
			{
				me_panduanmima.setVisibility(View.VISIBLE);
			}
			// When both fields are empty, the rule hint is shown and the mismatch hint is hidden.
			// issame stays false, so the request is not sent.
			if (mima1.equals("")&&mima2.equals("")) {
				me_panduanmima.setVisibility(View.VISIBLE);
				login_two_mima_tishi.setVisibility(View.INVISIBLE);
			}else if (mima1.equals(mima2)) {
				issame=true;
				login_two_mima_tishi.setVisibility(View.INVISIBLE);
			}else
			{
				login_two_mima_tishi.setVisibility(View.VISIBLE);
			}
				// The request goes out only when the phone is valid, the password has a digit and
				// is 8 to 16 characters long, and both entries match.
				if (isZimu&&isWei&&isphone&&issame) {
					login_two_mima_tishi.setVisibility(View.INVISIBLE);
					if (Utils.isNetworkAvailable(getActivity())) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								// Runs off the main thread and reads the text fields directly, so
								// their values at this moment are what gets submitted.
								String str = HttpConnection.executeHttpPost(
										"user/updatePwdByUsername", "newPwd="
												+ Uri.encode(pwd.getText().toString())
												+ "&username="
												+ Uri.encode(name.getText().toString()),
										null);

								Message msg = Message.obtain();
								Bundle data = new Bundle();
								data.putString("str", str);

								// what 1 sends the reply to the reset branch of handler, and the
								// raw reply is stored under "str".
								msg.what = 1;
								msg.setData(data);
								handler.sendMessage(msg);

							}
						}).start();
					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.net_reminder),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * Runs on the main thread. For what 1, an errcode other than "1" shows a failure toast, and
	 * unparsable JSON shows the network toast; either way it returns before login. For what 2, the
	 * SMS reply is parsed and "result" is read, but nothing is done with it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(msg.getData().getString("str", ""));
					if (!obj.getString("errcode").equals("1")) {
						Toast.makeText(getActivity(), getString(R.string.changeno),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.net_reminder),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getActivity(),
						"密码重置成功",
						Toast.LENGTH_SHORT).show();
				// Logs in with the password the user just set, so a successful reset also signs
				// the user in.
				login(name.getText().toString(), pwd.getText().toString());
				
			} else if (msg.what == 2) {
				String Temp = msg.getData().getString("code", "");
				try {
					JSONObject obj = new JSONObject(Temp);
					obj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Draws four digits from 0 to 9 with SecureRandom, so digits may repeat. For example, draws 3,
	 * 0, 7, 1 give strcode "3071". It then builds the SMS text and sends it from a worker thread
	 * when a network is available.
	 */
	private void verification_code() {
		// 发送验证码
		List set = new ArrayList();
		// 产生随机数字
		Random random = new SecureRandom();
		for (int n1 = 0; set.size() < 4; n1++) {
			// 将4个0~9的随机数放入List中
			set.add(random.nextInt(10));
		}
		// 将List中的内容放入数组中
		Object object[] = set.toArray();
		// Reset first so repeated taps do not append to an older code.
		strcode = "";
		for (int i = 0; i < object.length; i++) {
			strcode += object[i];
		}
		message = " <家学天地>您本次操作的验证码为【" + strcode
				+ "】（10分钟内完成验证有效），请尽快完成验证。";
		/*
		 * ============================================================
		 * 因为涉及中文问题，必须将中文变为Url编码作传输
		 * ============================================================
		 */
		try {
			// If the encoding throws, urlencode keeps the value it had before.
			urlencode = URLEncoder.encode(message, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The phone number is taken unencoded from the name field, and the gateway
					// reply is handed to handler as what 2.
					String code = CommanHttpPostOrGet
							.sendGet(
									"http://si.800617.com:4400/SendSms.aspx/",
									"un=" + "YOUR_SMS_USERNAME" + "&pwd=" + "YOUR_SMS_PASSWORD"
											+ "&mobile="
											+ name.getText().toString()
											+ "&msg=" + urlencode);
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("code", code);
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}).start();

		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}

	}
	/*
	 * 登陆的方法
	 */

	private void login(String name, String password) {
		// Stored in fields because the anonymous Runnable reads them after this method returns.
		mName = name;
		mPassword = password;

		if (Utils.isNetworkAvailable(getActivity())) {
			// The dialog stays up until handlerLogin receives the reply.
			mLoadingDialog.show(getActivity(), "登陆中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// userType is always 1 on this screen. The reply is posted without a what
					// value, and handlerLogin does not check one.
					String teach = HttpConnection.executeHttpPost("user/login",
							"username=" + Uri.encode(mName) + "&password=" + Uri.encode(mPassword)
									+ "&userType=1", null);

					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("teach", teach);
					msg.setData(data);

					handlerLogin.sendMessage(msg);
				}
			}).start();

		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dismisses the loading dialog first, then acts on "flag". With "1", it stores the user id and
	 * first-login flag in Memory and in preferences, saves the password from the field, and
	 * finishes with RESULT_OK. Any other flag finishes with RESULT_CANCELED, and "2" also shows a
	 * no-user toast. On a JSON error it shows the network toast and the screen stays open.
	 */
	private Handler handlerLogin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mLoadingDialog.dismiss();

			String Temp = msg.getData().getString("teach", "");
			try {
				JSONObject jsonObject = new JSONObject(Temp);
				String flog = jsonObject.getString("flag");
				if (flog.equals("2")) {
					Toast.makeText(getActivity(),
							getString(R.string.loginnouser),
							Toast.LENGTH_LONG).show();
				}

				if (flog.equals("1")) {
					String userid = jsonObject.getString("userid");
					Memory.setUserId(userid);// 将userid存储在Memory中，供其它页面使用
					Memory.firstLogin = jsonObject.getString("firstLogin");
					Memory.islogin = true;
					SharedPreferencesUtil.setValue(getActivity(), "userid",
							userid);
					SharedPreferencesUtil.setPassword(getActivity(), pwd
							.getText().toString());
					SharedPreferencesUtil.setValue(getActivity(),
							"firstLogin", Memory.firstLogin);
					setResult(RESULT_OK);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.net_reminder),
						Toast.LENGTH_SHORT).show();
			}

		}
	};
}

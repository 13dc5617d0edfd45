/*
 * Settings screen: shows the current username (a phone number), logs out, opens password change
 * and the about dialog, and runs a change-phone dialog. In that dialog, the send button checks the
 * new number, builds a 4-digit code into strcode, remembers the number in codephone and sends an
 * SMS from a worker thread. The OK button checks the typed password against the stored one,
 * validates the number and requires the typed code and number to match strcode and codephone. Only
 * then does sendChangePhone ask the server to update the username. On success, handlerChangeName
 * saves the new name and updates the label. A code must therefore be sent before OK can succeed.
 */
package com.ralnotec.xmteacher.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.CommanHttpPostOrGet;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.PhoneInfo;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.land.MyCountTimer;
import com.ralnotec.xmteacher.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：设置主界面
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Application object cast in onCreate; supplies the teacher id and username and is cleared on
	 * logout.
	 */
	private Memory memory;// 全局
	@ViewInject(R.id.setting_out_login_btn)
	private Button outLogin; // 退出登陆按钮
	@ViewInject(R.id.setting_revise_phone_btn)
	private Button setting_revise_phone_btn; // 修改手机号按钮
	private String userId;
	@ViewInject(R.id.see)
	private Button see;// 关于我们
	@ViewInject(R.id.changepwd)
	private Button changepwd;// 修改密码

	/**
	 * The requested new username, kept in a field so the worker thread and handlerChangeName both
	 * read the same value.
	 */
	private String username = "";
	//修改手机对话框
	Dialog dialogphone;
	// 修改手机对话框中
	private EditText pas; // 输入密码
	private LinearLayout pass_alert;// 密码提示
	private LinearLayout phone_alert;// 手机号
	private EditText code;// 输入验证码编辑
	private EditText stu_new_phone; // 手机号的
	private LinearLayout stu_sendcodeno;// 验证提示
	private Button Send_verification_code;// 发送验证码
	/**
	 * Stored password, re-read on every OK click.
	 */
	private String pasw;
	/**
	 * Last generated code; null until the first send, which the OK check relies on.
	 */
	private String strcode;
	private String message;
	private String urlencode;
	private String phone;
	/**
	 * Snapshot of the number at send time, so OK fails if the number is edited after the code was
	 * sent.
	 */
	private String codephone;// 验证码发往的手机号
	private TextView txtone;
	
	private LinearLayout stu_codeno;// 已发送提示的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseTitle("设置");
		addContentView(R.layout.setting_layout);
		memory = (Memory) getApplicationContext();
		 // Read once here; the update request always uses this id.
		 userId = memory.getteachersId();
		phone = memory.getusername();
		txtone = (TextView) findViewById(R.id.textone);
		if (phone != null) {
			txtone.setText(phone);
		}
	}

	@Override
	@OnClick({ R.id.setting_out_login_btn, R.id.setting_revise_phone_btn, R.id.changepwd, R.id.see })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		case R.id.setting_revise_phone_btn:
			changephonedigog();
			break;
		case R.id.changepwd:
			// 修改密码
			Intent it = new Intent(SettingActivity.this, Modify_logonpassword.class);
			startActivity(it);
			break;
		case R.id.see:
			// 关于我们
			aboutour();
			break;
		// Clears the in-memory session and the stored "userid", then switches the main screen to
		// its home tab before closing; Memory.mainActivity must already be set.
		case R.id.setting_out_login_btn:
			// 退出登陆
			memory.userInfo = null;
			Memory.islogin = false;
			memory.setteachersId(null);
			memory.setusername("");
			SharedPreferencesUtil.setValue(this, "userid", "");
			Memory.mainActivity.changeTabFragmentHome();
			finish();
			break;
		default:
			break;
		}
	}

	private void aboutour() {
		/**
		 * 关于我们
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View roView = getLayoutInflater().inflate(R.layout.aboutourdiog, null);
		TextView txt = (TextView) roView.findViewById(R.id.txt);
		txt.setText(getString(R.string.aboutour));
		builder.setView(roView);
		builder.create();
		builder.show();
	}


	private void changephonedigog() {
		/**
		 * 修改手机号的对话框
		 */
		AlertDialog.Builder yesphone = new AlertDialog.Builder(this);
		View roView = getLayoutInflater().inflate(R.layout.yesphonediaog, null);
		yesphone.setView(roView);
		// Kept in a field so handlerChangeName can dismiss the dialog after a successful update.
		dialogphone = yesphone.create();
		dialogphone.show();
		// These fields are reassigned each time the dialog opens, so the listeners and handlers
		// always refer to the latest dialog's views.
		pas = (EditText) roView.findViewById(R.id.stu_pas);// 输入密码
		stu_new_phone = (EditText) roView.findViewById(R.id.stu_new_phone);// 输入新的手机号
		code = (EditText) roView.findViewById(R.id.stu_code);// 输入验证码
		pass_alert = (LinearLayout) roView.findViewById(R.id.stu_new_password_alert); // 密码提示
		phone_alert = (LinearLayout) roView.findViewById(R.id.stu_new_phone_alert);// 手机号提示
		stu_sendcodeno = (LinearLayout) roView.findViewById(R.id.stu_sendcodeno);// 错误提示验证码
		Send_verification_code = (Button) roView.findViewById(R.id.Send_verification_code);// 发送验证码
		Send_verification_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 发送验证码
				// 隐藏提示语句
				if (PhoneInfo.isValid(stu_new_phone.getText().toString())) {
					phone_alert.setVisibility(View.INVISIBLE);
					verification_code();
					// 按钮改变颜色
					MyCountTimer timeCount = new MyCountTimer(Send_verification_code, 0xfff30008, 0xff969696);// 倒计时
					timeCount.start();
				} else {
					phone_alert.setVisibility(View.VISIBLE);
				}
			}
		});
		
		Button ok = (Button) roView.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String pwd = pas.getText().toString();// 输入密码
				pasw = SharedPreferencesUtil.getPassword(SettingActivity.this);
				boolean isphone = false;
				boolean issame = false;
				// All three checks set their hints independently, so every failing field is marked
				// on one click.
				if (pasw.equals(pwd)) {
					issame = true;
					pass_alert.setVisibility(View.INVISIBLE);
				} else {
					pass_alert.setVisibility(View.VISIBLE);
				}

				if (PhoneInfo.isValid(stu_new_phone.getText().toString())) {
					isphone = true;
					phone_alert.setVisibility(View.INVISIBLE);
				} else {
					phone_alert.setVisibility(View.VISIBLE);
				}
				// 未发送验证码时 strcode 为 null
				if (strcode != null && strcode.equals(code.getText().toString()) && stu_new_phone.getText().toString().equals(codephone)) {
					stu_sendcodeno.setVisibility(View.INVISIBLE);
					if (isphone&&issame) {
						sendChangePhone(stu_new_phone.getText().toString());
					}
				} else {
					stu_sendcodeno.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * 发送验证码
	 */
	private void verification_code() {
		// Draws digits 0–9 until the list holds four; repeats are allowed, e.g. 7, 0, 7, 3.
		List set = new ArrayList();
		SecureRandom random = new SecureRandom();
		for (int i = 0; set.size() < 4; i++) {
			set.add(random.nextInt(10));
		}
		Object digits[] = set.toArray();
		// Concatenated as text, so leading zeros are kept, e.g. digits 0, 4, 1, 2 give "0412".
		strcode = "";
		for (int i = 0; i < digits.length; i++) {
			strcode += digits[i];
		}
		codephone = stu_new_phone.getText().toString();
		message = " <知书园>您本次操作的验证码为【" + strcode + "】（10分钟内完成验证有效），请尽快完成验证。";
		try {
			// Encodes the message in GB2312 for the query string; if encoding fails, urlencode
			// keeps its previous value.
			urlencode = URLEncoder.encode(message, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = CommanHttpPostOrGet.sendGet("http://si.800617.com:4400/SendSms.aspx/", "un=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&mobile="
							+ stu_new_phone.getText().toString() + "&msg=" + urlencode);
					Message msgs = Message.obtain();
					Bundle data = new Bundle();
					// The raw SMS service reply is passed under the key "code".
					data.putString("code", result);
					msgs.setData(data);
					handlercode.sendMessage(msgs);
				}
			}).start();
		} else {
			Toast.makeText(this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handlercode = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getString returns "" when the reply is missing or null, which makes the JSON parse
			// throw and be caught; otherwise only the "result" field is printed and the UI does
			// not change.
			String Temp = msg.getData().getString("code", "");
			try {
				JSONObject jsonObject = new JSONObject(Temp);
				String sendcode = jsonObject.getString("result");
				System.out.println(sendcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 请求修改用户名（手机号）
	 */
	private void sendChangePhone(final String name) {
		username = name;
		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A null result posts no message, so the user sees no feedback for that case.
					String result = HttpConnection.executeHttpGet("user/updateUsername/", "uid=" + userId + "&username=" + username, null);
					if (result != null) {
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("str", result);
						msg.setData(data);
						handlerChangeName.sendMessage(msg);
					}
				}
			}).start();
		} else {
			Toast.makeText(this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 修改用户名返回
	 */
	private Handler handlerChangeName = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String temp = msg.getData().getString("str", "");
			try {
				JSONObject jsonObject = new JSONObject(temp);
				String code = jsonObject.getString("errcode");
				String errmsg = jsonObject.getString("errmsg");
				// Here errcode "1" means success; any other code shows the server's errmsg.
				if ("1".equals(code)) {
					// 保存用户名称
					SharedPreferencesUtil.setValue(SettingActivity.this, "name", username);
					memory.setusername(username);
					Toast.makeText(SettingActivity.this, "信息修改成功", Toast.LENGTH_SHORT).show();
					txtone.setText(stu_new_phone.getText().toString());
					if (dialogphone!=null) {
						// Hides the password hint before dismissing, so the next opening of the
						// dialog does not start with it showing.
						pass_alert.setVisibility(View.INVISIBLE);
						dialogphone.dismiss();
					}
				} else {
					Toast.makeText(SettingActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}

/*
 * Signs a user in with a phone number and password, and opens password recovery and registration.
 * login validates the inputs in order, shows a waiting dialog and posts the credentials from a
 * worker thread. handler parses the reply on the main thread, closes the dialog and, on success,
 * stores the user id, password and first-login flag before finishing. Recovery is started for a
 * result, so a successful reset, which already logs in, also closes this screen with RESULT_OK.
 */
package com.ralnotec.xmteacher.land;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.PhoneInfo;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseAgentActivity implements OnClickListener {
	/**
	 * Matches the result from Forget_password in onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;
	private EditText name, pwd;
	private Button login;
	private TextView findkey, register;
	private RelativeLayout login_key;
	private Memory mycun;

	private ImageButton login_btnLeft;
	private LinearLayout outermost_layer;
	private Dialog dialog, registerlog;
	private CheckBox rigthCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mycun = (Memory) getApplication();
		name = (EditText) findViewById(R.id.loginname);
		pwd = (EditText) findViewById(R.id.loginpwd);
		login = (Button) findViewById(R.id.login);

		findkey = (TextView) findViewById(R.id.findkey);
		register = (TextView) findViewById(R.id.register);
		login_btnLeft = (ImageButton) findViewById(R.id.login_btnLeft);
		outermost_layer = (LinearLayout) findViewById(R.id.outermost_layer);
		login_btnLeft.setOnClickListener(this);

		// 找回密码
		findkey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Login.this, Forget_password.class);
				// Started for a result so that a reset followed by a successful login can close
				// this screen too.
				startActivityForResult(it, REQUEST_CODE);
			}
		});
		// 注册
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registerdiaolg();
			}
		});
		login_key = (RelativeLayout) findViewById(R.id.login_key);

		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login(name.getText().toString(), pwd.getText().toString());
			}
		});

		// Hides the keyboard on any touch of the outer layout and returns false, so the touch
		// still reaches the views inside it.
		outermost_layer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.closeSoftInput(Login.this);
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			// Only RESULT_OK from the reset screen passes this check. The screen then forwards
			// RESULT_OK to its own caller and finishes.
			if (resultCode != RESULT_CANCELED && resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	String mName, mPassword;

	private void login(String name, String password) {
		mName = name;
		mPassword = password;

		// Checks run in order: empty phone, invalid phone, empty password. Each failure shows one
		// toast and sends nothing.
		if (mName.equals("")) {
			Toast.makeText(Login.this, getString(R.string.inputnull),
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfo.isValid(mName)) {
			Toast.makeText(Login.this, getString(R.string.inputphone),
					Toast.LENGTH_SHORT).show();
		} else if (mPassword.equals("")) {
			Toast.makeText(Login.this, getString(R.string.keyhava),
					Toast.LENGTH_SHORT).show();
			login_key.setVisibility(View.INVISIBLE);
		} else {

			if (Utils.isNetworkAvailable(this)) {
				// Must run before the thread starts, because handler dismisses the dialog field
				// this call creates.
				login_AlertDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String teach = HttpConnection.executeHttpPost(
								"user/login", "username=" + Uri.encode(mName)
										+ "&password=" + Uri.encode(mPassword)
										+ "&userType=1", null);
						
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("teach", teach);
						msg.setData(data);

						handler.sendMessage(msg);
					}
				}).start();

			} else {
				Toast.makeText(Login.this, getString(R.string.net_reminder),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Flag "2" closes the dialog and reports an unknown user. Flag "3" shows the login_key view,
	 * and any other flag hides it. Flag "1" saves the user id through the application object, sets
	 * the Memory flags, persists the id, password and first-login value, and finishes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String Temp = msg.getData().getString("teach", "");
			try {

				JSONObject jsonObject = new JSONObject(Temp);
				String flog = jsonObject.getString("flag");
				if (flog.equals("2")) {
					dialog.dismiss();
					Toast.makeText(Login.this, getString(R.string.loginnouser),
							Toast.LENGTH_LONG).show();
				}
				if (flog.equals("3")) {
					dialog.dismiss();
					login_key.setVisibility(View.VISIBLE);
				} else {
					login_key.setVisibility(View.INVISIBLE);
				}

				if (flog.equals("1")) {
					dialog.dismiss();
					String userid = jsonObject.getString("userid");
					mycun.setteachersId(userid);
					Memory.firstLogin = jsonObject.getString("firstLogin");
					Memory.islogin = true;
					SharedPreferencesUtil.setValue(Login.this, "userid", userid);
					// mPassword is the value captured when the request was made, not the current
					// field text.
					SharedPreferencesUtil.setPassword(Login.this, mPassword);
					SharedPreferencesUtil.setValue(Login.this, "firstLogin",
							Memory.firstLogin);
					
					
					finish();
				} 

			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(Login.this, getString(R.string.net_reminder),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	// 登陆框
	public void login_AlertDialog() { // 生成登陆界面
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);

		View rooView = getLayoutInflater().inflate(R.layout.login_diaog, null);

		builder.setView(rooView);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds a fresh dialog on every call and replaces registerlog and rigthCheckBox. Registration
	 * only continues to Perfect_data when the agreement box is checked.
	 */
	public void registerdiaolg() {
		// 注册
		AlertDialog.Builder registerbuilder = new AlertDialog.Builder(this);
		View rView = getLayoutInflater().inflate(R.layout.register_dialg, null);
		registerbuilder.setView(rView);
		registerlog = registerbuilder.create();
		registerlog.show();
		// 关闭
		ImageView closes = (ImageView) rView.findViewById(R.id.closee);
		// 确认
		rigthCheckBox = (CheckBox) rView.findViewById(R.id.dui);
		TextView open_agreement = (TextView) rView
				.findViewById(R.id.open_agreement);
		open_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AgreementActivity.class);
				startActivity(intent);
			}
		});

		closes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				registerlog.dismiss();
			}
		});
		// 开始
		final Button registerinew = (Button) rView
				.findViewById(R.id.registerinew);
		registerinew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rigthCheckBox.isChecked()) {
					registerlog.dismiss();
					Intent it = new Intent(Login.this, Perfect_data.class);
					startActivity(it);
				} else {
					Toast.makeText(getActivity(), getString(R.string.no_select_agreemnet), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btnLeft:
			finish();
			break;
		}
	}
}

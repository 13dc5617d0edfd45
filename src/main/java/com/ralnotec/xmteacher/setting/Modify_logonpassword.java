/*
 * Changes the logged-in teacher's password after an SMS code check. Tapping the code button builds
 * a random four-digit code into smsInfo[0] and sends it to the phone number in usename on a worker
 * thread. The same tap starts a countdown on that button. Saving compares the typed code with
 * smsInfo[0], checks the new password's length and digits, and posts it on a worker thread.
 * handler then stores the password locally and closes the screen when the server returns errcode
 * 1.
 */
package com.ralnotec.xmteacher.setting;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.CommanHttpPostOrGet;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.land.MyCountTimer;
import com.ralnotec.xmteacher.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Modify_logonpassword extends BaseAgentActivity {

	private EditText keyword;
	private EditText code;
	private ImageView imgback;
	private Button save;
	private Button getcode;
	private String useId;
	private String usename;
	private Memory app;
	private TextView usephone;
	/**
	 * Slot 0 holds the code, slot 1 the message text, slot 2 its GB2312 URL-encoded form, and slot
	 * 3 the gateway response; a null slot 0 means no code has been requested yet.
	 */
	private String[] smsInfo = new String[4];
	/**
	 * Reads the server reply stored under "str"; a null reply falls back to "", which fails JSON
	 * parsing and shows the failure toast. errcode arrives as a string and is parsed to an int.
	 * Only 1 saves the new password to preferences and closes the screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String Temp = msg.getData().getString("str", "");
			try {
				JSONObject jsonObject = new JSONObject(Temp);
				int errcode = Integer.parseInt(jsonObject.getString("errcode"));

				if(errcode==1){
					SharedPreferencesUtil.setPassword(Modify_logonpassword.this, keyword.getText().toString());
					Toast.makeText(Modify_logonpassword.this,Modify_logonpassword.this.getString(R.string.changeyes), Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(Modify_logonpassword.this,Modify_logonpassword.this.getString(R.string.changeno), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Modify_logonpassword.this,Modify_logonpassword.this.getString(R.string.changeno), Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Only prints the gateway's "result" field; no other code depends on this reply.
	 */
	private Handler handlercode = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//头部不要标题
		setContentView(R.layout.change_logoinpassword);
		imgback = (ImageView) findViewById(R.id.imgback);
		usephone = (TextView) findViewById(R.id.usephone);
		keyword = (EditText) findViewById(R.id.me_key);
		code = (EditText) findViewById(R.id.code);
		getcode = (Button) findViewById(R.id.getcode);
		save = (Button) findViewById(R.id.me_ok);
		app = (Memory) getApplication();
		useId = app.getteachersId();
		usename = app.getusername();
		// Before the me tab has run (e.g. from the new-user prompt), the phone is in MainActivity's profile.
		if ("".equals(usename) && app.userInfo != null) {
			usename = app.userInfo.username;
		}
		// When usename is null, the phone label keeps its layout text.
		if(usename != null){
			usephone.setText(usename);
		}
		System.out.println(useId);
		imgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginkey();
			}
		});
		getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The countdown starts on every tap, whether or not a network was available to
				// send the code.
				sendcode();
				MyCountTimer timeCount = new MyCountTimer(getcode,
						0xFFF30008, 0xFF969696);
				timeCount.start();
			}
		});
	}
	/**
	 * Checks run in this order: no code requested yet, or an empty code field, gives the "plese"
	 * prompt; a mismatched code gives codeno; then the password rules apply; only a passing
	 * password with a network starts the upload.
	 */
	private void loginkey(){
		if(smsInfo[0]!=null){
			boolean isDigit = false;
			boolean isWei = false;
			if(code.getText().toString().equals("")){
				Toast.makeText(Modify_logonpassword.this, getString(R.string.plese), Toast.LENGTH_SHORT).show();
			}else if(smsInfo[0].equals(code.getText().toString())){

				if(keyword.getText().toString()!= null){
					// isDigit becomes true if any character is a digit. isWei becomes true inside
					// the loop when the length is 8 to 16, so an empty password never sets it. For
					// example, "abcdefg1" passes, "abcdefgh" fails for having no digit, and "a1"
					// fails for length.
					for(int i=0;i<keyword.getText().toString().length();i++){
						if(Character.isDigit(keyword.getText().toString().charAt(i))){
							isDigit = true;
						}
						if(keyword.getText().toString().length()>=8 && keyword.getText().toString().length()<=16){
							isWei = true;
						}
					}
					if(!isDigit||!isWei){
						Toast.makeText(this, getString(R.string.keynno), Toast.LENGTH_SHORT).show();
					}else{
						if (Utils.isNetworkAvailable(this)) {

							new Thread(new Runnable() {
								@Override
								public void run() {
									// The new password is URL-encoded and the user id is sent as
									// it is; the reply, possibly null, goes to handler under
									// "str".
									String result = HttpConnection
											.executeHttpPost(
													"user/updatePwd/",
													"uid="
															+ useId
															+ "&newPwd="
															+ Uri.encode(keyword
																	.getText()
																	.toString()),
													null);
									Message msg = Message.obtain();
									Bundle data = new Bundle();
									data.putString("str", result);
									msg.setData(data);
									handler.sendMessage(msg);
								}
							}).start();
						}else{
							Toast.makeText(this, this.getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
						}
					}
				}else{
				Toast.makeText(this, getString(R.string.pleseinput), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(Modify_logonpassword.this, getString(R.string.codeno), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(Modify_logonpassword.this, getString(R.string.plese), Toast.LENGTH_SHORT).show();
		}

	}
	/*
	 * * 发送验证码
     */
	private void sendcode(){
		// Draws four independent digits 0 to 9, so repeats are allowed. They are joined as text,
		// which keeps leading zeros; for example, 0, 7, 7, 3 gives "0773".
		List<Integer> set = new ArrayList<Integer>();
		SecureRandom ran = new SecureRandom();
		int i =0;
		while(set.size() < 4){
			set.add(ran.nextInt(10));
			i++;
		}
		Object[] digits = set.toArray();
		// Resetting before appending makes each tap replace the earlier code, so an older code
		// stops matching at once.
		smsInfo[0] = "";
		for(i = 0 ;i < digits.length;i++){
			smsInfo[0]+=digits[i];
		}
		smsInfo[1] = "<家学天地>您本次操作的验证码为【"+ smsInfo[0] +"】（10分钟内完成验证有效），请尽快完成验证。";
		try {
			smsInfo[2] = URLEncoder.encode(smsInfo[1],"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(Utils.isNetworkAvailable(this)){
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 通过短信网关把验证码发送到用户手机
					smsInfo[3] = CommanHttpPostOrGet.sendGet("http://si.800617.com:4400/SendSms.aspx/",
							"un=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&mobile=" + usename + "&msg=" + smsInfo[2]);

					// Hands the gateway reply to handlercode under "code"; a null reply falls back
					// to "" there.
					Message msgs = Message.obtain();
					Bundle data = new Bundle();
					data.putString("code", smsInfo[3]);
					msgs.setData(data);
					handlercode.sendMessage(msgs);
				}
			}).start();
		}else{
			Toast.makeText(this, Modify_logonpassword.this.getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}
}

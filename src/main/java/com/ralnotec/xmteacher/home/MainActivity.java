/*
 * Hosts four bottom tabs (home, student, message and me). Each tab swaps its fragment into one
 * container and restyles all four buttons so only the chosen one is highlighted. On create, if no
 * teacher id is held in Memory, it restores a stored login and fetches message counts. On each
 * resume with a known id, it loads the profile and evaluation statistics on a worker thread. Two
 * Handlers bring results back to the main thread: one refreshes the home fragment and may show a
 * one-time new-user prompt, and the other appends parsed counts to mList for the message tab.
 * Static references to the activity are kept in mainActivity and Memory.mainActivity.
 */
package com.ralnotec.xmteacher.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.adapter.MessageData;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.bean.UserInfo;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.IntentUtils;
import com.ralnotec.xmteacher.common.SharedPreferencesUtil;
import com.ralnotec.xmteacher.guidepage.GuidePageActivity;
import com.ralnotec.xmteacher.home.fragment.HomeFragment;
import com.ralnotec.xmteacher.home.fragment.MeFragment;
import com.ralnotec.xmteacher.home.fragment.MsgFragment;
import com.ralnotec.xmteacher.home.fragment.StudentFragment;
import com.ralnotec.xmteacher.land.Login;
import com.ralnotec.xmteacher.setting.Modify_logonpassword;
import com.ralnotec.xmteacher.utils.Utils;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener {

	private RelativeLayout homeRl;

	private RelativeLayout studentRl;

	private RelativeLayout msgRl;

	private RelativeLayout meRl;

	private Button homeBtn;

	private Button studentBtn;

	private Button msgBtn;

	private Button meBtn;

	private HomeFragment home;

	private StudentFragment studentFragment;

	private MsgFragment msgFragment;

	private MeFragment meFragment;

	public static MainActivity mainActivity;

	private Memory memory;

	private TextView mAllText;

	/**
	 * Parsed message-count records. Each successful count response appends a new entry instead of
	 * replacing the previous one. The list is placed in the message tab's arguments only when that
	 * fragment is first created.
	 */
	private ArrayList<MessageData> mList = new ArrayList<MessageData>();

	private String userid;

	private Dialog dialog_newUser;

	/**
	 * 避免重复请求服务器
	 */
	private boolean isload = true;

	/**
	 * Decided from the profile's firstLogin after it loads; "1" means the user is not new.
	 */
	private boolean isNewUser = false;

	/**
	 * Limits the new-user check in userInfohandler to the first profile result per activity
	 * instance. num is incremented whether or not the prompt was actually shown.
	 */
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Memory.mainActivity = this;
		ViewUtils.inject(this);
		initView();
		mainActivity = this;
		// The home tab is shown before Memory is read, so the first screen does not wait for login
		// state.
		changeTabFragmentHome();
		memory = (Memory) getApplicationContext();
		// With no id in memory, fall back to the stored login. The message-count request runs only
		// on this path, and only when a stored id is found.
		userid = memory.getteachersId();
		if (userid == null || userid.length() == 0) {
			// The stored firstLogin is copied into Memory together with the id. The id is then
			// marked as logged in only if it is non-empty.
			userid = SharedPreferencesUtil.getValue(this, "userid");
			Memory.firstLogin = SharedPreferencesUtil.getValue(this, "firstLogin");
			if (userid != null && userid.length() > 0) {
				Memory.islogin = true;
				memory.setteachersId(userid);
				getAllMessage();
			}
		}
		// Defaults to true, so with no saved flag the guide opens over this activity.
		// GuidePageActivity writes false when its close button is pressed.
		if (getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true)) {
			startActivity(new Intent(this, GuidePageActivity.class));
		}
	}

	private void initView() {
		homeRl = (RelativeLayout) findViewById(R.id.home_bottom_home_rl);
		studentRl = (RelativeLayout) findViewById(R.id.home_bottom_student_rl);
		msgRl = (RelativeLayout) findViewById(R.id.home_bottom_msg_rl);
		meRl = (RelativeLayout) findViewById(R.id.home_bottom_me_rl);

		homeBtn = (Button) findViewById(R.id.home_bottom_home_btn);
		homeBtn.setOnClickListener(this);

		studentBtn = (Button) findViewById(R.id.home_bottom_student_btn);
		studentBtn.setOnClickListener(this);

		msgBtn = (Button) findViewById(R.id.home_bottom_msg_btn);
		msgBtn.setOnClickListener(this);

		meBtn = (Button) findViewById(R.id.home_bottom_me_btn);
		meBtn.setOnClickListener(this);
		mAllText = (TextView) findViewById(R.id.message_total);
	}

	@Override
	protected void onResume() {
		super.onResume();
		userid = memory.getteachersId();
		// isload is false only while a profile fetch is running, so resuming during a fetch does
		// not start another one.
		if (userid != null && userid.length() > 0 && isload) {
			findUserById();
		}

	}

	private void findUserById() {
		if (Utils.isNetworkAvailable(MainActivity.this) && isload) {
			// Cleared before the thread starts and set back to true at the end of run(), whether
			// the requests succeed or throw.
			isload = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Both requests run one after the other on this worker thread. Each
						// response is parsed only if it is non-null.
						String teach = HttpConnection.executeHttpGet("user/findUserById/", "uid=" + userid,
								null);
						// 评价统计
						String evaluateInfo = HttpConnection.executeHttpGet("user/findUserEvaluateNumber",
								"tuid=" + userid, null);
						UserInfo userInfo = new UserInfo();
						if (teach != null) {
							JSONObject jsonObject = new JSONObject(teach);
							userInfo.setUserInfo(jsonObject);
							// A missing key throws JSONException. That jumps to the catch block
							// below, which skips the evaluation parse, the Memory update and the
							// handler message.
							userInfo.firstLogin = jsonObject.getString("firstLogin");
						}
						if (evaluateInfo != null) {
							JSONObject evaluateInfoJson = new JSONObject(evaluateInfo);
							userInfo.communicate = (float) evaluateInfoJson.getDouble("communicate");
							userInfo.teachAttitude = (float) evaluateInfoJson.getDouble("teachAttitude");
							userInfo.serve = (float) evaluateInfoJson.getDouble("serve");
							userInfo.evaluateTotal = evaluateInfoJson.getString("evaluateTotal");
							userInfo.favourableRate = evaluateInfoJson.getString("favourableRate");
							userInfo.compositeTotal = (float) evaluateInfoJson.getDouble("total");
							// Memory and the UI are updated only when the evaluation request
							// returned data. A profile response on its own is built into userInfo
							// but never published.
							memory.userInfo = userInfo;
							// Only the exact string "1" means not new. Any other firstLogin value
							// sets isNewUser to true.
							if ("1".equals(userInfo.firstLogin)) {
								isNewUser = false;
							} else {
								isNewUser = true;
							}
							userInfohandler.sendMessage(Message.obtain());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					isload = true;
				}

			}).start();
		} else {
			// Shown when the network check fails, because onResume already required isload before
			// calling here.
			Toast.makeText(this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so handleMessage runs on
	 * the main thread and may touch views and fragments.
	 */
	private Handler userInfohandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (num < 1) {
				showNewUserDialog();
				num++;
			}
			// home is normally set already by changeTabFragmentHome in onCreate. This only covers
			// the case where it is still null.
			if (home == null) {
				home = new HomeFragment();
			}
			home.setUserInfo();

		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_bottom_home_btn:
			changeTabFragmentHome();
			break;
		case R.id.home_bottom_student_btn:
			// The student, message and me tabs require Memory.islogin. Otherwise Login is opened
			// and the current tab and styling stay unchanged.
			if (!Memory.islogin) {
				IntentUtils.toActivity(MainActivity.this, Login.class, null, false);
				break;
			}
			resetTabBtnImg();
			changeTabBtnAllTextColor();
			studentBtn.setTextColor(Color.parseColor("#ffffff"));
			studentRl.setBackgroundResource(R.drawable.home_bottom_btn_bg);
			setDrawablesTop(studentBtn, R.drawable.home_student_icon_1);
			if (studentFragment == null) {
				studentFragment = new StudentFragment();
			}
			changeTabFragment(studentFragment);
			break;
		case R.id.home_bottom_msg_btn:
			if (!Memory.islogin) {
				IntentUtils.toActivity(MainActivity.this, Login.class, null, false);
				break;
			}
			resetTabBtnImg();
			changeTabBtnAllTextColor();
			msgBtn.setTextColor(Color.parseColor("#ffffff"));
			msgRl.setBackgroundResource(R.drawable.home_bottom_btn_bg);
			setDrawablesTop(msgBtn, R.drawable.home_msg_icon_1);
			Bundle data = new Bundle();
			if (mList != null) {
				data.putSerializable("msg", mList);
			}
			// Arguments are attached only when the fragment is first created. Later visits reuse
			// it, and the Bundle built just above is then not used.
			if (msgFragment == null) {
				msgFragment = new MsgFragment();
				msgFragment.setArguments(data);
			}
			changeTabFragment(msgFragment);
			break;
		case R.id.home_bottom_me_btn:
			if (!Memory.islogin) {
				IntentUtils.toActivity(MainActivity.this, Login.class, null, false);
				break;
			}
			resetTabBtnImg();
			changeTabBtnAllTextColor();
			meBtn.setTextColor(Color.parseColor("#ffffff"));
			meRl.setBackgroundResource(R.drawable.home_bottom_btn_bg);
			setDrawablesTop(meBtn, R.drawable.home_me_icon_1);
			if (meFragment == null) {
				meFragment = new MeFragment();
			}
			changeTabFragment(meFragment);

			break;

		default:
			break;
		}

	}

	private void changeTabFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.home_tab_ontent, fragment);
		// Allows the swap even after the activity's state has been saved, without an exception.
		// The change may then be missing if the activity is later restored from that state.
		ft.commitAllowingStateLoss();
	}

	public void changeTabFragmentHome() {
		if (home == null) {
			home = new HomeFragment();
		}
		// All tabs are reset first, then home is highlighted, so exactly one tab looks selected.
		resetTabBtnImg();
		changeTabBtnAllTextColor();
		homeBtn.setTextColor(Color.parseColor("#ffffff"));
		homeRl.setBackgroundResource(R.drawable.home_bottom_btn_bg);
		setDrawablesTop(homeBtn, R.drawable.home_bottom_home_img_1);
		changeTabFragment(home);
	}

	private void resetTabBtnImg() {
		// Resource id 0 removes the background from every tab container.
		homeRl.setBackgroundResource(0);
		studentRl.setBackgroundResource(0);
		msgRl.setBackgroundResource(0);
		meRl.setBackgroundResource(0);

		setDrawablesTop(homeBtn, R.drawable.home_bottom_home_img);
		setDrawablesTop(studentBtn, R.drawable.home_bottom_student_img);
		setDrawablesTop(msgBtn, R.drawable.home_bottom_msg_img);
		setDrawablesTop(meBtn, R.drawable.home_bottom_me_img);
	}

	private void changeTabBtnAllTextColor() {
		homeBtn.setTextColor(Color.parseColor("#999999"));
		studentBtn.setTextColor(Color.parseColor("#999999"));
		msgBtn.setTextColor(Color.parseColor("#999999"));
		meBtn.setTextColor(Color.parseColor("#999999"));
	}

	private void setDrawablesTop(Button btn, int id) {
		// Only the top drawable is set. The other three are null, which clears any start, end or
		// bottom icon.
		btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, loadDrawable(id), null, null);
	}

	/**
	 * Does nothing unless the latest profile load set isNewUser. Revise opens the password screen
	 * and then closes the prompt. Cancel only closes it.
	 */
	private void showNewUserDialog() {
		if (isNewUser) {
			AlertDialog.Builder dialog_newUserrbuilder = new AlertDialog.Builder(this);
			View dialogView = getLayoutInflater().inflate(R.layout.firstlogin, null);
			dialog_newUserrbuilder.setView(dialogView);
			dialog_newUser = dialog_newUserrbuilder.create();
			Button reviseButton = (Button) dialogView.findViewById(R.id.button_revise);
			Button cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
			dialog_newUser.setTitle("温馨提示 ：");
			dialog_newUser.show();
			reviseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, Modify_logonpassword.class);
					MainActivity.this.startActivity(intent);
					dialog_newUser.dismiss();

				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_newUser.dismiss();
				}
			});
		}
	}

	/**
	 * 获取所有提醒消息数量
	 */
	private void getAllMessage() {
		if (Utils.isNetworkAvailable(MainActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = HttpConnection.executeHttpGet("message/findMessageMsgTypeTotal",
							"userid=" + userid, null);
					// A null response is dropped without a message, so mList gets no entry.
					if (result != null) {
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("str", result);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The empty default makes new JSONObject("") throw JSONException, which is caught
			// below, and nothing is added.
			String strTemp = data.getString("str", "");
			// 解析返回的json
			try {
				JSONObject jObject = new JSONObject(strTemp);
				MessageData temp = new MessageData();
				// The six counts are read as strings. If any key is missing, the whole record is
				// skipped rather than added half-filled.
				temp.total = jObject.getString("total");
				temp.payment = jObject.getString("billTotal");
				temp.order = jObject.getString("orderTotal");
				temp.course = jObject.getString("courseTotal");
				temp.evaluation = jObject.getString("evaluateTotal");
				temp.system = jObject.getString("systemTotal");
				mList.add(temp);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};

	@SuppressWarnings("deprecation")
	private Drawable loadDrawable(int id) {
		// Uses the pre-theme getDrawable(int) overload, so drawables resolve without the activity
		// theme.
		return getResources().getDrawable(id);
	}
}

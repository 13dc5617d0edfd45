/*
 * Shows the teacher's own page: name, avatar, a row per grade and subject with its price, and a
 * week calendar for choosing teaching times. onCreateView wires the views and listeners, then
 * findinfo fetches the profile on a worker thread, writes it into the shared app.userInfo, and
 * posts message 1 to handler, which fills the views on the handler's thread. The set-date button
 * calls addTeachDate, which posts the calendar's selection, reports the result as message 2 and
 * then calls findinfo again so the calendar reflects the saved profile. The week arrows move the
 * calendar and show the header text it returns.
 */
package com.ralnotec.xmteacher.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseFragment;
import com.ralnotec.xmteacher.bean.UserInfo;
import com.ralnotec.xmteacher.calendar.WeekMonthView;
import com.ralnotec.xmteacher.common.DateUtils;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.IntentUtils;
import com.ralnotec.xmteacher.common.StringUtils;
import com.ralnotec.xmteacher.setting.Moneycenter;
import com.ralnotec.xmteacher.setting.SettingActivity;
import com.ralnotec.xmteacher.setting.SiteListActivity;
import com.ralnotec.xmteacher.user.UserInfoPage;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我
 *
 *
 */
public class MeFragment extends BaseFragment {

	private ImageView me_teacher_head_img;
	private TextView me_teacher_name_text;
	private RelativeLayout personageInformationRl;
	private Button setTeachDateBtn;
	private LinearLayout teacher_subject_ll;
	/**
	 * Static, so it holds the scroll view from the most recent onCreateView of any instance, until
	 * onDestroy clears it.
	 */
	public static ScrollView meFragmentSv;
	/**
	 * The last gradeSubjects array taken from a profile response.
	 */
	private JSONArray jsonArySubject;
	/**
	 * The row count from the last setTeacherSubject that ran; it starts at 0.
	 */
	private int subjectTotal;
	private TextView me_teacher_subject_text;
	private WeekMonthView weekMonthView;
	private BitmapUtils bitmapUtils;
	private RelativeLayout moneycenter;//帐户余额
	private Memory app;
	private String usrId;
	private TextView upweek_btn;//上周
	private TextView nextweek_btn;//下周

	private TextView weekText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		addContentView(R.layout.me_fragment_layout);
		teacher_subject_ll = (LinearLayout) view
				.findViewById(R.id.teacher_subject_ll);
		meFragmentSv = (ScrollView) view.findViewById(R.id.me_fragment_sv);
		personageInformationRl = (RelativeLayout) view
				.findViewById(R.id.personage_information);
		setTeachDateBtn = (Button) view.findViewById(R.id.set_teach_date_btn);
		weekText = (TextView) view.findViewById(R.id.me_fragment_week_text);
		me_teacher_subject_text=(TextView) view.findViewById(R.id.me_teacher_subject_text);
		// The set-date button and both week arrows use this fragment as their listener, so their
		// taps reach widgetClick.
		setTeachDateBtn.setOnClickListener(this);
		personageInformationRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserInfoPage.class);
				startActivity(intent);
			}
		});
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		setTitleText("我");
		getRightBtn().setVisibility(View.GONE);
		getRightButton().setVisibility(View.VISIBLE);
		//注入app
		app = ((Memory) getActivity().getApplication());
		usrId=app.getteachersId();
		weekMonthView = (WeekMonthView) view.findViewById(R.id.week_month_view);
		upweek_btn=(TextView) view.findViewById(R.id.upweek_btn);
		nextweek_btn=(TextView) view.findViewById(R.id.nextweek_btn);
		upweek_btn.setOnClickListener(this);
		nextweek_btn.setOnClickListener(this);
		//设置个人信息
		me_teacher_name_text=(TextView) view.findViewById(R.id.me_teacher_name_text);
		me_teacher_head_img=(ImageView) view.findViewById(R.id.me_teacher_head_img);
		//进入账户余额
		moneycenter =(RelativeLayout) view.findViewById(R.id.moneycenter);
		moneycenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), Moneycenter.class);
				startActivity(it);

			}
		});
		view.findViewById(R.id.locationchoice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SiteListActivity.class);
				startActivity(it);
			}
		});
		//初始设置个人信息
		findinfo();

		if (app.userInfo != null) {
			String teachDate = app.userInfo.teachDates;
			if (teachDate != null) {
				weekMonthView.setTeachDates(teachDate);
				weekMonthView.invalidate();
			}

		}
		// The header starts at today; the arrows later replace it with text from the calendar.
		weekText.setText(DateUtils.getYearAndMonthAndDayAndWeek(new Date()));

		return view;
	}

	/**
	 * Replaces the rows of teacher_subject_ll with one row per entry. Returns the array length, or
	 * the previous count when skipped.
	 */
	public int setTeacherSubject(JSONArray jsonArySubject) {
		// Rows are inflated from the activity, so nothing happens while the fragment is detached,
		// and the previous count is returned.
		if (jsonArySubject != null && getActivity() != null) {
			this.jsonArySubject = jsonArySubject;
			subjectTotal = jsonArySubject.length();
			teacher_subject_ll.removeAllViews();

			for (int i = 0; i < jsonArySubject.length(); i++) {
				try {
					// An entry without a grade, subject or price object throws JSONException,
					// which drops only that row; subjectTotal still counts it.
					JSONObject grade = jsonArySubject.getJSONObject(i)
							.getJSONObject("grade");
					JSONObject subject = jsonArySubject.getJSONObject(i)
							.getJSONObject("subject");
					String price = jsonArySubject.getJSONObject(i).getString(
							"price");
					String gradeName = "", subjectName = "";
					if (grade != null) {
						gradeName = grade.getString("name");
					}

					if (subject != null) {
						subjectName = subject.getString("name");
					}

					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.subject_item, null);

					TextView subjectNameText = (TextView) view
							.findViewById(R.id.subject_item_name);
					TextView subjectPriceText = (TextView) view
							.findViewById(R.id.subject_item_price);

					// For example, grade name "初一" and subject name "数学" show as "初一数学".
					subjectNameText.setText(StringUtils.formatStr(gradeName)
							+ StringUtils.formatStr(subjectName));

					// A price of "80" shows "￥80"; a price that formatStr turns into "" shows
					// "￥0".
					subjectPriceText.setText("￥"
							+ ((StringUtils.formatStr(price).equals("")) ? "0"
									: price));

					teacher_subject_ll.addView(view);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}
		return subjectTotal;
	}

	@Override
	public void widgetClick(View v) {

		switch (v.getId()) {
		case R.id.upweek_btn: // 上周
			// The calendar moves one week and returns the header text for that week.
			String leftDate=weekMonthView.clickLeftWeek();
			weekText.setText(leftDate);
			break;
		case R.id.nextweek_btn:// 下周

			String rightDate=weekMonthView.clickRightWeek();
			weekText.setText(rightDate);
			break;
		case R.id.base_fragment_btnRight_2:
			IntentUtils.toActivity(getActivity(),
					SettingActivity.class, null, false);

			break;
		case R.id.set_teach_date_btn:

			// Saving needs at least one selected slot; otherwise only a toast is shown.
			if (weekMonthView.getSelectCount() > 0) {
				addTeachDate();
			} else {
				Toast.makeText(getActivity(), "请选择授课时间", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}
	/**
	 * 保存课程表
	 */
	public void addTeachDate(){
		// The network is checked on the calling thread, and the request runs on a new thread.
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The calendar's selection JSON is appended to the form body as teachDate
						// together with the user id.
						String teachDateJson=  weekMonthView.getSelectJson();
						String teach = HttpConnection
								.executeHttpPost("user/addTeachDate", "userid="+usrId+"&teachDate="+teachDateJson ,null);


						// The server reply goes back as message 2 so the toast is shown on the
						// handler's thread.
						Message msgs = Message.obtain();
						msgs.what = 2;
						msgs.obj = teach;
						handler.sendMessage(msgs);

						// The profile is fetched again after saving so that userInfo.teachDates
						// and the calendar match the server.
						findinfo();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 设置个人信息
	 */
	private void findinfo(){
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The reply may be null, and message 1 is still sent in that case.
					String mess = HttpConnection
							.executeHttpGet("user/findUserById/", "uid="
									+ usrId,null);
					if (mess != null) {
						try {
							JSONObject jsonObject = new JSONObject(mess);
							// A UserInfo is created if none exists, so the handler can read
							// app.userInfo once this message arrives.
							if (app.userInfo == null) {
								app.userInfo = new UserInfo();
							}
							app.userInfo.setUserInfo(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msgs = Message.obtain();
					msgs.what = 1;
					Bundle data=new Bundle();
					// A null reply is stored as null; getString(key, "") then returns "", new
					// JSONObject("") throws, and case 1 changes nothing.
					data.putString("mess", mess);
					msgs.setData(data);
					handler.sendMessage(msgs);
				}
			}).start();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Both worker threads send here so that every view update runs on the thread that created the
	 * handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 个人信息
			case 1:
				String profileJson = msg.getData().getString("mess", "");
				try { 
					JSONObject jObject = new JSONObject(profileJson);
					// getJSONArray throws if gradeSubjects is missing, which skips the rest of
					// case 1, including the name and the avatar.
					jsonArySubject = jObject
							.getJSONArray("gradeSubjects");
					setTeacherSubject(jsonArySubject);
					
					// 保存用户名
					String username=jObject.getString("username");
					if (username != null) {
						app.setusername(username);
					}
					
					// 设置老师的昵称
					String uname=jObject.getString("uname");
					if (uname != null) {
						me_teacher_name_text.setText(uname);
					}
					// 设置老师头像
					String avatar =jObject.getString("avatar"); // 用户头像;

					if (avatar != null) {
						// The avatar URL is the same fixed base prefix as on the home screen,
						// followed by the avatar value.
						bitmapUtils.display(me_teacher_head_img,
								"http://www.teacher-portal.example/Learn/"
										+ avatar);
					
					}
					// The teacher type and teaching dates come from app.userInfo, which the worker
					// updated before it sent this message.
					if (app.userInfo != null) {
						me_teacher_subject_text.setText(app.userInfo.getTeacherType());
						weekMonthView.setTeachDates(app.userInfo.teachDates);
						
					}
					weekMonthView.invalidate();
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			// 保存授课时间结果
			case 2:

				String result=((String) msg.obj);
				// 界面已离开, 不再提示
				if (getActivity() == null) {
					break;
				}
				// A reply counts as saved unless it is null or contains the exact text
				// "errcode":"2".
				if(result!=null&&!result.contains("\"errcode\":\"2\"")){
					Toast.makeText(getActivity(), "授课时间已保存", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "授课时间保存失败!", Toast.LENGTH_SHORT).show();	
				
				}
							

				break;
			
			}

		};

	};

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// meFragmentSv is static, so clearing it keeps the class from holding this destroyed view.
		teacher_subject_ll = null;
		meFragmentSv = null;
	}
}

/*
 * Builds the teacher's home screen: it puts home_fragment_layout into the base fragment, hides the
 * title bar, binds the annotated views, and fills the profile from the shared Memory application's
 * userInfo. Taps open other activities, and several of them send a logged-out user (Memory.islogin
 * false) to Login instead. setUserInfo also rebuilds mAverCredit, which the credit row hands to
 * TeacherCredit.
 */
package com.ralnotec.xmteacher.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.banner.BannerView;
import com.ralnotec.xmteacher.base.BaseFragment;
import com.ralnotec.xmteacher.bean.UserInfo;
import com.ralnotec.xmteacher.common.IntentUtils;
import com.ralnotec.xmteacher.credit.TeacherCredit;
import com.ralnotec.xmteacher.credit.TeacherCreditList;
import com.ralnotec.xmteacher.land.Login;
import com.ralnotec.xmteacher.orders.OrderActivity;
import com.ralnotec.xmteacher.question.SolveQuestion;
import com.ralnotec.xmteacher.question.TReciveQuestion1;
import com.ralnotec.xmteacher.timetable.SchoolTimetable;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 *
 * 首界面
 */
public class HomeFragment extends BaseFragment {

	@ViewInject(R.id.teacher_name_text)
	private TextView tnameText;

	@ViewInject(R.id.teacher_subject_text)
	private TextView subjectText;

	@ViewInject(R.id.teacher_head_img)
	private ImageView headImg;

	@ViewInject(R.id.total_class_hour_text)
	private TextView classHourText;

	@ViewInject(R.id.new_evaluate_rb)
	private RatingBar evaluate;

	@ViewInject(R.id.good_evaluate_text)
	private TextView goodEvaluateText;

	@ViewInject(R.id.load_number)
	private TextView load_number;

	@ViewInject(R.id.school_timetable_rl)
	private RelativeLayout school_timetable_rl;

	@ViewInject(R.id.order_form)
	private RelativeLayout order_form;

	@ViewInject(R.id.home_banner)
	private BannerView homeBanner;

	@ViewInject(R.id.credit_rl)
	private RelativeLayout mCredit;// 评滴

	@ViewInject(R.id.credit_number)
	private TextView mCreditNumber;// 评滴评滴数目

	private Memory memory;

	private String userid;

	/**
	 * Holds at most one entry. setUserInfo fills it, and it stays empty if no profile has been
	 * loaded yet.
	 */
	private ArrayList<TeacherCreditList> mAverCredit = new ArrayList<TeacherCreditList>();// 包含综合评级，教学态度，沟通技巧等

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		addContentView(R.layout.home_fragment_layout);
		getTitleRl().setVisibility(View.GONE);
		// Injection runs after addContentView because the @ViewInject fields and @OnClick ids
		// belong to home_fragment_layout.
		ViewUtils.inject(this, view); // 注入view和事件

		memory = ((Memory) getActivity().getApplicationContext());
		userid = memory.getteachersId();
		// When logged out, the name shows a login prompt, and tapping it reaches the
		// teacher_name_text case in widgetClick, which opens Login.
		if (!Memory.islogin) {
			tnameText.setText("请登录");
			tnameText.setOnClickListener(this);
		}
		// Fields are filled only if a profile is already cached; otherwise they keep the layout
		// defaults.
		if (memory.userInfo != null) {
			setUserInfo();
		}

		// 进入接受页面
		final Button recivrbtn = (Button) view.findViewById(R.id.home_recive_btn);
		// The receive button opens its screen without a login check, unlike the answer and credit
		// entries.
		recivrbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recive = new Intent(getActivity(), TReciveQuestion1.class);
				startActivity(recive);
			}
		});
		Button answerbtn = (Button) view.findViewById(R.id.home_answer_btn);

		answerbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Memory.islogin) {
					IntentUtils.toActivity(getActivity(), Login.class, null,
							false);
				} else {
					Intent answer = new Intent(getActivity(), SolveQuestion.class);
					startActivity(answer);
				}
			}
		});

		mCredit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TeacherCredit.class);
				Bundle mBundle = new Bundle();

				if (!Memory.islogin) {
					IntentUtils.toActivity(getActivity(), Login.class, null,
							false);
				} else {
					if (mAverCredit != null) {
						// TeacherCredit receives the one-entry list under the key "averCredit".
						mBundle.putSerializable("averCredit", mAverCredit);
					}
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});

		return view;
	}

	// 设置用户信息
	public void setUserInfo() {
		if (memory.userInfo != null) {
			UserInfo userInfo = memory.userInfo;
			tnameText.setText(userInfo.uname);
			subjectText.setText(userInfo.getTeacherType());
			// For example, classHourTotal 12 shows "12个小时" and favourableRate 98 shows "98%".
			classHourText.setText(userInfo.classHourTotal + "个小时");
			evaluate.setRating(userInfo.compositeTotal);
			goodEvaluateText.setText(userInfo.favourableRate + "%");
			System.out.println(userInfo.classHourTotal + "");
			// A null or empty evaluateTotal shows "0"; any other value is shown as it is.
			mCreditNumber
					.setText((null != userInfo.evaluateTotal && userInfo.evaluateTotal
							.length() != 0) ? userInfo.evaluateTotal + "" : 0
							+ "");
			// The avatar loads only while the fragment is attached, because the image loader is
			// built from the activity. The URL is a fixed base prefix followed by userInfo.avatar.
			if (getActivity() != null) {
				BitmapHelp.getBitmapUtils(getActivity()).display(headImg,
						"http://www.teacher-portal.example/Learn/"
								+ userInfo.avatar);
			}

			// Clearing first keeps exactly one entry however often setUserInfo runs.
			mAverCredit.clear();
			TeacherCreditList mCreditList = new TeacherCreditList();
			mCreditList.aver = userInfo.compositeTotal;
			mCreditList.grade = userInfo.compositeTotal + "";
			mCreditList.personNum = userInfo.evaluateTotal + "";
			mCreditList.averCommunication = userInfo.communicate;
			mCreditList.averAttitude = userInfo.teachAttitude;
			mCreditList.averFigure = userInfo.serve;
			mAverCredit.add(mCreditList);
		}
	}

	/**
	 * Returns 明星教师 only for "2"; any other value, including null, gets 金牌教师.
	 */
	public String getTeacherType(String type) {
		if ("2".equals(type)) {
			return "明星教师";
		} else {
			return "金牌教师";
		}
	}

	/**
	 * The annotation binds only order_form and school_timetable_rl; teacher_name_text arrives here
	 * through the listener set in onCreateView.
	 */
	@Override
	@OnClick({ R.id.order_form,// 订单
			R.id.school_timetable_rl // 课程表
	})
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_name_text:
			IntentUtils
					.toActivity(getActivity(), Login.class, null, false);
			break;
		case R.id.school_timetable_rl:
			if (!Memory.islogin) {
				IntentUtils.toActivity(getActivity(), Login.class, null,
						false);
			} else {
				IntentUtils.toActivity(getActivity(), SchoolTimetable.class,
						null, false);
			}
			break;
		// Orders open without the login check that the timetable has.
		case R.id.order_form:
			IntentUtils.toActivity(getActivity(), OrderActivity.class, null,
					false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner's bitmaps; the null check covers a view that was never injected.
		if (homeBanner != null) {
			homeBanner.destoryBitmaps();
		}
	}

}

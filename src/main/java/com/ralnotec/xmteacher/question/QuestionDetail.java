/*
 * Shows one question from the extras of the intent that opened it: the avatar and question image
 * load through the shared BitmapHelp loader from relative paths under the server's base address,
 * and the text fields take the extra strings exactly as given. The answer button forwards every
 * extra unchanged to ResponderActivity and waits for its result. Any RESULT_OK coming back closes
 * this screen as well.
 */
package com.ralnotec.xmteacher.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

/**
 * One question as the list passed it (credit and total come already worded). The answer button
 * hands the same extras to ResponderActivity; a sent answer closes this screen too.
 */
public class QuestionDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.question_detail);
		setBaseTitle("问题详情");
		Intent intent = getIntent();
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(this);
		String avatar = intent.getStringExtra("avatar");
		// A missing or empty avatar skips the load and leaves the layout's own image; a non-empty
		// value is appended to the base address, so only relative paths work here.
		if (!TextUtils.isEmpty(avatar)) {
			bitmapUtils.display((ImageView) findViewById(R.id.teacher_queastion_detail_stu_self_photo),
					"http://www.school-server.example/Learn/" + avatar);
		}
		// The question image follows the same rule as the avatar.
		String questionImgUrl = intent.getStringExtra("questionImgUrl");
		if (!TextUtils.isEmpty(questionImgUrl)) {
			bitmapUtils.display((ImageView) findViewById(R.id.teacher_queastion_detail_stu_question_picture),
					"http://www.school-server.example/Learn/" + questionImgUrl);
		}
		((TextView) findViewById(R.id.teacher_queastion_detail_stu_name))
				.setText(intent.getStringExtra("uname"));
		((TextView) findViewById(R.id.teacher_queastion_detail_stu_phone))
				.setText(intent.getStringExtra("uphone"));
		((TextView) findViewById(R.id.teacher_queastion_detail_stu_questiondate))
				.setText(intent.getStringExtra("questionDate"));
		((TextView) findViewById(R.id.teacher_queastion_detail_stu_credits))
				.setText(intent.getStringExtra("credit"));
		((TextView) findViewById(R.id.teacher_queastion_detail_stu_question_describe))
				.setText(intent.getStringExtra("question"));
		((TextView) findViewById(R.id.teacher_queastion_detail_stu_answer_total))
				.setText(intent.getStringExtra("total"));
		// Status "1" shows the same marker as the question lists.
		if ("1".equals(intent.getStringExtra("status"))) {
			findViewById(R.id.teacher_queastion_detail_me_answer_status).setVisibility(
					View.VISIBLE);
		}
		findViewById(R.id.teacher_queastion_detail_stu_question_quickly_answer)
				.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		// Only these two ids are handled; a click on any other view falls through the switch and
		// does nothing.
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		case R.id.teacher_queastion_detail_stu_question_quickly_answer:
			Intent answer = new Intent(this, ResponderActivity.class);
			// putExtras(Intent) copies all of this screen's extras, so ResponderActivity receives
			// the same keys (uname, question, credit, status and the rest) without listing them
			// here.
			answer.putExtras(getIntent());
			// Request code 0 is never checked in onActivityResult, since this is the only request
			// this screen makes.
			startActivityForResult(answer, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or backed-out answer screen returns RESULT_CANCELED, which leaves the detail
		// open; only a sent answer closes both screens.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}

/*
 * Shows the teacher's evaluation summary. onCreate sets up a layout without a title bar and wires
 * the back button, then copies the first TeacherCreditList from the intent into star ratings and
 * number texts.
 */
package com.ralnotec.xmteacher.credit;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;

import java.util.List;

/**
 * 评滴: shows the first entry of the "averCredit" extra. Without an entry the screen stays empty.
 */
public class TeacherCredit extends BaseAgentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_credit);
		findViewById(R.id.credit_get_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Unchecked cast: every element must be a TeacherCreditList, and only the first is read.
		List<TeacherCreditList> list = (List<TeacherCreditList>) getIntent()
				.getSerializableExtra("averCredit");
		if (list == null || list.isEmpty()) {
			// The back button is already wired, so an empty screen can still be closed.
			return;
		}
		// Each score shows twice, as stars and as text from String.valueOf, so 4.5f reads "4.5";
		// grade and personNum are shown as they are.
		TeacherCreditList credit = list.get(0);
		((RatingBar) findViewById(R.id.credit_get_aver)).setRating(credit.aver);
		((TextView) findViewById(R.id.credit_get_grade)).setText(credit.grade);
		((TextView) findViewById(R.id.credit_get_personNum)).setText(credit.personNum);
		((RatingBar) findViewById(R.id.credit_get_communication))
				.setRating(credit.averCommunication);
		((TextView) findViewById(R.id.credit_get_communicationGrade))
				.setText(String.valueOf(credit.averCommunication));
		((RatingBar) findViewById(R.id.credit_get_attitude)).setRating(credit.averAttitude);
		((TextView) findViewById(R.id.credit_get_attitudeGrade))
				.setText(String.valueOf(credit.averAttitude));
		((RatingBar) findViewById(R.id.credit_get_figure)).setRating(credit.averFigure);
		((TextView) findViewById(R.id.credit_get_figureGrade))
				.setText(String.valueOf(credit.averFigure));
	}
}

/*
 * Lists students with avatar, name, course and phone, and lets the teacher phone a student from a
 * row. Row child views are cached in a holder kept as the row's tag. Tapping a row's phone icon
 * opens a dialog built from the position stored on that icon. Its call button closes the dialog
 * and starts a call to that student's number, and its cancel button only closes it. The dialog
 * being shown is kept in a field so both button listeners can dismiss it.
 */
package com.ralnotec.xmteacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 列表数据配置
 */
public class StudentListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<StudentList> mStudents =new ArrayList<StudentList>();
	OrderHotel orderHotel=null;
	private BitmapUtils bitmapUtils;
	/**
	 * The dialog last shown. Both button listeners close it through this field, which is assigned
	 * right after the listeners are set and before the dialog is shown.
	 */
	private AlertDialog call;

	public StudentListAdapter(Context context, ArrayList<StudentList> students) {
		this.context = context;
		this.mStudents = students;

		// One image loader per adapter, shared by all rows.
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mStudents.size();
	}

	@Override
	public Object getItem(int position) {
		return mStudents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudentList student = mStudents.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.student_fragment_list, null);
			orderHotel = new OrderHotel();
			orderHotel.image = (ImageView) convertView.findViewById(R.id.student_list_headImg);
			orderHotel.name = (TextView) convertView.findViewById(R.id.student_list_studentName);
			orderHotel.className = (TextView) convertView.findViewById(R.id.student_list_studentClass);
			orderHotel.phone = (TextView) convertView.findViewById(R.id.student_list_studentPhone);
			orderHotel.callPhone = (ImageView) convertView.findViewById(R.id.student_list_callPhone);

			convertView.setTag(orderHotel);
		} else {
			orderHotel = (OrderHotel) convertView.getTag();
		}

		String savatar = student.studentImg;
		// The avatar address is a fixed image path plus the student's stored file name, handed to
		// the loader to fill the row's image view.
		bitmapUtils.display(orderHotel.image, "http://www.images.example/Learn/" + savatar);
		// toString throws on a null field, so name, course and phone must all be set for every
		// student.
		orderHotel.name.setText(student.studentName.toString());
		orderHotel.className.setText(student.studentClass.toString());
		orderHotel.phone.setText(student.studentPhone.toString());
		// A recycled row's icon is re-tagged with each new position, so the tap always reaches the
		// student now shown in that row.
		orderHotel.callPhone.setTag(position);

		orderHotel.callPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Reads the position back from the tapped icon's tag. i is a final copy so the
				// nested call-button listener can use it.
				int position = Integer.parseInt(view.getTag().toString());
				final int i =position;
				System.out.println(""+position);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				View dialogView = LayoutInflater.from(context)
                        .inflate(R.layout.student_call_dialog, null);

				TextView phoneNum = (TextView) dialogView.findViewById(R.id.call_student_phone);
				TextView studentName = (TextView) dialogView.findViewById(R.id.call_student_name);
				phoneNum.setText(mStudents.get(position).studentPhone);
				studentName.setText(mStudents.get(position).studentName);
				System.out.println(mStudents.get(position).studentPhone);
				System.out.println(mStudents.get(position).studentName);
				Button callBtn = (Button)dialogView.findViewById(R.id.call_student_callnow);
				Button callCancelBtn = (Button)dialogView.findViewById(R.id.call_student_callcancel);
				// 设置自定义Dialog布局
				builder.setView(dialogView);

				callBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						call.dismiss();
						// ACTION_CALL places the call at once, without the dialer's confirmation
						// step, and needs the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mStudents.get(i).studentPhone));
						context.startActivity(intent);
					}
				});

				callCancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						call.dismiss();
					}
				});

				// Created only after both listeners are attached, then stored in call so those
				// listeners can dismiss it.
				call = builder.create();
				call.show();
			}
		});

		return convertView;

	}
	class OrderHotel {


		ImageView image;
		TextView name;
		TextView className;
		TextView phone;
		ImageView callPhone;
	}
}

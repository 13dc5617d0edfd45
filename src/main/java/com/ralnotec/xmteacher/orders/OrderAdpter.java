/*
 * Turns the orderLists shared with OrderActivity into list rows. getView inflates order_list_item
 * only for rows that are not recycled, keeps the row's child views in an OrderHotel stored as its
 * tag, and fills them from the Order at that position on every call. getStatus turns the numeric
 * status into a label and colours the status view. Student avatars are loaded through BitmapUtils.
 */
package com.ralnotec.xmteacher.orders;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.view.RoundImageView;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderAdpter extends BaseAdapter {
	private BitmapUtils bitmapUtils;
	private Activity activity;
	private List<Order> orderLists;

	public OrderAdpter(Activity activity, List<Order> orderLists) {
		this.activity = activity;
		// The list is held by reference, so getCount and getView see the activity's changes once
		// notifyDataSetChanged is called.
		this.orderLists = orderLists;
		bitmapUtils = BitmapHelp.getBitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return orderLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Clicks are resolved from orderLists in OrderActivity, not through getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = orderLists.get(position);
		OrderHotel orderHotel = null;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// OrderHotel from its tag.
		if (convertView == null) {
			orderHotel = new OrderHotel();// 初始化
			// 填布局
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.order_list_item, null);

			// 找控件
			orderHotel.orderNumber = (TextView) convertView
					.findViewById(R.id.order_item_number_val);
			orderHotel.orderDate = (TextView) convertView
					.findViewById(R.id.order_item_date_val);
			orderHotel.uname = (TextView) convertView
					.findViewById(R.id.order_item_uname);
			orderHotel.subjectName = (TextView) convertView
					.findViewById(R.id.order_item_subject_name);
			orderHotel.classHour = (TextView) convertView
					.findViewById(R.id.order_item_class_hour);
			orderHotel.price = (TextView) convertView
					.findViewById(R.id.order_item_price);
			orderHotel.totalPrice = (TextView) convertView
					.findViewById(R.id.order_item_total_price_val);
			orderHotel.status = (TextView) convertView
					.findViewById(R.id.order_item_status);
			orderHotel.head = (RoundImageView) convertView
					.findViewById(R.id.order_item_head_img);
			convertView.setTag(orderHotel);
		} else {
			orderHotel = (OrderHotel) convertView.getTag();
		}
		// 赋值操作
		orderHotel.orderNumber.setText(order.orderNo);
		orderHotel.orderDate.setText(order.orderDate);
		orderHotel.subjectName.setText(order.courseName);
		orderHotel.classHour.setText(order.total + "小时课时");
		// Example: unitPrice "80" and total "4" show as ￥80x4; no product is computed here, and
		// the total shown comes from totalPrice.
		orderHotel.price.setText("￥" + order.unitPrice + "x" + order.total);
		orderHotel.classHour.setText(order.total + "小时课时");
		orderHotel.totalPrice.setText("￥" + order.totalPrice);
		orderHotel.uname.setText(order.suname);

		// status is an int, so "" + status gives the string that getStatus compares.
		orderHotel.status.setText(getStatus("" + order.status, orderHotel.status));
		bitmapUtils.display(orderHotel.head,
				"http://www.teachplatform.example/Learn/" + order.suavatar);
		return convertView;
	}

	/**
	 * Sets the colour of text as a side effect and returns the label for statuses 1 to 5; any
	 * other value returns an empty string and leaves the colour unchanged.
	 */
	public String getStatus(String status, TextView text) {
		String sting = "";
		if ("1".equals(status)) {
			text.setTextColor(Color.parseColor("#FC9842"));
			sting = "待支付";
		} else if ("2".equals(status)) {
			text.setTextColor(Color.parseColor("#60C2CF"));
			sting = "进行中";
		} else if ("3".equals(status)) {
			text.setTextColor(Color.parseColor("#999999"));
			sting = "待评价";
		} else if ("4".equals(status)) {
			text.setTextColor(Color.parseColor("#C6C6C6"));
			sting = "已结束";
		} else if ("5".equals(status)) {
			text.setTextColor(Color.parseColor("#000000"));
			sting = "已关闭";
		}
		return sting;
	}

	/**
	 * View holder for one row, kept as the row's tag.
	 */
	class OrderHotel {
		TextView orderNumber;// 订单编号
		TextView orderDate;// 下单日期
		TextView subjectName;// 课程名称
		TextView classHour;// 课时
		TextView price;// 价格
		TextView totalPrice;// 总价
		TextView uname;// 姓名
		TextView status;// 订单状态
		RoundImageView head;// 头像
		Button btn;
	}
}

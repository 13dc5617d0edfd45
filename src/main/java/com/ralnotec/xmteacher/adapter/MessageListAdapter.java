/*
 * Fills a list with one row per message from the caller's list, and turns each message's numeric
 * type into an icon and title. Each row's child views are found once and kept in a holder stored
 * as the row's tag, so a recycled row skips those lookups.
 */
package com.ralnotec.xmteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;

import java.util.ArrayList;

/**
 * 列表数据配置
 */
public class MessageListAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<MessageData> mMessages = new ArrayList<MessageData>();
    OrderHotel orderHotel = new OrderHotel();

    public MessageListAdapter(Context context, ArrayList<MessageData> messages) {
        this.context = context;
        // Keeps a reference to the caller's list, not a copy, so rows reflect whatever that list
        // holds when the list asks for them.
        this.mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageData message = mMessages.get(position);

        // A null convertView means no row can be reused, so one is inflated and its views cached.
        // Otherwise the holder left in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list, null);
            orderHotel = new OrderHotel();
            orderHotel.image = (ImageView) convertView.findViewById(R.id.message_list_img);
            orderHotel.title = (TextView) convertView.findViewById(R.id.message_list_title);
            orderHotel.content = (TextView) convertView.findViewById(R.id.message_list_content);
            orderHotel.time = (TextView) convertView.findViewById(R.id.message_list_time);

            convertView.setTag(orderHotel);
        } else {
            orderHotel = (OrderHotel) convertView.getTag();
        }




        // Types 1 to 5 map to bill, order, course, review and system. Any other type leaves the
        // icon and title as a recycled row last set them.
        switch (message.type) {
            case 1:
                orderHotel.image.setImageResource(R.drawable.message_list_payment);
                orderHotel.title.setText("账单");
                break;
            case 2:
                orderHotel.image.setImageResource(R.drawable.message_list_order);
                orderHotel.title.setText("订单");
                break;
            case 3:
                orderHotel.image.setImageResource(R.drawable.message_list_class);
                orderHotel.title.setText("课程");
                break;
            case 4:
                orderHotel.image.setImageResource(R.drawable.message_list_evaluation);
                orderHotel.title.setText("评价");
                break;
            case 5:
                orderHotel.image.setImageResource(R.drawable.message_list_system);
                orderHotel.title.setText("系统");
                break;
        }

        orderHotel.content.setText(message.content);
        orderHotel.time.setText(message.time);
        return convertView;

    }

    /**
     * Holds a row's child views so getView can reach them through the row's tag.
     */
    class OrderHotel {


        ImageView image;
        TextView title;
        TextView content;
        TextView time;


    }
}

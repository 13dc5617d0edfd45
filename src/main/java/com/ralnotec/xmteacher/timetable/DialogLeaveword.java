/*
 * Shows a dialog listing messages read from a JSON object. show inflates the dialog layout, binds
 * a new MessageAdapter to its list, fills the adapter from each entry of the "lseaveWord" array,
 * then displays the dialog. Each entry becomes a Message holding date, sender name and content,
 * and the adapter draws each one through an ItemView. The three fields are replaced on every call
 * to show.
 */
package com.ralnotec.xmteacher.timetable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 留言对话框
 */
public class DialogLeaveword {

	private Dialog dialogLeaveword;
	private MessageAdapter mMessageAdapter;
	private ListView listViewLeaveword;
	
	public void show(Activity activity,JSONObject jsonObject){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_leaveword_layout, null);
		builder.setView(view);
		
		dialogLeaveword = builder.create();
		mMessageAdapter = new MessageAdapter(activity);
		
		listViewLeaveword = (ListView)view.findViewById(R.id.listViewLeaveword);
		listViewLeaveword.setAdapter(mMessageAdapter);
		
		JSONArray array;
		// A missing key, or an entry lacking any of the three fields, throws and ends the loop;
		// entries added before that stay and the dialog still opens. For example, if the third
		// entry has no sendUserName, two rows are shown.
		try {
			array = jsonObject.getJSONArray("lseaveWord");
			for(int i=0;i<array.length();i++){
				JSONObject json = array.getJSONObject(i);
				
				Message msg = new Message();
				msg.time = json.getString("leavewordDate");
				msg.user = json.getString("sendUserName");
				msg.message = json.getString("leavewordContent");
				mMessageAdapter.add(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Showing the dialog only after the loop means the list's first layout already sees every
		// added row.
		dialogLeaveword.show();
	}
	
	class Message
	{
		String time;
		String user;
		String message;
	}
	
	public class ItemView extends LinearLayout
	{
		private TextView leaveword_item_name;
		private TextView leaveword_item_time;
		private TextView leaveword_item_message;

		public ItemView(Context context) {
			super(context);
			init(context);
		}

		public void setData(Message data) {
			leaveword_item_name.setText(data.user);
			leaveword_item_time.setText(data.time);
			leaveword_item_message.setText(data.message);
		}

		/**
		 * The row layout is inflated into this LinearLayout itself, so the three TextViews are
		 * found as its children; the constructor runs this before setData can be called.
		 */
		public void init(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.list_item_leaveword, this, true);
			leaveword_item_name = (TextView) findViewById(R.id.leaveword_item_name);
			leaveword_item_time = (TextView) findViewById(R.id.leaveword_item_time);
			leaveword_item_message = (TextView) findViewById(R.id.leaveword_item_message);
		}

	}
	
	class MessageAdapter extends BaseAdapter
	{

		private Context mContext;
		private List<Message> mItems = new ArrayList<Message>();

		public MessageAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Appends in array order and does not notify the list of the change.
		 */
		public void add(Message item) {
			mItems.add(item);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because getView only ever returns ItemView instances, so any recycled
			// view passed back is one.
			ItemView itemView = (ItemView) convertView;
			if (itemView == null) {
				itemView = new ItemView(mContext);
			}
			itemView.setData(mItems.get(position));
			return itemView;
		}

	}
}

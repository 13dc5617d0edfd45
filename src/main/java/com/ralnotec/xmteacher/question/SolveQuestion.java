/*
 * Lists the questions the logged-in teacher has answered, one page at a time, and loads more pages
 * when the list is pulled up. search fetches a page on a worker thread, and handleroen parses the
 * JSON array on the main thread into maps added to listItem, which ProblemAdapter draws. The page
 * counter current is shared by onLoadMore, search and handleroen. Tapping a row opens
 * QuestionDetail with that row's values as extras.
 */
package com.ralnotec.xmteacher.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我回答的问题列表,uid取自Memory
public class SolveQuestion extends BaseActivity  implements XListView.IXListViewListener  {

		private BitmapUtils bitmapUtils;
		/**
		 * Scratch values overwritten for every parsed item; after a page is parsed they hold its
		 * last item, and the adapter tests them for null before setting views.
		 */
		private String questionid, status,uid,uname,uphone,questionDate,avatar,credit,question,total,questionImgUrl;
		private XListView list;
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addContentView(R.layout.solve_question_xlistview);
			setBaseTitle("我回答的问题");
			getWindowManager();
			app=(Memory)getApplication();
			uid=app.getteachersId();
			// The adapter must exist before search starts, because the response handler calls
			// notifyDataSetChanged on it; the handler's message is queued on the main thread and
			// runs after onCreate returns.
			listItemAdapter = new ProblemAdapter();			
			bitmapUtils = BitmapHelp.getBitmapUtils(this);
			ImageButton btn_back=(ImageButton)findViewById(R.id.base_activity_btnLeft);
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
					
					
				}
			});
			search();		
			list = (XListView) findViewById(R.id.solve_ListView);
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					//列表带头部,位置减1
					Intent it=new Intent(SolveQuestion.this,QuestionDetail.class);
					// Values are read back from the row's map, so credit and total arrive as the
					// decorated strings built in handleroen, not the raw server numbers.
					it.putExtra("questionImgUrl",listItem.get(arg2-1).get("questionImgUrl").toString());
					it.putExtra("questionid", listItem.get(arg2-1).get("questionid").toString());
					it.putExtra("status", listItem.get(arg2-1).get("status").toString());
					it.putExtra("avatar",listItem.get(arg2-1).get("avatar").toString());
					it.putExtra("uname", listItem.get(arg2-1).get("uname").toString());
					it.putExtra("uphone", listItem.get(arg2-1).get("uphone").toString());
					it.putExtra("credit",listItem.get(arg2-1).get("credit").toString());
					it.putExtra("questionDate",listItem.get(arg2-1).get("questionDate").toString());
					it.putExtra("total",listItem.get(arg2-1).get("total").toString());
					it.putExtra("question",listItem.get(arg2-1).get("question").toString());
					startActivity(it);
				}
			
			});			
			// Enables pull-up loading, which calls onLoadMore through the listener set on the next
			// line.
			list.setPullLoadEnable(true);
			list.setXListViewListener(this);
			mHandler = new Handler();
		}
				
		private Handler mHandler;
		/**
		 * current starts at 1, so the first search asks for page 1; page is the copy used to build
		 * the request.
		 */
		int current=1,page;
		private 	Memory app;
		private String response;
		private int pageSize;
		/**
		 * Fetches the page given by current, 10 items at a time. The first call gets page 1, and
		 * each load-more asks for the next page. A null response or no network steps current
		 * back, so the next load-more asks for that page again; no error is shown for null.
		 */
		private void search() {	
			if(Utils.isNetworkAvailable(SolveQuestion.this)){
				new Thread(new Runnable() {
					public void run() {
						pageSize=10;
						page=current;
						// For the second page the query ends with page=2&pageSize=10.
						String result=HttpConnection.executeHttpGet("question/findReplyQuestionAll", "uid="+uid+"&page="+page+"&pageSize="+pageSize,null);
						if(result!=null){

							Message msg = Message.obtain();
							System.out.println(result);
							Bundle data = new Bundle();
							data.putString("str", result);
							msg.setData(data);

							handleroen.sendMessage(msg);
						}else{
							handleroen.sendEmptyMessage(0);// 空结果交给主线程退回页码
						}
					}
				}).start();
			}else{
				Toast.makeText(this, getString(R.string.net_reminder),Toast.LENGTH_SHORT).show();
				current--;
			}	

		}
		/**
		 * A null response arrives as an empty message with no "str", so the default "" is used;
		 * new JSONArray("") throws, and the catch sees length 0 and steps current back. A
		 * non-empty but malformed response is only logged.
		 */
		private Handler handleroen = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				response = msg.getData().getString("str", "");
				try {
					JSONArray jsonArray;
					jsonArray = new JSONArray(response);
					// An empty array adds no rows and leaves current unchanged.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							questionImgUrl=jObject.getString("questionImgUrl");
							questionid=jObject.getString("questionid");
							status=jObject.getString("status");							
							// Server keys differ from map keys: uavatar becomes avatar, reward
							// credit, questions question, replyTotal total; getString throws on a
							// missing key, which ends the loop before the notify.
							avatar=jObject.getString("uavatar");
							uname=jObject.getString("uname");
							uphone=jObject.getString("uphone");
							credit=jObject.getString("reward");
							questionDate=jObject.getString("questionDate");
							question=jObject.getString("questions");
							total=jObject.getString("replyTotal");
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("questionImgUrl",questionImgUrl);
							map.put("questionid", questionid);
							map.put("status",status);
							map.put("avatar", avatar);
							map.put("uname", uname);
							map.put("uphone", uphone );
							map.put("questionDate",questionDate);
							// A reward of 5 is stored as "悬赏5学分"; a replyTotal of 3 becomes
							// "3个人回答".
							map.put("credit","悬赏"+credit +"学分" );
							map.put("question", question);
							map.put("total", total+"个人回答" );
							listItem.add(map);
						}
						listItemAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 空结果：这一页没取到，页码退回，下次重新请求
					if (response.length() == 0) {
						current--;
					}
				}
			}
		};
		
	    private ImageView photo=null;
		private ProblemAdapter listItemAdapter;
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();	
		/**
		 * Ends both the refresh and load-more indicators; onLoadMore calls it right after search
		 * starts the worker, before that page's data arrives.
		 */
		private void onLoad() {
			list.stopRefresh();
			list.stopLoadMore();
			list.setRefreshTime(" ");
		}
		
		public void onRefresh() {

		}

		/**
		 * After a two-second delay current goes up by one and that page is requested, so the first
		 * load-more after page 1 asks for page 2.
		 */
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					current++;
					search();
					onLoad();
				}
			}, 2000);
		}
		@Override
		public void widgetClick(View v) {			
		}
		/**
		 * Draws rows straight from listItem; getItem and getItemId both return the position.
		 */
		class ProblemAdapter extends BaseAdapter {
			
			public int getCount() {
				return listItem.size();
			}

			public Object getItem(int arg0) {

				return arg0;
			}

			public long getItemId(int arg0) {

				return arg0;
			}

			public View getView(int position, View arg1, ViewGroup arg2) {
				View rooView = arg1;
				// Recycled row views are reused, and resolve_question is inflated only when none
				// is given.
				if(rooView==null){
					rooView= getLayoutInflater().inflate(R.layout.resolve_question,null);								
				}
				ImageView	status=(ImageView)rooView.findViewById(R.id.teacher_me_answer_status);
				ImageView photo=(ImageView)rooView.findViewById(R.id.teacher_me_answer_stu_self_photo);
				TextView	name=(TextView)rooView.findViewById(R.id.teacher_me_answer_stu_name);
				TextView	phone=(TextView)rooView.findViewById(R.id.teacher_me_answer_stu_phone);
				TextView	date	=(TextView)rooView.findViewById(R.id.teacher_me_answer_stu_question_date);
				TextView	credits=(TextView)rooView.findViewById(R.id.teacher_me_answer_reward_credits);
				TextView	description=(TextView)rooView.findViewById(R.id.teacher_me_answer_stu_description);
				TextView	total=(TextView)rooView.findViewById(R.id.teacher_me_answer_answer_quality);
				
				// Status "1" shows the status icon and any other value hides it; both branches are
				// needed because a recycled row may keep the previous row's visibility.
				if("1".equals(listItem.get(position).get("status").toString())){
					status.setVisibility(View.VISIBLE);
				} else {
					status.setVisibility(View.GONE);
				}
				if(avatar!=null){
				// The stored avatar is a path joined to the server's Learn folder, as in
				// ResponderActivity.
				bitmapUtils.display(photo, "http://www.school-server.example/Learn/"+listItem.get(position).get("avatar").toString());
				}
				if(uname!=null){
					name.setText(listItem.get(position).get("uname").toString());
				}
				if(uphone!=null){
					phone.setText(listItem.get(position).get("uphone").toString());
				}
				if(credit!=null){
					date.setText(listItem.get(position).get("questionDate").toString());
				}
				if(questionDate!=null){
					credits.setText(listItem.get(position).get("credit").toString());
				}
				if(question!=null){
					description.setText(listItem.get(position).get("question").toString());
				}
				if(total!=null){
					total.setText(listItem.get(position).get("total").toString());
				}
				return rooView;
			}
		}
}

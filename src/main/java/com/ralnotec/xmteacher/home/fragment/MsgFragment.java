/*
 * Shows a teacher's messages in a paged list with six category tabs, and a message count next to
 * five of them. Choosing a tab highlights its label and empties the list. It then asks the server
 * for the first page of that category on a worker thread. The reply comes back through handler on
 * the UI thread, where its JSON array is appended to mMessageList and the adapter is told to
 * redraw. Loading more keeps the current tab and asks for the next page, and the clears counter
 * ties each reply to the tab choice it was made for. Counts are first taken from the "msg"
 * argument and are then overwritten by a separate count request.
 */
package com.ralnotec.xmteacher.home.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.adapter.MessageData;
import com.ralnotec.xmteacher.adapter.MessageListAdapter;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseFragment;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the list's pull listener: only load more does any work, and pull-to-refresh is a
 * no-op.
 */
public class MsgFragment extends BaseFragment implements XListView.IXListViewListener {
	private RelativeLayout mAll;
	private RelativeLayout mPayment;
	private TextView mPaymentText;
	private RelativeLayout mOrder;
	private TextView mOrderText;
	private RelativeLayout mClass;
	private TextView mClassText;
	private RelativeLayout mEvaluation;
	private TextView mEvaluationText;
	private RelativeLayout mSystem;
	private TextView mSystemText;
	private TextView mMessageAllLable;
	private TextView mPaymentLable;
	private TextView mOrderLable;
	private TextView mClassLable;
	private TextView mEvaluationLable;
	private TextView mSystemLable;

	private XListView mList;
	private MessageListAdapter mMsgAdapter;
	/**
	 * Tab index of the current category, 0 to 5, which is sent as msgType; onLoadMore reloads this
	 * same category.
	 */
	private int mType = 0; //all

	/**
	 * One-based page number. It is reset to 1 when a tab is chosen, incremented by onLoadMore and
	 * stepped back when no request could be made.
	 */
	private int page = 1;
	/**
	 * Runs the delayed load-more steps; onDestroy removes any that are still pending.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Category counts passed in the "msg" argument; only the first element is read.
	 */
	private ArrayList<MessageData> mMessage = new ArrayList<MessageData>();

	private Memory memory;
	private String userid;
	/**
	 * Rows shown in the list: appended by handler and emptied by a tab click, with
	 * notifyDataSetChanged after each change.
	 */
	private ArrayList<MessageData> mMessageList = new ArrayList<MessageData>();

	/**
	 * Set to 0 when the passed counts report a total of "0"; onCreateView then shows a toast
	 * instead of loading the first page.
	 */
	private int flag = 1;

	/**
	 * Raised when a tab click clears the rows and when the fragment is destroyed. A response is
	 * dropped if it was raised after its request was made.
	 */
	private int clears = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		addContentView(R.layout.msg_fragment_layout);
		setTitleText("消息");

		mAll = (RelativeLayout)view.findViewById(R.id.message_all);
		mPayment = (RelativeLayout)view.findViewById(R.id.message_payment);
		mPaymentText = (TextView)view.findViewById(R.id.message_payment_text);
		mOrder = (RelativeLayout)view.findViewById(R.id.message_order);
		mOrderText = (TextView)view.findViewById(R.id.message_order_text);
		mClass = (RelativeLayout)view.findViewById(R.id.message_class);
		mClassText = (TextView)view.findViewById(R.id.message_class_text);
		mEvaluation = (RelativeLayout)view.findViewById(R.id.message_evaluation);
		mEvaluationText = (TextView)view.findViewById(R.id.message_evaluation_text);
		mSystem = (RelativeLayout)view.findViewById(R.id.message_system);
		mSystemText = (TextView)view.findViewById(R.id.message_system_text);
		
		mMessageAllLable = (TextView)view.findViewById(R.id.message_all_lable);
		mPaymentLable = (TextView)view.findViewById(R.id.message_payment_lable);
		mOrderLable = (TextView)view.findViewById(R.id.message_order_lable);
		mClassLable = (TextView)view.findViewById(R.id.message_class_lable);
		mEvaluationLable = (TextView)view.findViewById(R.id.message_evaluation_lable);
		mSystemLable = (TextView)view.findViewById(R.id.message_system_lable);

		mList = (XListView)view.findViewById(R.id.message_list);

		// The teacher id is read once here and used in every page request.
		memory = (Memory) getActivity().getApplicationContext();
		userid = memory.getteachersId();

		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		mList.setPullRefreshEnable(true);

		mMsgAdapter = new MessageListAdapter(getActivity(), mMessageList);
		mList.setAdapter(mMsgAdapter);

		// Counts passed by the caller are shown at once, before the count request below replies.
		Bundle bundle = getArguments();
		if(null != bundle)
			mMessage = (ArrayList<MessageData>) getArguments().getSerializable("msg");

		if(mMessage.size() > 0){
			mPaymentText.setText("("+mMessage.get(0).payment+")");
			mOrderText.setText("("+mMessage.get(0).order+")");
			mClassText.setText("("+mMessage.get(0).course+")");
			mEvaluationText.setText("("+mMessage.get(0).evaluation+")");
			mSystemText.setText("("+mMessage.get(0).system+")");

			if(mMessage.get(0).total.equals("0"))
			{
				flag = 0 ;
			}
		}

		// Runs alongside the first page load; its reply only rewrites the five count labels.
		findMessageMsgTypeTotal();
		// Each tab passes its own index as the message type, and true restarts at page 1 with an
		// empty list.
		mAll.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View arg0) {
				setListView(0, true);
			}
		});
		mPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View arg0) {
				setListView(1, true);

			}
		});
		mOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View arg0) {
				setListView(2, true);
			}
		});
		mClass.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View arg0) {
				setListView(3, true);
			}
		});
		mEvaluation.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View arg0) {
				setListView(4, true);
			}
		});
		mSystem.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View arg0) {
				setListView(5, true);
			}
		});
		// When no arguments were given, mMessage stays empty and flag stays 1, so the first page
		// of all messages is loaded.
		if(flag == 0)
		{
			Toast.makeText(getActivity(), "没有任何消息", Toast.LENGTH_SHORT).show();
		}else
		{
			setListView(0, true);
		}

		return view;
	}

	/**
	 * Load-more path: keeps the current tab and the page that onLoadMore already advanced, and
	 * appends instead of clearing.
	 */
	void setListView(){
		setListView(mType,false);
	}

	public void resetTextColor()
	{
		mMessageAllLable.setTextColor(Color.BLACK);
		mPaymentLable.setTextColor(Color.BLACK);
		mOrderLable.setTextColor(Color.BLACK);
		mClassLable.setTextColor(Color.BLACK);
		mEvaluationLable.setTextColor(Color.BLACK);
		mSystemLable.setTextColor(Color.BLACK);
	}

	/**
	 * Colours every tab label black, then the chosen one orange; a status outside 0 to 5 leaves
	 * them all black.
	 */
	public void setSelectStatus(int status)
	{
		resetTextColor();
		switch(status)
		{
		case 0:
			mMessageAllLable.setTextColor(Color.parseColor("#FC9842"));
			break;
		case 1:
			mPaymentLable.setTextColor(Color.parseColor("#FC9842"));
			break;
		case 2:
			mOrderLable.setTextColor(Color.parseColor("#FC9842"));
			break;
		case 3:
			mClassLable.setTextColor(Color.parseColor("#FC9842"));
			break;
		case 4:
			mEvaluationLable.setTextColor(Color.parseColor("#FC9842"));
			break;
		case 5:
			mSystemLable.setTextColor(Color.parseColor("#FC9842"));
			break;
		}
	}

	private void setListView(final int type, boolean isClear){
		setSelectStatus(type);
		this.mType = type ;
		if(isClear)
		{
			page = 1;
			mMessageList.clear();
			mMsgAdapter.notifyDataSetChanged();
			clears++;
		}
		// The counter is raised before the capture, so this request carries the new value.
		// Example: clears is 3 when a tab is clicked, so the request carries 4. If another tab is
		// clicked before the reply, clears becomes 5 and the reply carrying 4 is ignored.
		final int pageNo = page, clear = clears;
		// Example: a tab click without a connection leaves page at 0, so the next load more asks
		// for page 1 again.
		if(Utils.isNetworkAvailable(getActivity())){
			// Dismissed by handler for every reply, including replies it drops.
			mLoadingDialog.show(getActivity(), "加载中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// type and page are taken when setListView was called. Page size is fixed
					// at 10.
					String str = HttpConnection.executeHttpGet("message/findMessageByPage", "userid="+userid+"&msgType="+type + "&page=" +pageNo
							+ "&pageSize=10", null);
					Message msg = Message.obtain();
					msg.obj = str;
					msg.arg1 = clear;
					handler.sendMessage(msg);
				}
			}).start();
		}else{
			// No request was made, so the page steps back.
			page--;
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built with no Looper argument, so it runs on the Looper of the thread that creates the
	 * fragment, and the view updates below rely on that.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			// Dropped when a tab was clicked or the screen left after the request.
			if(msg.arg1 != clears)
				return;
			String strTemp = (String) msg.obj;
			try {
				// A null body adds no rows, but the empty-list check below still runs.
				if(strTemp != null){
					JSONArray jsonArray = new JSONArray(strTemp);
					// Each element needs msgType, msgContent and msgDate; a missing key throws
					// JSONException, and rows parsed before it stay in mMessageList.
					for (int i = 0; i < jsonArray.length(); i++){
						MessageData temp = new MessageData();
						JSONObject jObject = jsonArray.getJSONObject(i);
						temp.type = jObject.getInt("msgType");
						temp.content = jObject.getString("msgContent");
						temp.time = jObject.getString("msgDate");
						mMessageList.add(temp);
					}
					mMsgAdapter.notifyDataSetChanged();
				}

				// Checked after appending, so on a later page it fires only if nothing at all has
				// been loaded.
				if(mMessageList.size() == 0){ 
					Toast.makeText(getActivity(), "没有消息!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The user is identified by Memory.getCurrentUserId(), not by the userid field used for the list.
	 */
	private void findMessageMsgTypeTotal(){
		if(Utils.isNetworkAvailable(getActivity())){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String str = HttpConnection.executeHttpGet("message/findMessageMsgTypeTotal", "userid="+ Memory.getCurrentUserId(), null);
					// A null reply is not posted, so the count labels keep their previous text.
					if(str != null){
						Message msg = Message.obtain();
						msg.obj = str;
						handlerFindMessageMsgTypeTotal.sendMessage(msg);
					}
				}
			}).start();
		}else{
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * All six keys are read before any label is set, so one missing key leaves every count label
	 * unchanged.
	 */
	private Handler handlerFindMessageMsgTypeTotal = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strTemp = (String) msg.obj;
			if (strTemp != null) {
				try {
					JSONObject jObject = new JSONObject(strTemp);
					MessageData temp = new MessageData();
					temp.total = jObject.getString("total");
					temp.payment = jObject.getString("billTotal");
					temp.order = jObject.getString("orderTotal");
					temp.course = jObject.getString("courseTotal");
					temp.evaluation = jObject.getString("evaluateTotal");
					temp.system = jObject.getString("systemTotal");
					mPaymentText.setText("("+temp.payment+")");
					mOrderText.setText("("+temp.order+")");
					mClassText.setText("("+temp.course+")");
					mEvaluationText.setText("("+temp.evaluation+")");
					mSystemText.setText("("+temp.system+")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void widgetClick(View view) {
		
	}

	/**
	 * Called right after a load-more request starts, not when its reply arrives, so the footer
	 * stops before the new rows appear.
	 */
	private void onLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
		mList.setRefreshTime(" ");
	}

	/**
	 * Pull-to-refresh is turned on in onCreateView, but this does no work.
	 */
	@Override
	public void onRefresh() {
	}

	

	@Override
	public void onLoadMore() {
		// Example: with page 1 shown, after 2000 ms page becomes 2 and setListView() asks for page
		// 2 of the current tab, appending the results.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				setListView();
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Raising clears makes handler ignore any reply still on its way; removing callbacks
		// cancels a pending delayed load more.
		clears++;
		mHandler.removeCallbacksAndMessages(null);
	}

}

/*
 * Shows the teacher's students in a paged list that grows as the user pulls to load more. search
 * starts a worker thread that asks the server for one page of ten. handler, back on the UI thread,
 * appends the parsed rows to mStudents and refreshes the adapter. refreshCnt is the shared page
 * number: onLoadMore raises it before searching, and both the no-network path and a failed reply
 * lower it again, so the same page is asked for next time.
 */
package com.ralnotec.xmteacher.home.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.adapter.StudentList;
import com.ralnotec.xmteacher.adapter.StudentListAdapter;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseFragment;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学生界面
 */
public class StudentFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private XListView mStudentListView; // 学生列表
	private StudentListAdapter mListAdapter; // 适配器

	/**
	 * Rows backing mListAdapter; they are only appended to, and are cleared in onDestroy.
	 */
	ArrayList<StudentList> mStudents = new ArrayList<StudentList>(); // 显示的数据
	private Handler mHandler; // 主线程Handler
	private int refreshCnt = 1; // 当前加载的页码

	private String uId; // 用户登录id
	private Memory app; // 全局缓存

	@SuppressLint("ShowToast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		addContentView(R.layout.student_fragment_layout);
		setTitleText("学生列表");

		// The teacher id is read once and used for every page request.
		app = (Memory) getActivity().getApplication();
		uId = app.getteachersId();

		mHandler = new Handler();
		mStudentListView = (XListView) view.findViewById(R.id.student_list);
		mStudentListView.setPullLoadEnable(true); // 设置上拉加载可用
		mStudentListView.setXListViewListener(this); // 设置上拉下拉监听事件
		mStudentListView.setPullRefreshEnable(true); // 设置下拉刷新可用

		mListAdapter = new StudentListAdapter(getActivity(), mStudents);
		mStudentListView.setAdapter(mListAdapter);

		search();

		return view;
	}

	@Override
	public void widgetClick(View v) {

	}

	/**
	 * Requests page refreshCnt of 10 students. Results are appended to mStudents.
	 */
	private void search() {
		if(Utils.isNetworkAvailable(getActivity())){
			mLoadingDialog.show(getActivity(), "加载中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// refreshCnt is read when the worker thread runs, not when search is called.
					// The body may be null, which handler treats as a failure.
					String str = HttpConnection.executeHttpGet("user/findMyStudent", "uid="+uId + "&page=" +refreshCnt
										+ "&pageSize=10", null);
						Message msg = Message.obtain();
						msg.obj = str;
						handler.sendMessage(msg);
				}
			}).start();
		}else{
			refreshCnt--;// 没有请求, 页码退回
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	// 处理网络请求结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed even when the screen has already gone.
			mLoadingDialog.dismiss();
			super.handleMessage(msg);
			// 界面已离开, 不再处理
			if (getActivity() == null) {
				return;
			}
			String strTemp = (String) msg.obj;
			if (strTemp != null) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(strTemp);
				for (int i = 0; i < jsonArray.length(); i++) {
					StudentList mStudentList = new StudentList();
					JSONObject jObject = jsonArray.getJSONObject(i);
					// Each element needs suavatar, suname and sphone. A missing key is handled as
					// a failed request, and rows parsed before it stay in mStudents.
					mStudentList.studentImg = jObject.getString("suavatar");
					mStudentList.studentName = jObject.getString("suname");
					// The subject is a fixed label and is not read from the reply.
					mStudentList.studentClass = "学生科目";
					mStudentList.studentPhone = jObject.getString("sphone");
					
					mStudents.add(mStudentList);
				}
				mListAdapter.notifyDataSetChanged();
				
				// Checked after appending, so it fires only while no students have been loaded at
				// all.
				if(mStudents.size() == 0){
					Toast.makeText(getActivity(), "没有学生信息", Toast.LENGTH_SHORT).show();
				}
				
				return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Reached for a null body or bad JSON. Example: loading page 3 fails, refreshCnt goes
			// back to 2, and the next load more asks for page 3 again.
			refreshCnt--;// 请求失败, 页码退回
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Stops both header and footer right after a request starts, not when it finishes.
	 */
	private void onLoad() {
		mStudentListView.stopRefresh();
		mStudentListView.stopLoadMore();
		mStudentListView.setRefreshTime(" ");
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// The 2000 ms delay is posted on mHandler, so onDestroy can cancel it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshCnt++;
				search();
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		refreshCnt = 1;// 页码初始化
		mHandler.removeCallbacksAndMessages(null);// 取消未执行的加载更多
		// 清除显示的数据
		if (mStudents != null) {
			mStudents.clear();
		}
	}

}

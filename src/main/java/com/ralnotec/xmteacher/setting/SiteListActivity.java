/*
 * Shows the current user's teaching areas in a list and lets them add a new one (through
 * LocationChoiceActivity, up to 10) or delete an existing one. Every server call runs an HTTP GET
 * on a new worker thread and passes the raw response string in a Message to a Handler. Both
 * handlers are created on the UI thread, so parsing and view updates happen on the main thread.
 * findTeachAreaByUserid clears mAreaDataList and refills it from the response. A successful delete
 * or a successful return from the picker calls it again, so the list is always rebuilt from the
 * server rather than edited locally.
 */
package com.ralnotec.xmteacher.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授课地点
 * 
 */
public class SiteListActivity extends BaseAgentActivity {

	/**
	 * Matches the LocationChoiceActivity result in onActivityResult.
	 */
	private static final int REQUESET_CODE = 100;
	/**
	 * Compared with the current list size before the picker is opened.
	 */
	private static final int SITE_MAX_COUNT = 10;
	ListView mAreaListView;
	/**
	 * Shared by the handler that fills it and the adapter that reads it. It is cleared and filled
	 * only on the main thread, in findTeachAreaByUserid and handlerFindTeachAreaByUserid.
	 */
	private ArrayList<AreaData> mAreaDataList = new ArrayList<AreaData>();
	AreaListAdapter mAreaListAdapter = new AreaListAdapter();
	/**
	 * Kept in a field because the worker thread started by delTeachArea reads it later, when it
	 * builds the query.
	 */
	String delTeachAreaId = "";

	/**
	 * Handles the delete response. Any errcode other than 1 leaves the list as it is, but the
	 * server's errmsg is shown in every case.
	 */
	private Handler handlerDelTeachArea = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			String result = (String) msg.obj;
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					int errcode;
					String errmsg;
					errcode = json.getInt("errcode");
					errmsg = json.getString("errmsg");
					if (errcode == 1) {
						findTeachAreaByUserid();
					}
					Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.net_reminder),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Handles the list response, which is expected to be a JSON array of objects that each have
	 * "id" and "areaname". A null result or a JSONException falls through to the network toast
	 * below.
	 */
	private Handler handlerFindTeachAreaByUserid = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			String result = (String) msg.obj;
			if (result != null) {
				try {
					JSONArray json = new JSONArray(result);

					AreaData data;
					JSONObject itemJson;
					for (int i = 0; i < json.length(); i++) {
						itemJson = json.getJSONObject(i);
						String id = itemJson.getString("id");
						String areaname = itemJson.getString("areaname");

						data = new AreaData();
						// The displayed number is 1-based, so element 0 is shown as "区域1:".
						data.index = i + 1;
						data.id = id;
						data.address = areaname;
						mAreaDataList.add(data);
					}
					mAreaListAdapter.notifyDataSetChanged();
					// Returning here skips the network-error toast, which is reached only on a
					// null response or a parse failure.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_site_list);
		initView();
		// Runs after initView so the adapter is already attached when data arrives.
		findTeachAreaByUserid();
	}

	private void initView() {
		ImageView closeImageView = (ImageView) findViewById(R.id.imgbackcenter);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button addButton = (Button) findViewById(R.id.seecard);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 10 areas already listed, the picker is not opened and only the limit toast
				// appears.
				if (mAreaDataList.size() < SITE_MAX_COUNT) {
					Intent it = new Intent(getActivity(),
							LocationChoiceActivity.class);
					startActivityForResult(it, REQUESET_CODE);
				} else {
					Toast.makeText(getActivity(), "最多添加10个授课地点！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mAreaListView = (ListView) findViewById(R.id.AreaListView);
		mAreaListView.setAdapter(mAreaListAdapter);
		// Row taps are handled by the click listener that getView attaches to each inflated row.
		mAreaListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the picker triggers a reload; a cancelled picker leaves the list
		// unchanged.
		if (requestCode == REQUESET_CODE && resultCode == RESULT_OK) {
			findTeachAreaByUserid();
		}
	}

	private void delTeachArea(String id) {
		this.delTeachAreaId = id;
		if (Utils.isNetworkAvailable(getActivity())) {

			mLoadingDialog.show(getActivity(), "提交中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result;
					try {
						result = HttpConnection.executeHttpGet(
								"teachArea/delTeachArea", "areaId="
										+ delTeachAreaId, null);
						Message msgs = Message.obtain();
						msgs.obj = result;
						handlerDelTeachArea.sendMessage(msgs);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void findTeachAreaByUserid() {
		if (Utils.isNetworkAvailable(getActivity())) {

			mLoadingDialog.show(getActivity(), "提交中...");
			// The list is cleared before the request, so the response replaces the old entries
			// instead of being appended to them.
			mAreaDataList.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = HttpConnection.executeHttpGet(
							"teachArea/findTeachAreaByUserid", "uid="
									+ Memory.getCurrentUserId(), null);
					Message msgs = Message.obtain();
					msgs.obj = result;
					handlerFindTeachAreaByUserid.sendMessage(msgs);
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
		}
	}

	class AreaListAdapter extends BaseAdapter {
		/**
		 * The delete button that was toggled most recently. Keeping it lets a tap on another row
		 * hide that button, so only one row shows its delete button at a time.
		 */
		Button curDel_btn;

		@Override
		public int getCount() {
			return mAreaDataList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Rows are rebound after a data change, so the remembered button is dropped.
			curDel_btn = null;
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the AreaData. Row data is read from the view tags instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rooView;
			if (convertView == null) {
				rooView = getLayoutInflater().inflate(
						R.layout.list_item_site, null);
				// This listener is attached only when a row is inflated, and recycled rows keep
				// it. It toggles the row's own delete button and hides a different one that is
				// still visible.
				rooView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button delBtn = (Button) v
								.findViewById(R.id.buttonDeleteArea);
						if (delBtn != null) {
							if (curDel_btn != null && delBtn != curDel_btn
									&& curDel_btn.getVisibility() == View.VISIBLE) {
								curDel_btn.setVisibility(View.GONE);
							}
							if (delBtn.getVisibility() != View.GONE) {
								delBtn.setVisibility(View.GONE);
							} else {
								delBtn.setVisibility(View.VISIBLE);
							}
							curDel_btn = delBtn;
						}
					}
				});
			} else {
				rooView = convertView;
			}

			TextView num = (TextView) rooView
					.findViewById(R.id.site_address_num);
			TextView address = (TextView) rooView
					.findViewById(R.id.site_address_text_view);
			Button delButton = (Button) rooView
					.findViewById(R.id.buttonDeleteArea);

			// Reattached on every bind. It reads the AreaData from the button's tag, so a recycled
			// row deletes whichever area it currently shows.
			delButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AreaData data = (AreaData) v.getTag();
							delTeachArea(data.id);
							v.setVisibility(View.GONE);
						}
					});
			AreaData data = mAreaDataList.get(position);
			// Both tags are set on every bind so they always point to the data at this position.
			delButton.setTag(data);
			rooView.setTag(data);
			num.setText("区域" + data.index + ":");
			address.setText(data.address);
			return rooView;
		}
	}

	class AreaData {
		int index;
		String id;
		String address;
	}
}

/*
 * Lists twelve banks with their logos. Tapping a row opens Bankcard_information with the row
 * position as the bank index, along with this screen's add flag. A RESULT_OK from that screen
 * closes this one too and passes the result up, while a cancel leaves the list open so another
 * bank can be picked.
 */
package com.ralnotec.xmteacher.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定银行卡
 */
public class Bound_bank_card extends BaseAgentActivity {
	private static final int REQUEST_CODE = 100;
	ImageView imgbackcard;
	ListView listView;
	List<Map<String, String>> list;
	/**
	 * bank and img are parallel arrays, so the same index must name the same bank. The index is
	 * what gets sent as the bank number, so reordering them changes which number is sent.
	 */
	String bank[] = { "招商银行", "中国工商银行", "中国建设银行", "中国农业银行", "中国银行",
			"浦发银行", "兴业银行", "华夏银行", "中国邮政储蓄", "广发银行", "中国光大银行", "平安银行", };
	int img[] = { R.drawable.china_merchants, R.drawable.commercial,
			R.drawable.construction, R.drawable.agricultural, R.drawable.bank,
			R.drawable.hanghai, R.drawable.industrial, R.drawable.hxb,
			R.drawable.china_post, R.drawable.guangdong, R.drawable.everbright,
			R.drawable.ping_an };
	/**
	 * Defaults to false here, while Bankcard_information defaults to true; it is always forwarded
	 * explicitly, so the child receives this screen's value.
	 */
	private boolean mIsAddBoundBankCard = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bound_bank_card);
		listView = (ListView) findViewById(R.id.list);
		list = new ArrayList<Map<String, String>>();
		init();
		// The adapter reads list, which init has just filled.
		listView.setAdapter(new bankadapter());
		imgbackcard = (ImageView) findViewById(R.id.imgbackcard);
		imgbackcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						Bankcard_information.class);
				Bundle bundle = new Bundle();
				// The position becomes the bank number: tapping the third row sends 2, which is
				// 中国建设银行.
				bundle.putInt(Bankcard_information.BUNDLE_KEY_BACK, position);
				bundle.putBoolean(Bankcard_information.BUNDLE_KEY_ADD, mIsAddBoundBankCard);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		
		// Runs before any row can be tapped, so the forwarded flag already reflects the caller's
		// extras.
		initParams();
	}
	
	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsAddBoundBankCard = bundle.getBoolean(Bankcard_information.BUNDLE_KEY_ADD, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Only success is passed on; cancelled results are ignored so the list stays open.
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class bankadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call.
			View rooView = getLayoutInflater().inflate(
					R.layout.bound_bank_list, null);
			TextView bankName = (TextView) rooView.findViewById(R.id.china);
			ImageView bankLogo = (ImageView) rooView.findViewById(R.id.bank);
			// The logo resource id was stored as a string by init and is parsed back to an int
			// here.
			bankLogo.setImageResource(Integer.parseInt(list.get(position).get(
					"imgg")));
			bankName.setText(list.get(position).get("name"));
			return rooView;
		}
	}

	/**
	 * Builds one map per bank, pairing name and logo by index; img must have at least as many
	 * entries as bank, or img[i] throws.
	 */
	private void init() {
		for (int i = 0; i < bank.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", bank[i]);
			map.put("imgg", String.valueOf(img[i]));
			list.add(map);
		}
	}
}

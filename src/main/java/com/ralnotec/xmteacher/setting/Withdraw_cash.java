/*
 * Withdrawal screen: it shows the available balance passed in the "balance" extra, loads the
 * user's bound bank card and submits a withdrawal of that balance. Each server call is an HTTP GET
 * on a worker thread, and its result string goes to a Handler created on the UI thread. If no card
 * is bound, Bound_bank_card is opened in add mode. Cancelling that screen closes this one with
 * RESULT_CANCELED, and adding a card reloads it. A successful withdrawal shows a confirmation
 * dialog, sets RESULT_OK and finishes.
 */
package com.ralnotec.xmteacher.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.LoadingDialog;
import com.ralnotec.xmteacher.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdraw_cash extends BaseAgentActivity {
	/**
	 * Add-card flow, where a cancel also closes this screen.
	 */
	private static final int REQUEST_CODE = 100;
	/**
	 * Change-card flow, where a cancel keeps this screen open.
	 */
	private static final int REQUEST_CODE_CHANGE = 101;
	ImageView backcenter;
	ImageView china_merchants;
	TextView yinhang;
	TextView kaxing;
	TextView qian;
	TextView changecard;
	TextView textViewCardId;
	Button withdraw_cash;
	LoadingDialog mLoadingDialog;
	BoundBankCard mBoundBankCard;
	/**
	 * Stays 0 when no extras are passed, in which case the withdraw button only shows a toast.
	 */
	float maxBalance = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdraw_cash);
		mLoadingDialog = new LoadingDialog();
		initView();
		getParam();
		// Shown with one decimal, for example 12.34 becomes "12.3".
		qian.setText(String.format("%.1f", maxBalance));
		findBoundBankCard();
	}

	private void initView() {
		china_merchants = (ImageView) findViewById(R.id.china_merchants);
		textViewCardId = (TextView) findViewById(R.id.textViewCardId);
		yinhang = (TextView) findViewById(R.id.yinhang);
		kaxing = (TextView) findViewById(R.id.kaxing);
		qian = (TextView) findViewById(R.id.qian);
		changecard = (TextView) findViewById(R.id.changecard);
		changecard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(Withdraw_cash.this,
						Bound_bank_card.class);
				// false opens Bound_bank_card in change mode, unlike the add mode used when no
				// card is found.
				intent.putExtra("add", false);
				startActivityForResult(intent, REQUEST_CODE_CHANGE);
			}
		});

		backcenter = (ImageView) findViewById(R.id.backcenter);
		backcenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		withdraw_cash = (Button) findViewById(R.id.withdraw_cash);
		withdraw_cash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The amount is never user-entered; the whole balance is requested.
				if (maxBalance > 0) {
					userWithdrawDeposit();
				} else {
					Toast.makeText(Withdraw_cash.this.getActivity(), "可提现金额为0！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void userWithdrawDeposit() {
		if (Utils.isNetworkAvailable(getActivity())) {
			mLoadingDialog.show(this, "加载中");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = HttpConnection.executeHttpGet(
							"user/userWithdrawDeposit", "user.userid="
									+ Memory.getCurrentUserId() + "&money="
									+ (int) maxBalance, null);
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 1;
					handlerUserWithdrawDeposit.sendMessage(msg);
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
		}

	}

	private Handler handlerUserWithdrawDeposit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			String result = (String) msg.obj;
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// A response without errcode, or with it null, falls through to the
					// network-error toast.
					if (!json.isNull("errcode")) {
						String errcode = json.getString("errcode");
						String errmsg = json.getString("errmsg");
						// Only the string "1" counts as success, in which case the dialog is shown
						// and the result is set before finish.
						if ("1".equals(errcode)) {
							dialog();
							setResult(RESULT_OK);
							finish();
						}
						// Reached on both success and failure. The button is greyed and disabled,
						// so it cannot be pressed again on this instance, and errmsg is shown.
						withdraw_cash.setBackgroundColor(Color
								.parseColor("#999999"));
						withdraw_cash.setEnabled(false);
						Toast.makeText(Withdraw_cash.this.getActivity(),
								errmsg, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(Withdraw_cash.this.getActivity(),
					getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 异步获取老师绑定卡信息
	 */
	public void findBoundBankCard() {
		if (Utils.isNetworkAvailable(getActivity())) {
			mLoadingDialog.show(this, "加载中");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result;
					try {
						result = HttpConnection.executeHttpGet(
								"boundBankCard/findBoundBankCardByUserid",
								"uid=" + Memory.getCurrentUserId(), null);
						Message msgs = Message.obtain();
						msgs.what = 2;
						msgs.obj = result;
						handlerFindBoundBankCard.sendMessage(msgs);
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

	private Handler handlerFindBoundBankCard = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mLoadingDialog.hide();
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result == null) {
				Toast.makeText(Withdraw_cash.this.getActivity(),
						getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// Whether "id_number" is present decides if a card is bound. Without it, the
				// add-card screen is opened under REQUEST_CODE.
				if (!json.isNull("id_number")) {
					BoundBankCard boundBankCard = new BoundBankCard();
					boundBankCard.uname = json.getString("uname");
					boundBankCard.card_number = (json
							.getString("card_number"));
					boundBankCard.address = (json.getString("address"));
					boundBankCard.tel = (json.getString("tel"));
					boundBankCard.userid = (json.getString("userid"));
					boundBankCard.id_number = (json.getString("id_number"));
					boundBankCard.id = (json.getString("id"));
					// This int selects the logo and name through BankInfo in updateBackInfo.
					boundBankCard.bank = (json.getInt("bank"));
					boundBankCard.subbranch = (json.getString("subbranch"));
					updateBackInfo(boundBankCard);
				} else {
					Intent intent = new Intent(Withdraw_cash.this,
							Bound_bank_card.class);
					intent.putExtra("add", true);
					startActivityForResult(intent, REQUEST_CODE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Withdraw_cash.this.getActivity(),
						"_" + getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Updates only the logo, card number and bank name views, and keeps the card in
	 * mBoundBankCard.
	 */
	private void updateBackInfo(BoundBankCard boundBankCard) {

		china_merchants.setImageResource(BankInfo.getBackLogoResId(boundBankCard.bank));
		textViewCardId.setText(boundBankCard.card_number);
		yinhang.setText(BankInfo.getBackName(boundBankCard.bank));
		mBoundBankCard = boundBankCard;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add-card flow leaves no card to withdraw to, so this screen closes with
		// RESULT_CANCELED too.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (resultCode == RESULT_OK) {
				findBoundBankCard();
			}
		} else if (requestCode == REQUEST_CODE_CHANGE) {// 更换银行卡
			if (resultCode == RESULT_OK) {
				findBoundBankCard();
			}
		}
	}

	/**
	 * 获取传递参数
	 */
	private void getParam() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Bundle.getFloat returns 0 when the key is absent.
			maxBalance = bundle.getFloat("balance");
		}
	}

	/**
	 * 提现完成提示
	 */
	private void dialog() {
		// The confirmation layout is shown as a plain AlertDialog without buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View rooView = getLayoutInflater().inflate(R.layout.withdraw_cashdialog,
				null);
		builder.setView(rooView);

		builder.create();
		builder.show();
	}

	private void boundBankCardSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View rooView = getLayoutInflater().inflate(R.layout.withdraw_cashdialog, null);
		builder.setView(rooView);
		builder.create();
		builder.show();
	}
}

/*
 * Shows one day of a teacher's timetable in up to three slots (forenoon, afternoon, night) and
 * lets the teacher confirm, evaluate or leave word on each slot. getSchoolTimetable fetches the
 * day's orders on a worker thread into schoolTimetable and then posts a message. On the main
 * thread, schoolTimetableHandler redraws the three slot views, records each slot's teach date id
 * and fills slotIds. The click handler passes a slot's id to leaveWord, inputEvaluate or
 * orderTeachDateConfirm, which read slotIds and the shared fields uid, tid, orderid and
 * mTeachDateId, so a slot's buttons depend on a redraw having set its id. Replies to posts come
 * back to the main thread through showSent.
 */
package com.ralnotec.xmteacher.timetable;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.CommonLoading;
import com.ralnotec.xmteacher.common.DateUtils;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.dialog.AffirmDialog;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTimetableDetailActivity extends BaseActivity {

	@ViewInject(R.id.school_timetable_detail_title)
	private TextView schoolTimetableDetailTitle;

	@ViewInject(R.id.forenoonl_head_iv)
	private ImageView forenoonlHead;

	@ViewInject(R.id.forenoonl_ll)
	private LinearLayout forenoon_ll;

	@ViewInject(R.id.forenoon_name)
	private TextView forenoonName;

	@ViewInject(R.id.forenoon_time_text_val)
	private TextView forenoonTimeTextVal;

	@ViewInject(R.id.forenoon_address_text_val)
	private TextView forenoonAddressTextVal;

	@ViewInject(R.id.forenoon_subject_text_val)
	private TextView forenoonSubjectTextVal;

	@ViewInject(R.id.forenoon_tel_text)
	private TextView forenoonTelText;

	@ViewInject(R.id.forenoon_evaluate_img_btn)
	private Button forenoon_evaluate_img_btn;
	@ViewInject(R.id.forenoon_leaveword_btn)
	private Button forenoonLeavewordBtn;
	@ViewInject(R.id.forenoon_affirm_btn)
	private Button forenoonAffirmBtn;

	// 下午
	@ViewInject(R.id.afternoon_ll)
	private LinearLayout afternoon_ll;

	@ViewInject(R.id.afternoon_head_iv)
	private ImageView afternoonHead;
	@ViewInject(R.id.afternoon_name)
	private TextView afternoonName;

	@ViewInject(R.id.afternoon_time_text_val)
	private TextView afternoonTimeTextVal;

	@ViewInject(R.id.afternoon_address_text_val)
	private TextView afternoonAddressTextVal;

	@ViewInject(R.id.afternoon_subject_text_val)
	private TextView afternoonSubjectTextVal;

	@ViewInject(R.id.afternoon_tel_text)
	private TextView afternoonTelText;

	@ViewInject(R.id.afternoon_evaluate_img_btn)
	private Button afternoon_evaluate_img_btn;
	@ViewInject(R.id.afternoon_leaveword_btn)
	private Button afternoonLeavewordBtn;
	@ViewInject(R.id.afternoon_affirm_btn)
	private Button afternoonAffirmBtn;

	// 晚上
	@ViewInject(R.id.night_ll)
	private LinearLayout night_ll;

	@ViewInject(R.id.night_head_iv)
	private ImageView nightHead;

	@ViewInject(R.id.night_name)
	private TextView nightName;

	@ViewInject(R.id.night_time_text_val)
	private TextView nightTimeTextVal;

	@ViewInject(R.id.night_address_text_val)
	private TextView nightAddressTextVal;

	@ViewInject(R.id.night_subject_text_val)
	private TextView nightSubjectTextVal;

	@ViewInject(R.id.night_tel_text)
	private TextView nightTelText;

	@ViewInject(R.id.night_evaluate_img_btn)
	private Button night_evaluate_img_btn;
	@ViewInject(R.id.night_leaveword_btn)
	private Button nightLeavewordBtn;
	@ViewInject(R.id.night_affirm_btn)
	private Button nightAffirmBtn;

	/**
	 * Created on the first fetch and shown again on later ones; the handler hides it after each
	 * fetch message.
	 */
	private CommonLoading loading;
	/**
	 * Per-slot hide flags, rebuilt by each redraw: they start true, turn false when an entry for
	 * that slot on downDate is found, and are set back to true once the views are updated.
	 */
	private boolean isForenoonHide = true;
	private boolean isAfternoonHide = true;
	private boolean isNightHide = true;

	/**
	 * Slot label taken from the intent; when it is set, the redraw shows only that slot. The day
	 * buttons set it to null so that all three slots can show.
	 */
	private String specificTime;

	/**
	 * Teacher user id, taken from the fetched orders during the redraw and sent as sendUserid with
	 * evaluations and leave words.
	 */
	private String tid;
	/**
	 * Day being shown. It is sent as date in the fetch and compared to each entry's teachDate, so
	 * only entries on this day fill a slot.
	 */
	private String downDate;
	/**
	 * Orders of the day as last parsed; the fetch thread writes it and the handler reads it.
	 */
	private JSONArray schoolTimetable;
	private AlertDialog dialogInputEvaluate;
	private AlertDialog dialogLeaveWord;
	private EditText inputEvaluateEditText;
	private EditText leaveMessageEditText;
	/**
	 * Student user id for the next post; each dialog sets it for its slot from slotIds when it
	 * opens.
	 */
	private String uid;
	/**
	 * Teacher id from Memory, sent as uid when fetching the day's orders.
	 */
	private String userid;
	private BitmapUtils bitmapUtils;
	private Memory memory;
	/**
	 * Order id for the next leave word; leaveWord sets it from slotIds.
	 */
	private String orderid;
	/** Per teach date id on the day shown: {student id, order id} of its order. */
	private Map<String, String[]> slotIds = new HashMap<String, String[]>();
	/**
	 * Teach date ids of the slots drawn for the current day; the click handler passes them to the
	 * dialogs and to the confirm call.
	 */
	private String forenoonid;
	private String afternoonid;
	private String nightid;

	/**
	 * Reads downDate and specificTime from the intent extras, which must exist. It hides all slots
	 * until the first redraw, then starts the fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.school_timetable_detail);
		setBaseTitle("课表");

		downDate = this.getIntent().getExtras().getString("downDate");
		specificTime = this.getIntent().getExtras().getString("specificTime");
		bitmapUtils = BitmapHelp.getBitmapUtils(SchoolTimetableDetailActivity.this);
		memory = ((Memory) getApplicationContext());
		userid = memory.getteachersId();

		forenoon_ll.setVisibility(View.GONE);
		afternoon_ll.setVisibility(View.GONE);
		night_ll.setVisibility(View.GONE);

		getSchoolTimetable();
	}

	/**
	 * Dispatches the bound buttons. The day buttons move downDate and fetch again; each slot's
	 * leave-word, evaluate and confirm buttons pass that slot's teach date id.
	 */
	@Override
	@OnClick({ R.id.reduce_to_day, R.id.add_to_day, R.id.forenoon_leaveword_btn, R.id.forenoon_evaluate_img_btn, R.id.forenoon_affirm_btn, R.id.afternoon_leaveword_btn, R.id.afternoon_evaluate_img_btn, R.id.afternoon_affirm_btn, R.id.night_leaveword_btn, R.id.night_evaluate_img_btn,
			R.id.night_affirm_btn })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;

		// Moves back one day and clears specificTime, so the redraw for the new day is not limited
		// to one slot.
		case R.id.reduce_to_day: // 上一天
			downDate = DateUtils.reduceDate(downDate, 1);
			specificTime = null;
			getSchoolTimetable();
			break;

		case R.id.add_to_day: // 下一天
			downDate = DateUtils.addDate(downDate, 1);
			specificTime = null;
			getSchoolTimetable();
			break;

		case R.id.forenoon_leaveword_btn: // 上午留言
			leaveWord(forenoonid);
			break;

		case R.id.forenoon_evaluate_img_btn:// 上午评价
			inputEvaluate(v, forenoonid);
			break;

		case R.id.forenoon_affirm_btn: // 上午确认

			// The confirm runs only when the dialog reports its OK text; cancelling leaves the
			// button as it was.
			AffirmDialog forenoonDialog = new AffirmDialog(SchoolTimetableDetailActivity.this, new AffirmDialog.AffirmDialogListener() {

				@Override
				public void onClick(String cmd) {
					if ("好的".equals(cmd)) {
						// With no network it is enabled again; a failed request leaves it disabled.
						forenoonAffirmBtn.setEnabled(false);
						orderTeachDateConfirm(forenoonid);
					}
				}
			});
			forenoonDialog.buttonCancelText = "取消";
			forenoonDialog.title = "提示";
			forenoonDialog.buttonOkText = "好的";
			forenoonDialog.text = "系统将自动默认该课时已完成.";
			forenoonDialog.show();

			break;

		case R.id.afternoon_leaveword_btn: // 下午留言
			leaveWord(afternoonid);
			break;

		case R.id.afternoon_evaluate_img_btn: // 下午评价
			inputEvaluate(v, afternoonid);
			break;

		case R.id.afternoon_affirm_btn: // 下午确认

			// Same flow as the forenoon confirm, using the afternoon id and button.
			AffirmDialog afternoonDialog = new AffirmDialog(SchoolTimetableDetailActivity.this, new AffirmDialog.AffirmDialogListener() {

				@Override
				public void onClick(String cmd) {
					if ("好的".equals(cmd)) {
						afternoonAffirmBtn.setEnabled(false);
						orderTeachDateConfirm(afternoonid);
					}
				}
			});
			afternoonDialog.buttonCancelText = "取消";
			afternoonDialog.title = "提示";
			afternoonDialog.buttonOkText = "好的";
			afternoonDialog.text = "系统将自动默认该课时已完成.";
			afternoonDialog.show();
			break;

		case R.id.night_leaveword_btn: // 晚上留言
			leaveWord(nightid);
			break;

		case R.id.night_evaluate_img_btn: // 晚上评价
			inputEvaluate(v, nightid);
			break;

		case R.id.night_affirm_btn: // 晚上确认

			// Same flow as the forenoon confirm, using the night id and button.
			AffirmDialog nightDialog = new AffirmDialog(SchoolTimetableDetailActivity.this, new AffirmDialog.AffirmDialogListener() {

				@Override
				public void onClick(String cmd) {
					if ("好的".equals(cmd)) {
						nightAffirmBtn.setEnabled(false);
						orderTeachDateConfirm(nightid);
					}
				}
			});
			nightDialog.buttonCancelText = "取消";
			nightDialog.title = "提示";
			nightDialog.buttonOkText = "好的";
			nightDialog.text = "系统将自动默认该课时已完成.";
			nightDialog.show();

			break;

		default:
			break;
		}
	}

	/**
	 * Teach date id for the pending request; all three dialogs and the confirm call share it, and
	 * their worker threads read it when they run.
	 */
	String mTeachDateId = "0";
	/**
	 * Evaluate button of the slot opened last; it is disabled while its post runs.
	 */
	private View evaluateView;

	/**
	 * The dialog is built once and reused for all three slots. Each call only updates mTeachDateId and
	 * evaluateView, so the one send listener posts for the last slot opened.
	 */
	private void inputEvaluate(View button, String teachDateId) {
		mTeachDateId = teachDateId;
		// Needs the redraw to have put teachDateId into slotIds; index 0 holds the student id.
		uid = slotIds.get(teachDateId)[0];
		evaluateView = button;
		// The dialog and its listeners are built on the first call only; later calls just show the
		// same dialog again.
		if (dialogInputEvaluate == null) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.leaveword,
					(ViewGroup) findViewById(R.id.leaveMessageLayout));
			inputEvaluateEditText = (EditText) view
					.findViewById(R.id.leaveMessage);
			inputEvaluateEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			// The listener does not check the action id, so any editor action from the field, such
			// as the send key, sends the text.
			inputEvaluateEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView arg0, int arg1,
								KeyEvent arg2) {
							dialogInputEvaluate.hide();
							Utils.closeSoftInput(SchoolTimetableDetailActivity.this);
							if (Utils.isNetworkAvailable(SchoolTimetableDetailActivity.this)) {
								// The post runs off the main thread, which reads the text at send
								// time. Only the content is URL-encoded; the ids are appended as
								// they are.
								new Thread(new Runnable() {
									public void run() {
										String reurl = "order/addOrderTeachDateEvaluate";
										String params = "content="
												+ Uri.encode(inputEvaluateEditText
														.getText().toString())
												+ "&receiveUserid=" + uid
												+ "&sendUserid=" + tid
												+ "&orderTeachDateid="
												+ mTeachDateId;
										// The input is cleared only after the post succeeds, so the
										// dialog can reopen with the old text if it is shown
										// sooner.
										showSent(HttpConnection.executeHttpPost(reurl,
												params, null), inputEvaluateEditText, evaluateView,
												"您的评价已经发送", "您的评价发送失败");
									}
								}).start();

								// The evaluate button is disabled as soon as the post is started;
								// showSent enables it again if the post fails.
								evaluateView.setEnabled(false);
							} else {
								Toast.makeText(
										SchoolTimetableDetailActivity.this,
										SchoolTimetableDetailActivity.this
												.getString(R.string.net_reminder),
										Toast.LENGTH_SHORT).show();
							}
							// Returning false leaves the action unconsumed, so the default editor
							// handling still runs after the send.
							return false;
						}
					});

			inputEvaluateEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					// This only warns: the text is not cut and is still sent. The length counts
					// chars, so any 201 characters trigger the toast.
					if (inputEvaluateEditText.getText().length() > 200) {
						Toast.makeText(SchoolTimetableDetailActivity.this,
								"只能输入100个汉字，您输入的太多啦！", Toast.LENGTH_LONG)
								.show();
					}
				}
			});

			// The shown dialog is kept for reuse, and the window asks for the soft keyboard to be
			// visible with it.
			dialogInputEvaluate = new AlertDialog.Builder(
					SchoolTimetableDetailActivity.this).setView(view).show();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			dialogInputEvaluate.show();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Same scheme as inputEvaluate, for leave words: one reused dialog, with mTeachDateId, uid and
	 * orderid set from slotIds for the slot. It also sends the order id. No button is disabled, so
	 * showSent gets null for it and enables nothing on failure.
	 */
	private void leaveWord(String teachDateId) {
		mTeachDateId = teachDateId;
		uid = slotIds.get(teachDateId)[0];
		orderid = slotIds.get(teachDateId)[1];
		if (dialogLeaveWord == null) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.leaveword,
					(ViewGroup) findViewById(R.id.leaveMessageLayout));
			leaveMessageEditText = (EditText) view
					.findViewById(R.id.leaveMessage);
			leaveMessageEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			leaveMessageEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView arg0, int arg1,
								KeyEvent arg2) {
							dialogLeaveWord.hide();
							Utils.closeSoftInput(SchoolTimetableDetailActivity.this);
							if (Utils.isNetworkAvailable(SchoolTimetableDetailActivity.this)) {
								new Thread(new Runnable() {
									public void run() {
										// Copies the shared id when the thread starts; the other
										// shared fields are read as the string is built.
										String orderTeachDateid = mTeachDateId;
										String reurl = "leaveWord/addLeaveWord";
										String params = "leavewordContent="
												+ Uri.encode(leaveMessageEditText
														.getText().toString())
												+ "&receiveUserid=" + uid
												+ "&sendUserid=" + tid
												+ "&orderid=" + orderid
												+ "&orderTeachDateid="
												+ orderTeachDateid;
										showSent(HttpConnection.executeHttpPost(reurl,
												params, null), leaveMessageEditText, null,
												"您的留言已经发送", "您的留言发送失败");
									}
								}).start();
							} else {
								Toast.makeText(
										SchoolTimetableDetailActivity.this,
										SchoolTimetableDetailActivity.this
												.getString(R.string.net_reminder),
										Toast.LENGTH_SHORT).show();
							}
							return false;
						}
					});

			leaveMessageEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (leaveMessageEditText.getText().length() > 200) {

						Toast.makeText(SchoolTimetableDetailActivity.this,
								"只能输入100个汉字，您输入的太多啦！", Toast.LENGTH_LONG)
								.show();
					}
				}
			});

			dialogLeaveWord = new AlertDialog.Builder(
					SchoolTimetableDetailActivity.this).setView(view).show();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			dialogLeaveWord.show();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	// 课时确认完成
	public void orderTeachDateConfirm(String teachDateId) {
		// Marks the teach date confirmed with utype 1 through a GET. The reply is not read, and
		// the day is not redrawn after the request.
		mTeachDateId = teachDateId;
		if (Utils.isNetworkAvailable(SchoolTimetableDetailActivity.this)) {
			// The thread reads the shared mTeachDateId field, not the argument, so it sends
			// whatever id that field holds when the thread runs.
			new Thread(new Runnable() {
				public void run() {
					String reurl = "order/updateOrderTeachDateConfirm";
					String params = "ordid=" + mTeachDateId + "&utype=1";
					HttpConnection.executeHttpGet(reurl, params, null);
				}
			}).start();
		} else {
			Toast.makeText(SchoolTimetableDetailActivity.this,
					getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
			// Redrawing the day from its data enables the confirm button again.
			schoolTimetableHandler.sendMessage(Message.obtain());
		}
	}

	/**
	 * Runs on the main thread after an evaluate or leave-word post: a reply without errcode 2 clears
	 * the input and says sent; otherwise the text stays, button (if any) is enabled again, and it
	 * says failed.
	 */
	private void showSent(final String result, final EditText input, final View button,
			final String sent, final String failed) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Example: a reply containing "errcode":"2" counts as failed; a reply with
				// "errcode":"0" or with no errcode counts as sent; a null reply counts as failed.
				boolean ok = result != null && !result.contains("\"errcode\":\"2\"");
				if (ok) {
					input.setText("");
				} else if (button != null) {
					button.setEnabled(true);
				}
				Toast.makeText(SchoolTimetableDetailActivity.this, ok ? sent : failed,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so it is bound
	 * to that looper. Each message redraws the whole day from schoolTimetable, whether it was sent
	 * by the fetch or by a confirm attempt with no network.
	 */
	private Handler schoolTimetableHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the loading view that getSchoolTimetable created or showed.
			loading.hide();
			if (downDate != null && downDate.length() > 0) {
				schoolTimetableDetailTitle.setText(DateUtils
						.getYearAndMonthAndDayAndWeek(downDate));
			}

			try {
				// Flags start true so that a slot with no matching entry stays hidden.
				isNightHide = true;
				isAfternoonHide = true;
				isForenoonHide = true;
				// When no array has been parsed yet, slot visibility is left as it was.
				if (schoolTimetable != null) {
					for (int n = 0; n < schoolTimetable.length(); n++) {
						JSONObject json = null;
						json = schoolTimetable.getJSONObject(n);
						// getString throws JSONException for a missing key. That ends the redraw
						// at the catch, and views already updated keep their new values.
						String status = json.getString("status");
						String suphone = json.getString("suphone");
						String schoolAddress = json.getString("schoolAddress");
						String courseName = json.getString("courseName");

						// tid and uid are overwritten for every order in the array. tid is the
						// teacher in every order; uid is set again from slotIds when a dialog opens.
						tid = json.getString("tuid");
						uid = json.getString("suid");

						// Each order holds its teach dates; the inner loop below reads student,
						// address, course and phone from the order and the remaining fields from
						// each date.
						JSONArray orderTeachDates = json
								.getJSONArray("orderTeachDates");
						for (int j = 0; j < orderTeachDates.length(); j++) {
							JSONObject dateJson = orderTeachDates
									.getJSONObject(j);
							String dateStatus = dateJson.getString("status");
							// An entry is used when its order status or its own status is 2, 3 or
							// 4. For example, order status 1 with entry status 3 passes, while 1
							// with 1 does not.
							if ("2".equals(status) || "3".equals(status) || "4".equals(status) || "2".equals(dateStatus) || "3".equals(dateStatus)
									|| "4".equals(dateStatus)) {
								String tconfirm = dateJson
										.getString("tConfirm");
								String specificTime = dateJson
										.getString("specificTime");
								String teachDate = dateJson
										.getString("teachDate");
								// orderid is overwritten by every matching entry, so each entry's
								// student and order are kept by its id for the dialogs.
								orderid = dateJson.getString("orderid");
								slotIds.put(dateJson.getString("orderTeachDateid"), new String[] { uid, orderid });
								String ordStatus = dateJson.getString("status");

								String suname = json.getString("suname");

								String tevaluate = dateJson
										.getString("isEvaluate");

								// Only entries on downDate fill a slot. If two entries share a
								// slot label, the later one's values stay on screen and its id is
								// kept.
								if (downDate.equals(teachDate)) {
									// Here specificTime is the entry's own slot label, a local
									// that hides the field of the same name.
									if ("上午".equals(specificTime)) {
										forenoonid = dateJson.getString("orderTeachDateid");

										isForenoonHide = false;
										forenoonName.setText(suname);
										forenoonTimeTextVal
												.setText(R.string.time_range_forenoon);
										forenoonAddressTextVal
												.setText(schoolAddress);
										forenoonSubjectTextVal
												.setText(courseName);
										forenoonTelText.setText(suphone);
										bitmapUtils
												.display(forenoonlHead,
														"http://www.school.example/Learn/"
																+ json.getString("suavatar"));
										// Confirm is enabled only when isGreaterNowDate(downDate)
										// is false and tConfirm is not 1. Leave word is enabled
										// exactly when isGreaterNowDate is true. Evaluate is
										// enabled only when isEvaluate is 0 and the entry status
										// is 3.
										if (DateUtils
												.isGreaterNowDate(downDate)
												|| "1".equals(tconfirm)) {
											forenoonAffirmBtn.setEnabled(false);
										} else {
											forenoonAffirmBtn.setEnabled(true);
										}

										if (DateUtils
												.isGreaterNowDate(downDate)) {
											forenoonLeavewordBtn
													.setEnabled(true);
										} else {
											forenoonLeavewordBtn
													.setEnabled(false);
										}

										if ("0".equals(tevaluate)
												&& "3".equals(ordStatus)) {
											forenoon_evaluate_img_btn
													.setEnabled(true);
										} else {
											forenoon_evaluate_img_btn
													.setEnabled(false);
										}

									} else if ("下午".equals(specificTime)) {
										// The afternoon slot uses the same rules as the forenoon
										// slot for its buttons and views.
										afternoonid = dateJson.getString("orderTeachDateid");
										isAfternoonHide = false;
										afternoonName.setText(suname);
										afternoonTimeTextVal
												.setText(R.string.time_range_afternoon);
										afternoonAddressTextVal
												.setText(schoolAddress);
										afternoonSubjectTextVal
												.setText(courseName);
										afternoonTelText.setText(suphone);

										bitmapUtils
												.display(afternoonHead,
														"http://www.school.example/Learn/"
																+ json.getString("suavatar"));

										if (DateUtils
												.isGreaterNowDate(downDate)
												|| "1".equals(tconfirm)) {
											afternoonAffirmBtn.setEnabled(false);
										} else {
											afternoonAffirmBtn.setEnabled(true);
										}

										if (DateUtils
												.isGreaterNowDate(downDate)) {
											afternoonLeavewordBtn
													.setEnabled(true);
										} else {
											afternoonLeavewordBtn
													.setEnabled(false);
										}

										if ("0".equals(tevaluate)
												&& "3".equals(ordStatus)) {
											afternoon_evaluate_img_btn
													.setEnabled(true);
										} else {
											afternoon_evaluate_img_btn
													.setEnabled(false);
										}
									} else if ("晚上".equals(specificTime)) {
										// The night slot uses the same rules as the forenoon slot
										// for its buttons and views.
										nightid = dateJson.getString("orderTeachDateid");
										isNightHide = false;
										nightName.setText(suname);
										nightTimeTextVal
												.setText(R.string.time_range_night);
										nightAddressTextVal
												.setText(schoolAddress);
										nightSubjectTextVal
												.setText(courseName);
										nightTelText.setText(suphone);
										bitmapUtils.display(nightHead,
												"http://www.school.example/Learn/"
														+ json.getString("suavatar"));

										if (DateUtils
												.isGreaterNowDate(downDate)
												|| "1".equals(tconfirm)) {
											nightAffirmBtn.setEnabled(false);
										} else {
											nightAffirmBtn.setEnabled(true);
										}

										if (DateUtils
												.isGreaterNowDate(downDate)) {
											nightLeavewordBtn.setEnabled(true);
										} else {
											nightLeavewordBtn.setEnabled(false);
										}

										if ("0".equals(tevaluate)
												&& "3".equals(ordStatus)) {
											night_evaluate_img_btn
													.setEnabled(true);
										} else {
											night_evaluate_img_btn
													.setEnabled(false);
										}
									}
								}
							}
						}
					}

					// This reads the field set by the intent, not the loop local. When it is set,
					// the other two slots are hidden even if they had entries; for example, with
					// the afternoon label and entries for forenoon and afternoon, only the
					// afternoon slot shows.
					if (specificTime != null) {
						if ("上午".equals(specificTime)) {
							isAfternoonHide = true;
							isNightHide = true;
						} else if ("下午".equals(specificTime)) {
							isForenoonHide = true;
							isNightHide = true;
						} else if ("晚上".equals(specificTime)) {
							isAfternoonHide = true;
							isForenoonHide = true;
						}
					}

					if (isForenoonHide) {
						forenoon_ll.setVisibility(View.GONE);
					} else {
						forenoon_ll.setVisibility(View.VISIBLE);
					}
					if (isAfternoonHide) {
						afternoon_ll.setVisibility(View.GONE);
					} else {
						afternoon_ll.setVisibility(View.VISIBLE);
					}
					if (isNightHide) {
						night_ll.setVisibility(View.GONE);
					} else {
						night_ll.setVisibility(View.VISIBLE);
					}
					// The flags are reset so that the next redraw starts from all hidden.
					isForenoonHide = true;
					isAfternoonHide = true;
					isNightHide = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Starts the fetch for downDate. Without network only a toast appears, and no redraw follows.
	 */
	public void getSchoolTimetable() {
		if (Utils.isNetworkAvailable(SchoolTimetableDetailActivity.this)) {

			// The loading view is created once and then reused on later fetches.
			if (loading == null) {
				loading = new CommonLoading();
				loading.createLoading(SchoolTimetableDetailActivity.this, "加载中");
			} else {
				loading.show();
			}
			new Thread() {
				public void run() {
					// userid, utype 1 and downDate select the teacher's orders for that one day.
					String parame = "uid=" + userid + "&utype=1&date="
							+ downDate;
					String reString = HttpConnection.executeHttpGet(
							"order/findOrderByForDay", parame, null);
					// A null response also sends the message, so the loading view is hidden.
					if (reString != null) {
						try {
							schoolTimetable = new JSONArray(reString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The message is sent after the parse, so the handler sees the new array when
					// parsing succeeds.
					schoolTimetableHandler.sendMessage(Message.obtain());
				}
			}.start();
		} else {
			Toast.makeText(SchoolTimetableDetailActivity.this,
					getString(R.string.net_reminder), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Dismisses the loading view and any dialog that was created, so no window outlives the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loading != null) {
			loading.dismiss();
		}
		if (dialogInputEvaluate != null) {
			dialogInputEvaluate.dismiss();
		}
		if (dialogLeaveWord != null) {
			dialogLeaveWord.dismiss();
		}
	}
}

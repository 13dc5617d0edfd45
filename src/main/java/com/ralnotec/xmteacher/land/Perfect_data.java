/*
 * Drives a teacher-profile form: text fields, three popup pickers (sex, identity, rating), one
 * head image and up to fifteen extra images picked through ImgMainActivity. Sendcode makes a
 * four-digit code on the device, keeps it in strcode and sends it to the entered phone by SMS on a
 * worker thread. commitiead goes on only when the typed code equals strcode. It then marks empty
 * fields with their liner rows and posts a form-encoded body on another worker thread. Both worker
 * threads report back through Bundles to Handlers on the main thread, and the popup fields are
 * shared so one root touch listener can close whichever popup is open.
 */
package com.ralnotec.xmteacher.land;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.CommanHttpPostOrGet;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.PhoneInfo;
import com.ralnotec.xmteacher.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

import imgmanage.BitmapUtil;
import imgmanage.FileUtil;
import imgmanage.ImgMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Perfect_data extends BaseAgentActivity {
	private LinearLayout Liner;														//整体布局
	/**
	 * Indices 0, 6 and 7 are the on-screen labels for sex, identity and rating. Indices 1–5, 8 and
	 * 9 are rebound to the option rows each time a popup is inflated.
	 */
	private TextView[] info = new TextView[10];										//选项卡文本
	/**
	 * Indices 0–9 are profile fields sent in the request; index 10 is the phone number used for
	 * both the SMS and the username parameter.
	 */
	private EditText[] information = new EditText[11];								//文本输入个人信息
	private ImageView pulldown,bom, bomm,headimg,add;																//下拉隐式按钮
	/**
	 * Indices 0–7 are markers shown when the matching required field is empty; index 8 is shown
	 * when the image limit has been reached.
	 */
	private LinearLayout[] liner = new LinearLayout[9];								//线条
	private int nums = 0;															//标识教师类型;
	private ImageView Submit_data,iv[]= new ImageView[15];													//提交返回主页面按钮
	private PopupWindow pWindow, capacity, application;								//菜单内容
	private Button commit, Send_verification_code;									//提交按钮，获取验证码按钮
	/**
	 * head holds the Base64 head image, strcode the code expected from the user, urlencode the SMS
	 * text, and para the request body built on the worker thread.
	 */
	private String head,heads, para, message, urlencode, code, strcode,age;                                                  //子线程变量
	private TextView setimg;        												//上传头像
	private BitmapUtils bitmapUtils;
	/**
	 * Raw bytes of the extra images in pick order; they are Base64-encoded only at submit time.
	 */
	private ArrayList<byte[]> list;												    //图片字节数组
	private EditText getcode;														//接收验证码
	private String[] mess=new String[14];										    //传送的参数数组
	/**
	 * Scaled thumbnails kept parallel to list and used only for display in iv.
	 */
	private ArrayList<Bitmap> aList = new ArrayList<Bitmap>() ;                     //图片集合
	private LinearLayout pwdnull;													//验证码没对提示信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_perfect_data);
		Liner = (LinearLayout) findViewById(R.id.Linerlyout);

		list = new ArrayList<byte[]>();
		// The fifteen thumbnail slots; their count matches the image limit checked in the add
		// listener.
		iv[0] = (ImageView) findViewById(R.id.img1);
		iv[1] = (ImageView) findViewById(R.id.img2);
		iv[2] = (ImageView) findViewById(R.id.img3);
		iv[3] = (ImageView) findViewById(R.id.img4);
		iv[4] = (ImageView) findViewById(R.id.img5);
		iv[5] = (ImageView) findViewById(R.id.img6);
		iv[6] = (ImageView) findViewById(R.id.img7);
		iv[7] = (ImageView) findViewById(R.id.img8);
		iv[8] = (ImageView) findViewById(R.id.img9);
		iv[9] = (ImageView) findViewById(R.id.img10);
		iv[10] = (ImageView) findViewById(R.id.img11);
		iv[11] = (ImageView) findViewById(R.id.img12);
		iv[12] = (ImageView) findViewById(R.id.img13);
		iv[13] = (ImageView) findViewById(R.id.img14);
		iv[14] = (ImageView) findViewById(R.id.img15);
		pulldown = (ImageView) findViewById(R.id.pulldown);
		headimg = (ImageView) findViewById(R.id.headimg);
		setimg = (TextView) findViewById(R.id.setimg);
		add = (ImageView) findViewById(R.id.add);
		pwdnull = (LinearLayout) findViewById(R.id.pwdnull);
		getcode = (EditText) findViewById(R.id.getcode);
		information[0] = (EditText) findViewById(R.id.name);
		information[1] = (EditText) findViewById(R.id.brithday);
		information[2] = (EditText) findViewById(R.id.shling);
		information[3] = (EditText) findViewById(R.id.academy);
		information[4] = (EditText) findViewById(R.id.specialty);
		information[5] = (EditText) findViewById(R.id.schoolage);
		information[6] = (EditText) findViewById(R.id.unit);
		information[7] = (EditText) findViewById(R.id.place);
		information[8] = (EditText) findViewById(R.id.Teaching_experience);
		information[9] = (EditText) findViewById(R.id.Teaching_features);
		information[10] = (EditText) findViewById(R.id.names);
		liner[0] = (LinearLayout) findViewById(R.id.liner_name);
		liner[1] = (LinearLayout) findViewById(R.id.liner_brithday);
		liner[2] = (LinearLayout) findViewById(R.id.liner_sex);
		liner[3] = (LinearLayout) findViewById(R.id.liner_schling);
		liner[4] = (LinearLayout) findViewById(R.id.liner_academy);
		liner[5] = (LinearLayout) findViewById(R.id.liner_special);
		liner[6] = (LinearLayout) findViewById(R.id.liner_shool_age);
		liner[7] = (LinearLayout) findViewById(R.id.liner_capacy);
		liner[8] = (LinearLayout) findViewById(R.id.liner_img);
		// 提示出生日期格式
		information[1].setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					information[1].setHint("输入格式如2015-02-03");
				} else {
					information[1].setHint("");
				}

			}
		});
		// 提示教龄时间格式
		information[5].setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					information[5].setHint("请直接输入数字");
				} else {
					information[5].setHint("");
				}
			}
		});
		// 下拉按钮
		pulldown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				capacitywinder();
			}
		});
		bom = (ImageView) findViewById(R.id.bom);
		bom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				linerwinder();
			}
		});
		bomm = (ImageView) findViewById(R.id.bomm);
		bomm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applicationwinder();
			}
		});
		commit = (Button) findViewById(R.id.commit);
		info[0] = (TextView) findViewById(R.id.sex);
		info[6] = (TextView) findViewById(R.id.degree);
		info[7] = (TextView) findViewById(R.id.grade);
		Submit_data = (ImageView) findViewById(R.id.Submit_data);
		Submit_data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Perfect_data.this.finish();
			}
		});
		// 提交个人信息
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				commitiead();
			}
		});

		// 调用图库
		setimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(Perfect_data.this, ImgMainActivity.class);
				startActivityForResult(it, 0);
			}
		});
		// 获取验证码
		Send_verification_code = (Button) findViewById(R.id.Send_verification_code);
		Send_verification_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The phone is validated before any code is made. The countdown starts only after
				// Sendcode has been called, even if Sendcode finds no network.
				if (!PhoneInfo.isValid(information[10].getText().toString())) {
					Toast.makeText(Perfect_data.this,
							getString(R.string.inputnull), Toast.LENGTH_SHORT)
							.show();
				} else {
					Sendcode();
					MyCountTimer timeCount = new MyCountTimer(
					Send_verification_code, 0xFFF30008, 0xFF969696);             // 按钮倒计时
					timeCount.start();
				}
			}
		});

		add.setOnClickListener(new OnClickListener() {// 调取多张图库
					@Override
					public void onClick(View arg0) {
						// A pick is allowed while at most 14 images are stored, so the list tops
						// out at 15, one per iv slot. With 15 stored, the marker row is shown
						// instead of opening the picker.
						if (list.size() <= 14) {
							liner[8].setVisibility(View.INVISIBLE);
							Intent intent = new Intent(Perfect_data.this,
									ImgMainActivity.class);
							startActivityForResult(intent, 1);
						} else {
							liner[8].setVisibility(View.VISIBLE);
						}
					}
				});
		
		// Any touch on the root layout closes every popup that has been created; returning false
		// lets the touch carry on to normal handling.
		Liner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (pWindow != null) {
					pWindow.dismiss();
				}
				if (capacity != null) {
					capacity.dismiss();
				}
				if (application != null) {
					application.dismiss();
				}
				return false;
			}
		});
	}

	// 返回值
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handled by requestCode alone; with no data or no "imgPath" extra, nothing
		// is changed.
		String imgPath = null;
		if (data!=null) {
			 imgPath = data.getStringExtra("imgPath");
		}
		switch (requestCode) {
		case 0:
			if (imgPath != null) {
				// The head image is kept as full file bytes for upload but shown as a 65x65
				// bitmap. Each is applied only if its own load succeeded.
				byte[] bytes = FileUtil.getByte(imgPath);
				Bitmap bm = BitmapUtil.convertToBitmap(imgPath,65,65);
				if (bm != null) {
					headimg.setImageBitmap(bm);
					setimg.setVisibility(View.INVISIBLE);
				}
				if (bytes != null) {
					head = Base64.encodeToString(bytes, Base64.DEFAULT);
				}
			}
			break;
		case 1:
			if (imgPath != null) {
				byte[] bytess = FileUtil.getByte(imgPath);
				// A file that cannot be read is dropped before it is added, which keeps list and
				// aList the same length.
				if (bytess == null) {
					break;
				}
				list.add(bytess);
				Bitmap bitmap = BitmapUtil.convertToBitmap(imgPath, 60,80);    // 把图片压缩比显示
				aList.add(bitmap);
				// Thumbnails are written in reverse so the newest is in iv[0]. With n = 3:
				// aList[0] goes to iv[2], aList[1] to iv[1] and aList[2] to iv[0].
				int n = aList.size();
				for (int i = 0; i < n; i++) {
					iv[n - i - 1].setImageBitmap(aList.get(i));
				}
				
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void linerwinder() {
		// Every call inflates a new popup and overwrites pWindow, so the touch listener can only
		// close the latest one. The -35 offset pulls it up over its anchor.
		View roView = getLayoutInflater().inflate(R.layout.perfectwindow, null);
		pWindow = new PopupWindow(roView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pWindow.showAsDropDown(bom, 0, -35);
		info[1] = (TextView) roView.findViewById(R.id.man);
		info[2] = (TextView) roView.findViewById(R.id.woman);
		info[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[0].setText(getString(R.string.man));
				pWindow.dismiss();
			}
		});
		info[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[0].setText(getString(R.string.woman));
				pWindow.dismiss();
			}
		});
	}

	private void capacitywinder() {
		// Fills the identity label info[6] with one of three choices. Required-field check
		// liner[7] depends on this label being non-empty.
		View capa = getLayoutInflater().inflate(R.layout.capacitywindom, null);
		capacity = new PopupWindow(capa,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		capacity.showAsDropDown(pulldown, 0, -35);
		info[3] = (TextView) capa.findViewById(R.id.Public_school);
		info[4] = (TextView) capa.findViewById(R.id.Agency);
		info[5] = (TextView) capa.findViewById(R.id.Freeteacher);
		info[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[6].setText(getString(R.string.Public_school));
				capacity.dismiss();
			}
		});
		info[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[6].setText(getString(R.string.Agency));
				capacity.dismiss();
			}
		});
		info[5].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[6].setText(getString(R.string.Freeteacher));
				capacity.dismiss();
			}
		});
	}

	private void applicationwinder() {
		// Fills the rating label info[7], which the submit thread maps to teacherType.
		View applica = getLayoutInflater().inflate(
				R.layout.application_rating_window, null);
		application = new PopupWindow(applica,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		application.showAsDropDown(bomm, 0, -35);
		info[8] = (TextView) applica.findViewById(R.id.Gold_medal_teacher);
		info[9] = (TextView) applica.findViewById(R.id.star_teacher);
		info[8].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[7].setText(getString(R.string.Gold_medal_teacher));
				application.dismiss();

			}
		});
		info[9].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info[7].setText(getString(R.string.star_teacher));
				application.dismiss();
			}
		});
	}

	private void commitiead() {// 提交信息
		boolean isnullone = false;
		boolean isnulltwo = false;
		boolean isnullstr = false;
		boolean isnullfor = false;
		boolean isnullfive = false;
		boolean isnullsix = false;
		boolean isnullnan = false;
		boolean isnullsen = false;
		boolean isphone = false;
		boolean isbr = false;
		// The phone is checked first. The code comparison comes next; if no code was ever sent,
		// strcode is null, equals fails, and the pwdnull hint is shown.
		if (!PhoneInfo.isValid(information[10].getText().toString())) {
			Toast.makeText(Perfect_data.this, getString(R.string.inputnull),
					Toast.LENGTH_SHORT).show();
		} else if (getcode.getText().toString().equals(strcode)) {
			pwdnull.setVisibility(View.INVISIBLE);
			// Accepts only four-two-two digits with hyphens: "2015-02-03" passes, "2015-2-3"
			// fails. Only a toast is shown, and the other checks still run.
			String telbr = "^\\d{4}-\\d{2}-\\d{2}$";
			if (!information[1].getText().toString().matches(telbr)) {
				Toast.makeText(Perfect_data.this, getString(R.string.inputbrth),
						Toast.LENGTH_SHORT).show();
			} else {
				isbr = true;
			}
			// Every field is checked before deciding, so all empty fields have their markers set
			// together instead of stopping at the first.
			if (information[0].getText().toString() != null
					&& !information[0].getText().toString().equals("")) {
				liner[0].setVisibility(View.INVISIBLE);
				isnullone = true;
			} else {
				liner[0].setVisibility(View.VISIBLE);
			}
			if (information[1].getText().toString() != null
					&& !information[1].getText().toString().equals("")) {
				liner[1].setVisibility(View.INVISIBLE);
				isnulltwo = true;
			} else {
				liner[1].setVisibility(View.VISIBLE);
			}

			if (info[0].getText().toString() != null
					&& !info[0].getText().toString().equals("")) {
				liner[2].setVisibility(View.INVISIBLE);
				isnullstr = true;
			} else {
				liner[2].setVisibility(View.VISIBLE);
			}

			if (information[2].getText().toString() != null
					&& !information[2].getText().toString().equals("")) {
				liner[3].setVisibility(View.INVISIBLE);
				isnullfor = true;
			} else {
				liner[3].setVisibility(View.VISIBLE);
			}

			if (information[3].getText().toString() != null
					&& !information[3].getText().toString().equals("")) {
				liner[4].setVisibility(View.INVISIBLE);
				isnullfive = true;
			} else {
				liner[4].setVisibility(View.VISIBLE);
			}

			if (information[4].getText().toString() != null
					&& !information[4].getText().toString().equals("")) {
				liner[5].setVisibility(View.INVISIBLE);
				isnullsix = true;
			} else {
				liner[5].setVisibility(View.VISIBLE);
			}
			if (information[5].getText().toString() != null
					&& !information[5].getText().toString().equals("")) {
				liner[6].setVisibility(View.INVISIBLE);
				isnullnan = true;
			} else {
				liner[6].setVisibility(View.VISIBLE);
			}
			if (info[6].getText().toString() != null
					&& !info[6].getText().toString().equals("")) {
				liner[7].setVisibility(View.INVISIBLE);
				isnullsen = true;
			} else {
				liner[7].setVisibility(View.VISIBLE);
			}
			if (information[10].getText().toString() != null
					&& !information[10].getText().toString().equals("")) {
				isphone = true;
			} else {
				Toast.makeText(Perfect_data.this, getString(R.string.inputphone),
						Toast.LENGTH_LONG).show();
			}
			// Submit needs every flag, including the birthday format. Fields 6–9 and the rating
			// are optional.
			if (isbr && isphone && isnullone && isnulltwo && isnullstr
					&& isnullfor && isnullfive && isnullsix && isnullnan
					&& isnullsen) {
				if (Utils.isNetworkAvailable(this)) {
					mLoadingDialog.show(getActivity(), "提交请求...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Each extra image becomes a repeated base64s parameter. '+' is
							// replaced with %2B because a form body would otherwise decode it as a
							// space.
							String base64s = "";
							for (int i = 0; i < list.size(); i++) {
								heads = Base64.encodeToString(list.get(i)
										,Base64.DEFAULT);
								base64s = base64s+"&base64s="+heads.replaceAll("\\+", "%2B");
							}
							// An absent head image is sent as an empty headBase64 value.
							if(head==null){
								head = "";
							}
							mess[0] = information[10].getText().toString();
							mess[1] = information[0].getText().toString();
							mess[2] = information[1].getText().toString();
							mess[3] = info[0].getText().toString();
							mess[4] = information[2].getText().toString();// 学历
							mess[5] = information[3].getText().toString();
							mess[6] = information[4].getText().toString();// 教授科目
							mess[7] = information[5].getText().toString();// 教龄
							mess[8] = information[6].getText().toString();
							mess[9] = information[7].getText().toString();
							mess[10] = information[8].getText().toString();
							mess[11] = information[9].getText().toString();
							// teacherType is 0 unless the rating label equals one of the two exact
							// strings, which give 1 or 2.
							int nums = 0;
							if (info[7].getText().toString().equals("金牌教师")) {
								nums =1;
							}
							if (info[7].getText().toString().equals("明星教师")) {
								nums = 2;
							}
							mess[13] = info[6].getText().toString();
							// Only digits from the seniority field are kept, so "5年" is sent as
							// "5".
							age = mess[7].replaceAll("\\D+","");
							// Most values go through Uri.encode. sex and identity are added
							// exactly as their labels read.
							para = "username="+Uri.encode(mess[0]) + "&uname=" + Uri.encode(mess[1])
							+ "&birthday="+ Uri.encode(mess[2]) + "&sex="  + mess[3]
							+ "&udegrees="+ Uri.encode(mess[4]) + "&degrees=" + Uri.encode(mess[5])
							+ "&specialty="+ Uri.encode(mess[6]) +"&seniority="+ age 
							+ "&identity="+ mess[13] + "&units="
							+ Uri.encode(mess[8]) + "&teachingplace=" + Uri.encode(mess[9])
							+ "&experience=" + Uri.encode(mess[10])
							+ "&trait="+ Uri.encode(mess[11]) + "&teacherType="+ nums
							+ "&headBase64"+"="+head.replaceAll("\\+", "%2B")+base64s;
							System.out.println(para);
							// The response string reaches handler on the main thread through the
							// "str" Bundle key.
							String str = HttpConnection.executeHttpPost(
									"user/submitTeacherInfo/", para, null);
							Message msg = Message.obtain();
							Bundle data = new Bundle();
							data.putString("str", str);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}).start();
				}else{
					// With no network, the loading dialog is never shown, so handler never has to
					// dismiss it.
					Toast.makeText(this,getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			pwdnull.setVisibility(View.VISIBLE);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed before parsing, so it also closes when parsing
			// fails.
			mLoadingDialog.dismiss();
			super.handleMessage(msg);
			// A missing result becomes "". That is not valid JSON, so it takes the catch path and
			// shows the network toast.
			String strTemp = msg.getData().getString("str", "");
			try {
				JSONObject jsonObject = new JSONObject(strTemp);
				// errcode 1 opens the success dialog. errmsg is shown as a toast for every parsed
				// response, success or not.
				if (Integer.parseInt(jsonObject.getString("errcode")) == 1) {
					Alerlog();
				}
				Toast.makeText(Perfect_data.this,
				jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Perfect_data.this,
						getString(R.string.net_reminder), Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	private void Alerlog() {
		// Shows the success layout in a dialog; the activity stays open behind it.
		AlertDialog.Builder bui = new AlertDialog.Builder(Perfect_data.this);
		View rooView = getLayoutInflater().inflate(R.layout.suecss, null);
		bui.setView(rooView);
		bui.create();
		bui.show();
	}

	private void Sendcode() {// 验证码请求
		// Four digits, each 0–9 from SecureRandom. Repeats are allowed because a list is used, so
		// digits 3, 0, 7, 3 give "3073".
		List set = new ArrayList();
		Random random = new SecureRandom();
		int i = 0;
		while (set.size() < 4) {
			set.add(random.nextInt(10));
			i++;
		}
		Object[] digits = set.toArray();
		// strcode is replaced before the network check, so a code issued while offline still
		// becomes the expected one and the earlier code stops matching.
		strcode = "";
		for (i = 0; i < digits.length; i++) {
			strcode = strcode + digits[i];
		}
		message = " <家学天地>您本次操作的验证码为【" + strcode
				+ "】（10分钟内完成验证有效），请尽快完成验证。";
		try {
			// The SMS text is encoded as GB2312 for the query string. If that charset is missing,
			// urlencode keeps its previous value.
			urlencode = URLEncoder.encode(message, "GB2312");   // 编码汉字
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The phone number is read from the view on the worker thread and added to the
					// query unencoded; the raw reply goes to handlercode.
					code = CommanHttpPostOrGet
							.sendGet(
									"http://si.800617.com:4400/SendSms.aspx/",
									"un=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&mobile="
											+ information[10].getText()
													.toString()
											+ "&msg=" + urlencode);
					Message msgs = Message.obtain();
					Bundle data = new Bundle();
					data.putString("code", code);
					msgs.setData(data);
					handlercode.sendMessage(msgs);
				}
			}).start();
		} else {
			Toast.makeText(this, getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only logs the "result" field of the SMS reply. Nothing on screen depends on it, and a parse
	 * failure is just printed.
	 */
	private Handler handlercode = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String Temp = msg.getData().getString("code", "");
			try {
				JSONObject jsonObject = new JSONObject(Temp);
				String sendcode = jsonObject.getString("result");
				System.out.println(sendcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}

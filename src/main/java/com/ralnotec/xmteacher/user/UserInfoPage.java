/*
 * onCreate binds every view, wires the two gallery arrows and the change-request button, and then
 * calls teacher() to load the profile. The worker thread started by teacher() passes the raw
 * server reply to the Handlers field in a Message bundle under the key "infor". Handlers parses
 * that JSON and sets the avatar, the text fields and up to 15 gallery images. The field sliding
 * holds the gallery offset that both arrow listeners share. The field nums counts the gallery
 * views already given an image.
 */
package com.ralnotec.xmteacher.user;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人资料
 */

public class UserInfoPage extends BaseActivity {
	/**
	 * Shows the logged-in teacher's profile, loaded from
	 * "user/findUserById/" on a background thread and filled in on the UI thread.
	 */
	private HorizontalScrollView horizontalScrollView;
	private ScrollView scrollView;
	private ImageView roundimageview,imageButton_previousone,imageButton_nextone;
	private TextView text_show_userid, text_show_uname, text_show_constellation,
			text_show_sex, text_show_nationality, text_show_degree,
			text_show_degrees, text_show_specialty, text_show_seniority,
			text_show_teacherType, text_show_units, text_show_teachingplace,
			text_show_Personal_show;
	private Button apply_alter_button;
	private BitmapUtils bitmapUtils;
	private Memory meory;// 定义一个共享数据
	private String teacherId;// 记录登陆ID
	/**
	 * Next free slot in head_img. It advances only after an image is queued for display, so a
	 * failed entry leaves no gap.
	 */
	private int nums = 0;// 控制图片的个数
	/**
	 * head_img, userimg and imgimg all have the fixed size 15. The image loop stops at
	 * head_img.length, so none of the three arrays is indexed past its end.
	 */
	private ImageView [] head_img=new ImageView[15];
	private JSONObject userimg[] = new JSONObject[15];
	private String imgimg[] = new String[15];
	/**
	 * Horizontal offset passed to scrollTo. The arrow buttons move it in steps of 135, and it
	 * stays between 0 and 1620.
	 */
	private int sliding=0;//控制左右移动

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.personage_fragment_layout);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.id_gallery);
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		
		roundimageview = (ImageView)findViewById(R.id.teacher_head_personage_page);

		imageButton_previousone = (ImageView)findViewById(R.id.imageButton_previousone);
		imageButton_nextone = (ImageView)findViewById(R.id.imageButton_nextone);
		
		text_show_userid = (TextView) findViewById(R.id.text_show_userid);
		text_show_uname = (TextView) findViewById(R.id.text_show_uname);
		text_show_constellation = (TextView) findViewById(R.id.text_show_constellation);
		text_show_sex = (TextView) findViewById(R.id.text_show_sex);
		text_show_nationality = (TextView) findViewById(R.id.text_show_nationality);
		text_show_degree = (TextView) findViewById(R.id.text_show_degree);
		text_show_degrees = (TextView) findViewById(R.id.text_show_degrees);
		text_show_specialty = (TextView) findViewById(R.id.text_show_specialty);
		text_show_seniority = (TextView) findViewById(R.id.text_show_seniority);
		text_show_teacherType = (TextView) findViewById(R.id.text_show_teacherType);
		text_show_units = (TextView) findViewById(R.id.text_show_units);
		text_show_teachingplace = (TextView) findViewById(R.id.text_show_teachingplace);
		text_show_Personal_show = (TextView) findViewById(R.id.text_show_Personal_show);
		
		apply_alter_button = (Button) findViewById(R.id.apply_alter_button);
		
		// The 15 gallery views are kept in order, so when no entry fails, entry i of the reply's
		// image list lands in head_img[i].
		head_img[0] = (ImageView) findViewById(R.id.child_img1);// 相册ImageView
		head_img[1] = (ImageView) findViewById(R.id.child_img2);// 相册ImageView
		head_img[2] = (ImageView) findViewById(R.id.child_img3);// 相册ImageView
		head_img[3] = (ImageView) findViewById(R.id.child_img4);// 相册ImageView
		head_img[4] = (ImageView) findViewById(R.id.child_img5);// 相册ImageView
		head_img[5] = (ImageView) findViewById(R.id.child_img6);// 相册ImageView
		head_img[6] = (ImageView) findViewById(R.id.child_img7);// 相册ImageView
		head_img[7] = (ImageView) findViewById(R.id.child_img8);// 相册ImageView
		head_img[8] = (ImageView) findViewById(R.id.child_img9);// 相册ImageView
		head_img[9] = (ImageView) findViewById(R.id.child_img10);// 相册ImageView
		head_img[10] = (ImageView) findViewById(R.id.child_img11);// 相册ImageView
		head_img[11] = (ImageView) findViewById(R.id.child_img12);// 相册ImageView
		head_img[12] = (ImageView) findViewById(R.id.child_img13);// 相册ImageView
		head_img[13] = (ImageView) findViewById(R.id.child_img14);// 相册ImageView
		head_img[14] = (ImageView) findViewById(R.id.child_img15);// 相册ImageView

		// The application object must be a Memory, or this cast throws. teacherId is read here,
		// once, before teacher() builds the request.
		meory = ((Memory) getApplication());
		
		/**
		 * 获取登陆ID
		 */
		teacherId = meory.getteachersId();
		
		setTitleText("个人资料");

		imageButton_previousone.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// Steps back only while a full step remains, so sliding never drops below 0. At
				// 135 it becomes 0; at 0 the press does nothing.
				if(sliding>=135) 
					horizontalScrollView.scrollTo(sliding-=135, 0);
			}
		});
		imageButton_nextone.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// Checks the bound before adding, so from 1485 one more press reaches 1620 (12
				// steps); after that, presses are ignored.
				if(sliding<=1485) 
					horizontalScrollView.scrollTo(sliding+=135, 0);
			}
		});
		
		
		apply_alter_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开提交申请界面
				ComponentName comp = new ComponentName(
						UserInfoPage.this,
						com.ralnotec.xmteacher.user.Modification.class);
				Intent intent = new Intent();
				intent.setComponent(comp);
				startActivity(intent);

			}
		});

		// Called after all views are bound. The reply is queued to the UI thread and handled only
		// after onCreate returns.
		teacher();// 获取个人资料
	}

	/**
	 * Starts the request only when Utils reports a network. Otherwise it shows the net_reminder
	 * toast and loads nothing. The worker sends a message only for a non-null reply, so a failed
	 * request leaves the page unfilled with no notice.
	 */
	private void teacher () {
		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String infor = HttpConnection
							.executeHttpGet("user/findUserById/",
									"uid=" + teacherId, null);// 调用联网方法
					if (infor != null) {
						// The reply travels in the message's data bundle under the key that
						// handleMessage reads back.
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("infor", infor);
						msg.setData(data);
						Handlers.sendMessage(msg);
					}
				}
			}).start();// 启动子线程

		} else {
			Toast.makeText(this, getString(R.string.net_reminder),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created as a field with no Looper argument, so it is bound to the thread that constructs the
	 * activity, the main thread. That is why handleMessage may update views directly.
	 */
	private Handler Handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Falls back to an empty string when the key is absent. That cannot parse as a JSON
			// object, so the catch below only logs it.
			String infor = msg.getData().getString("infor", "");// 取出联网
			
			try {
				// getString throws JSONException when a key is absent, so the first missing key
				// ends parsing and every later field keeps its layout text.
				JSONObject jObject = new JSONObject(infor);
				
				String img = jObject.getString("avatar");
				if (img != null) {
					bitmapUtils.display(roundimageview,
							"http://www.app-server.example/Learn/"
									+ img);
				}
				
				String userids = jObject.getString("userid");
				if (userids != null) {
					 text_show_userid.setText(userids);// 用户id
				}
				
				String unames = jObject.getString("uname");
				if (unames != null) {
					text_show_uname.setText(unames);// 用户姓名
				}

				String constellations = jObject.getString("constellation");
				if (constellations != null) {
					text_show_constellation.setText(constellations);// 星座
				}

				String sexs = jObject.getString("sex");
				if (sexs != null) {
					 text_show_sex.setText(sexs);// 性别
				}
				
				String nationalitys = jObject.getString("nationality");
				if (nationalitys != null) {
					 text_show_nationality.setText(nationalitys);// 国籍
				}
				
				String udegreess = jObject.getString("udegrees");
				if (udegreess != null) {
					 text_show_degree.setText(udegreess);// 学历
				}
				
				String degreess = jObject.getString("degrees");
				if (degreess != null) {
					text_show_degrees.setText(degreess);// 学历
				}
				
				String specialtys = jObject.getString("specialty");
				if (specialtys != null) {
					text_show_specialty.setText(specialtys);// 专业
				}

				String senioritys = jObject.getString("seniority");
				if (senioritys != null) {
					text_show_seniority.setText(senioritys);// 工龄
				}

				String teacherTypes = jObject.getString("teacherType");
				// Only "1" and "2" set a label. Any other value leaves the view unchanged.
				if (teacherTypes != null) {
					// 老师等级
					if ("1".equals(teacherTypes)) {
						text_show_teacherType.setText("金牌教师");

					} else if ("2".equals(teacherTypes)) {
						text_show_teacherType.setText("明星教师");
					}
				}

				String unitss = jObject.getString("units");
				if (unitss != null) {
					text_show_units.setText(unitss);// 所在院校
				}

				String teachingplaces = jObject.getString("teachingplace");
				if (teachingplaces != null) {
					text_show_teachingplace.setText(teachingplaces);// 授课地点
				}

				// getJSONArray throws when "userimgs" is absent, so in that case no gallery image
				// is shown.
				JSONArray userimgs = jObject.getJSONArray("userimgs");
				System.out.println("老师图片" + userimgs);
				/* 老师图片 */
				if (userimgs.length() != 0) {
					// Stops after 15 entries even if the reply holds more.
					for (int i = 0; i < userimgs.length() && i < head_img.length; i++) {
						try {
							userimg[i] = userimgs.getJSONObject(i);
							imgimg[i] = userimg[i].getString("imgurl");
							// Uses nums rather than i. For example, if entry 1 has no "imgurl",
							// the catch skips it and entry 2 still fills head_img[1].
							bitmapUtils.display(head_img[nums],
									"http://www.app-server.example/Learn/"
											+ imgimg[i]);
							nums++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}

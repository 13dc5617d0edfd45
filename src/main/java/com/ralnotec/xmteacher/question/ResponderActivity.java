/*
 * Shows a student's question, passed in through Intent extras, and lets the logged-in teacher post
 * a reply to it. onCreate reads the teacher id from the Memory application object and the question
 * details from the extras, and fills each text view that has a value. Send posts the reply on a
 * worker thread, which passes the raw response to a main-thread Handler. That Handler parses
 * errcode and errmsg, sets the activity result and shows a toast.
 */
package com.ralnotec.xmteacher.question;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//回答问题，需要传ID,student ID
public class ResponderActivity extends BaseActivity{
	
	private BitmapUtils bitmapUtils;
	private Memory app;
	private EditText reply_edit;
	/**
	 * Filled once in onCreate; date holds the time the screen opened, formatted, and is the
	 * replyDate sent later.
	 */
	private String uid,questionid,questiondate,quantity,question,avatar,name,phone,credit,date;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.responsder);
		setBaseTitle("抢答");
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		ImageButton btn_back=(ImageButton)findViewById(R.id.base_activity_btnLeft);
		app=(Memory)getApplication();
		uid=app.getteachersId();
		Intent intent=getIntent();
		questionid=intent.getStringExtra("questionid");
		avatar=intent.getStringExtra("avatar");
		name=intent.getStringExtra("uname");
		phone=intent.getStringExtra("uphone");
		credit=intent.getStringExtra("credit");
		questiondate=intent.getStringExtra("questionDate");
		quantity=intent.getStringExtra("total");
		question=intent.getStringExtra("question");
	    // The timestamp is taken when the screen opens, not when send is pressed, so a reply
	    // written minutes later still carries this time; the pattern gives date, two spaces, then
	    // hours and minutes.
	    Date now=new Date(System.currentTimeMillis());
	    SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	    date=formatter.format(now);//格式化时间
		reply_edit=(EditText)findViewById(R.id.teacher_responser_edit);
		ImageView photo=(ImageView)findViewById(R.id.teacher_responser_self_photo);
		TextView uname=	(TextView)findViewById(R.id.teacher_responser_stu_name);
		TextView uphone=(TextView)findViewById(R.id.teacher_responser_stu_phone);
		// This local TextView named date hides the String field date inside onCreate only;
		// insert_reply still sees the formatted time in the field.
		TextView date=(TextView)findViewById(R.id.teacher_responser_question_date);
		TextView credits=(TextView)findViewById(R.id.teacher_responser_question_credits);
		TextView descriptions	=(TextView)findViewById(R.id.teacher_responser_question_describe);
		TextView total=(TextView)findViewById(R.id.teacher_responser_answer_quality);
		// Each view is set only when its extra is present, so a missing extra leaves the layout's
		// own text; avatar is a path under the server's Learn folder.
		if(avatar!=null){
			
			bitmapUtils.display(photo, "http://www.school-server.example/Learn/"+avatar);
		}
		if(name!=null){
			uname.setText(name);
		}
		if(phone!=null){
			uphone.setText(phone);
		}
		if(credit!=null){
			credits.setText(credit);
		}
		if(questiondate!=null){
			
			date.setText(questiondate);
		}
		if(quantity!=null){
			total.setText(quantity);
		}
		if(question!=null){
			descriptions.setText(question);
		}
	
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// RESULT_CANCELED lets the caller tell this apart from a successful reply.
				setResult(RESULT_CANCELED);
				finish();				
			}
		});
		Button btn=(Button)findViewById(R.id.send);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				insert_reply();
				
				
			}
		});
	}
	/**
	 * Without a network only a toast appears and no dialog or thread starts; otherwise the loading
	 * dialog stays up until handler dismisses it, which it does for every message.
	 */
	private void insert_reply() {
		if(Utils.isNetworkAvailable(ResponderActivity.this)){
			mLoadingDialog.show(getActivity(), "加载中...");
			new Thread(new Runnable() {
				public void run() {
					// Runs off the main thread. The body joins the teacher id from Memory, the
					// question id extra, the time taken in onCreate and the current reply text, encoded.
					String result=HttpConnection.executeHttpPost("question/addQuestionReply", "userid="+uid+"&question.questionid="+questionid+"&replyDate="+date + "&reply="+Uri.encode(reply_edit.getText().toString()), null);
					Message msg = Message.obtain();
					msg.obj = result;//返回的结果  
					handler.sendMessage(msg);
				}
			}).start();
		}else{
			Toast.makeText(ResponderActivity.this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread where the dialog, toasts
	 * and finish can be used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss(); 
			String result = (String) msg.obj;
			// A null result, malformed JSON, or a response without errcode or errmsg ends at the
			// generic network toast below; a parsed response returns early after its own toast.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);					
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
						// errcode "1" returns RESULT_OK to the caller and closes the screen.
						// errmsg is shown as a toast either way.
						if ("1".equals(errcode)) {
							setResult(RESULT_OK);							
							finish();
						}
						Toast.makeText(ResponderActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(ResponderActivity.this,getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * Clicks are handled by the listeners set in onCreate, so this override does nothing.
	 */
	@Override
	public void widgetClick(View v) {
		
	}
}

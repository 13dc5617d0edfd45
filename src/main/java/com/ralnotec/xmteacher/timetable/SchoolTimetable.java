/*
 * Shows a teacher's timetable as either a month calendar or a week view split into three
 * time-of-day rows. Both modes call "order/findOrderByDate" on a background thread for the
 * calendar's current date range, store the parsed array in schoolTimetable, and report back
 * through schoolTimetableHandler with what codes -1, 0 or 1. The month path hands the array to the
 * CalendarView. The week path splits orders by specificTime into the three classInfoViews and then
 * loads each message sender's avatar; loaded bitmaps go into the shared photos map and trigger a
 * redraw. Mode switching happens in onTouch, which shows one layout, hides the other and re-binds
 * the shared arrow-button fields.
 */
package com.ralnotec.xmteacher.timetable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnotec.xmteacher.Interfaces.ClassInfoViewInterface;
import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseActivity;
import com.ralnotec.xmteacher.calendar.CalendarView;
import com.ralnotec.xmteacher.calendar.CalendarWeekView;
import com.ralnotec.xmteacher.calendar.classInfoView;
import com.ralnotec.xmteacher.common.CommonLoading;
import com.ralnotec.xmteacher.common.DateUtils;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.common.IntentUtils;
import com.ralnotec.xmteacher.utils.Utils;
import com.ralnotec.xmteacher.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTimetable extends BaseActivity  implements OnTouchListener{
	RelativeLayout monthlayout;
	RelativeLayout weeklayout;
	private TextView calendarCenter;
	private ImageButton calendarLeft,calendarRight;
	private CalendarView calendar;
	private CalendarWeekView weekcalendar;
	private TextView txtBefore,txtNoon,txtAfter  ;
	private TextView textWeekCenter;
	private ImageButton imgMonth,imgWeek;
	private classInfoView infoBefore,infoNoon,infoAfter;
	private Memory memory;
	private String userid;
	/**
	 * Latest parsed server response, written by the fetch threads and read by the handler, the
	 * lookups and the week rows.
	 */
	private JSONArray schoolTimetable;
	/**
	 * Snapshot of schoolTimetable taken before each month fetch, so an empty or failed result can
	 * restore the previous data.
	 */
	private JSONArray temSchoolTimetable;
	/**
	 * Set by the month fetch thread; true only when a non-empty array was parsed. The handler
	 * reads it to choose between redrawing and restoring.
	 */
	private boolean isData;
	/**
	 * True while a month fetch is running; the arrow click listeners ignore clicks until the
	 * handler clears it. Only the month fetch sets it.
	 */
	private boolean isload;
	/**
	 * 1 after lastMonth, 2 after nextMonth; read by the handler's empty-result branch.
	 */
	private int monthStatus;
	private int nImageFlag = 1;  //控制月、周按钮显示
	private CommonLoading loading;
    private RelativeLayout weekScheduleRl;
    
    private ImageView commentsImg;    //评论
    private TextView commentsText;
    RelativeLayout classLayout;
    
    /**
     * Keyed by the full avatar URI that the bitmap loader reports in onLoadCompleted.
     */
    private Map<String, Bitmap> photos=new HashMap<String, Bitmap>();  //保存老师评论的图片，Bitmap
    private BitmapUtils bitmapUtils;
    RelativeLayout imageViewLayout;    //保存评论图片的容器
	
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseTitle("课表");
		addContentView(R.layout.schedule_fragment_layout);

		bitmapUtils=BitmapHelp.getBitmapUtils(getActivity());
		
		imgMonth=(ImageButton) findViewById(R.id.month);
		imgWeek=(ImageButton) findViewById(R.id.week);
		
		commentsImg=(ImageView) findViewById(R.id.teacher_comments_img);
		commentsText=(TextView) findViewById(R.id.teacher_comments_text);
		imageViewLayout = (RelativeLayout) findViewById(R.id.imageViewLayout);
		
		//默认显示月按钮和月视图
		nImageFlag = 1;
        imgMonth.setBackgroundResource(R.drawable.month_normal);
        imgWeek.setBackgroundResource(R.drawable.week_unnormal);
        imgMonth.setOnTouchListener(this);
        imgWeek.setOnTouchListener(this);
        
        monthlayout = (RelativeLayout) findViewById(R.id.monthLayout);
        calendar = (CalendarView) findViewById(R.id.calendar);
        
        weeklayout=(RelativeLayout) findViewById(R.id.weekLayout);
        weekcalendar=(CalendarWeekView) findViewById(R.id.weekcalendar);
        
        classLayout=(RelativeLayout) findViewById(R.id.classLayout);
        
        weekScheduleRl = (RelativeLayout)findViewById(R.id.week_schedule_rl);
        
        memory = (Memory)getApplicationContext();
        userid =memory.getteachersId();
        
		monthShow();
		weekHide();
		getSchoolTimetable();
	}
	
	
	/**
	 * 月按钮，显示月状况，
	 */
	private void monthShow() {
		monthlayout.setVisibility(View.VISIBLE);
		calendar.setVisibility(View.VISIBLE);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarLeft=(ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        // The label is the second dash-separated part of the calendar's year-month string,
        // followed by the month character.
        String[] ya = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[1]+"月");
        calendarLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// While a month fetch is in flight, paging is ignored, so a second fetch cannot
            	// start and overwrite the snapshot in temSchoolTimetable.
            	if(!isload){
            		lastMonth();
            		getSchoolTimetable();
            	}
            }
        });
        calendarRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isload){
	            	nextMonth();
	            	getSchoolTimetable();
            	}
            }
        });
        /**
         *日历监听事件
         */
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate,Date downDate) {
				// Opens the detail screen for the day the user pressed, passing it as a
				// year-month-day string.
				toSchoolTimetableDetailActivity(DateUtils.getYearAndMonthAndDay(downDate));
				if(calendar.isSelectMore()){
				}
			}
		});
	}
	
		
	/**
	 * clickLeftMonth moves the calendar and updates its beginDate/endDate. It has to run before
	 * getSchoolTimetable, which reads that range to build its query.
	 */
	public void lastMonth(){
		monthStatus = 1;
		String[] ya = calendar.clickLeftMonth().split("-"); 
		calendarCenter.setText(ya[1]+"月");
	}
	public void nextMonth(){
		monthStatus = 2;
    	String[] ya = calendar.clickRightMonth().split("-");
    	calendarCenter.setText(ya[1]+"月");
	}
	
	
	/**
	 * 跳转进入SchoolTimetableDetailActivity
	 * @param strDate
	 */
	public void toSchoolTimetableDetailActivity(String strDate){
		Bundle data=new Bundle();
		data.putString("downDate", strDate);
		IntentUtils.toActivity(this, SchoolTimetableDetailActivity.class, data,false);
	}
	
	
	/**
	 * Runs on the main thread. -1 means no response, 0 means the month fetch finished (with or
	 * without data), and 1 means the week fetch finished.
	 */
	private Handler schoolTimetableHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each outcome hides the dialog. It is never null here, because every fetch creates or
			// shows it before starting its thread.
			loading.hide();
			switch(msg.what){
			case -1:
				isload = false;
				break;
				
			case 0:
				isload = false;
				if(isData){
					calendar.invalidate();
				}else{
					Toast.makeText(SchoolTimetable.this,"暂无更多课表",Toast.LENGTH_SHORT).show();
					// An empty or unparsable month result puts the previous array back on the
					// calendar, so the old month's entries stay visible.
					schoolTimetable = temSchoolTimetable;
					calendar.setSchoolTimetable(schoolTimetable);
					if(monthStatus == 1){
					}else if(monthStatus ==2){
					}
				}
				break;
				
			// isload is not touched here, because the week fetch never sets it.
			case 1:
				if(schoolTimetable != null){
					try {
						imageViewLayout.removeAllViews();  //必须移除所有子view，不用的话会自动加到上面
						photos.clear();
						// Walks each order, then each teach date, then each leave-word entry. One
						// ImageView is added per sendUserAvatar. For example, two orders with one
						// date each carrying three messages add six views and start six loads.
						for(int i = 0;i < schoolTimetable.length();i++){
							JSONArray orderTeachDates = schoolTimetable.getJSONObject(i).getJSONArray("orderTeachDates");   
							for(int j = 0;j < orderTeachDates.length();j++){
								JSONArray lseaveWord = orderTeachDates.getJSONObject(j).getJSONArray("lseaveWord");
								for(int n = 0;n < lseaveWord.length();n++){
									String suavatar=lseaveWord.getJSONObject(n).getString("sendUserAvatar");
									ImageView image=new ImageView(getActivity());
									imageViewLayout.addView(image);
									// The ImageView is only the loader's target. The week rows get
									// the bitmap through photos when CustomBitmapLoadCallBack
									// fires.
									bitmapUtils.display(image, "http://www.timetable-host.example/Learn/"+suavatar,new CustomBitmapLoadCallBack());
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Redraws the rows right away with whatever bitmaps photos already holds; later
				// loads redraw again from the callback.
				infoBefore.invalidate();
				infoNoon.invalidate();
				infoAfter.invalidate();
				break;
			}
		}
	};
	
	
	/**
	 * 按月查询课表
	 */
	public void getSchoolTimetable(){
		temSchoolTimetable = schoolTimetable;
		if(Utils.isNetworkAvailable(this)){
			isload = true;
			if(loading == null){
				loading = new CommonLoading();
				loading.createLoading(this,"加载中");
			}else{
				loading.show();
			}
			new Thread(){
				public void run() {
					try {
						// utype is fixed at 1, and both dates come straight from the
						// CalendarView's current range.
						String param = "uid="+userid+
								"&utype=1"+
								"&startDate="+calendar.beginDate+
								"&endDate="+calendar.endDate;
						String result =HttpConnection.executeHttpGet("order/findOrderByDate",param, null);
						// A null response skips parsing, leaves schoolTimetable unchanged and only
						// clears the loading state.
						if(result == null){
							Message msg=Message.obtain();
							msg.what=-1;
							schoolTimetableHandler.sendMessage(msg);
							return;
						}
						schoolTimetable=new JSONArray(result);
						// Called from the worker thread before the handler runs. An empty array is
						// set here too, and the handler's restore replaces it afterwards.
						calendar.setSchoolTimetable(schoolTimetable);
						if(schoolTimetable == null || schoolTimetable.length() <= 0){
							isData = false;
						}else{
							isData = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isData = false;
					}
					Message msg = Message.obtain();
					msg.what = 0;
					schoolTimetableHandler.sendMessage(msg);
				};
			}.start();
		}else{
			Toast.makeText(this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按周查询课表
	 */
	public void getWeekSchoolTimetable(){
		if(Utils.isNetworkAvailable(this)){
			if(loading == null){
				loading = new CommonLoading();
				loading.createLoading(this,"加载中");
			}else{
				loading.show();
			}
			new Thread(){
				public void run() {
					String param = "uid="+userid+
							"&utype=1"+
							"&startDate="+weekcalendar.beginDate+
							"&endDate="+weekcalendar.endDate;
					String result =HttpConnection.executeHttpGet("order/findOrderByDate",param, null);
					if(result != null){
						try {
							JSONArray infoBeforeJson = new JSONArray();
							JSONArray infoNoonTimetable = new JSONArray();
							JSONArray infoAfterTimetable = new JSONArray();
							
							schoolTimetable = new JSONArray(result);
							// An order is appended once per matching teach-date entry. An order
							// with two "上午" entries lands twice in the morning array, and entries
							// with any other specificTime go nowhere.
							for(int i = 0;i < schoolTimetable.length();i++){
								JSONArray orderTeachDates = schoolTimetable.getJSONObject(i).getJSONArray("orderTeachDates");
								for(int j = 0;j < orderTeachDates.length();j++){
									String specificTime = orderTeachDates.getJSONObject(j).getString("specificTime");
									if("上午".equals(specificTime)){
										infoBeforeJson.put(schoolTimetable.getJSONObject(i));
									}else if("下午".equals(specificTime)){
										infoNoonTimetable.put(schoolTimetable.getJSONObject(i));
									}else if("晚上".equals(specificTime)){
										infoAfterTimetable.put(schoolTimetable.getJSONObject(i));
									}
								}
							}
							// Every date from the week's beginDate to endDate, given to each row
							// so it can lay out its columns.
							List<Date> listDate = DateUtils.getBeginDateInEndDate(weekcalendar.beginDate, weekcalendar.endDate);
							
							// infoBefore receives "上午", infoNoon "下午" and infoAfter "晚上" entries.
							// All three get the same photos map that the avatar callback fills.
							infoBefore.setSchoolTimetableAndDates(infoBeforeJson,listDate,photos);
							infoNoon.setSchoolTimetableAndDates(infoNoonTimetable,listDate,photos);
							infoAfter.setSchoolTimetableAndDates(infoAfterTimetable,listDate,photos);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent even after a JSONException, so the handler still redraws and starts
						// avatar loads for whatever schoolTimetable holds.
						Message msg=Message.obtain();
						msg.what=1;
						schoolTimetableHandler.sendMessage(msg);
					}else{
						// A null response sends -1, as the month fetch does, so the loading dialog is hidden.
						Message msg=Message.obtain();
						msg.what=-1;
						schoolTimetableHandler.sendMessage(msg);
					}
				};
			}.start();
		}else{
			Toast.makeText(this, getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 周按钮，显示周状况，
	 */
	private void weekShow() {
		weeklayout.setVisibility(View.VISIBLE);
		weekcalendar.setVisibility(View.VISIBLE);
		classLayout.setVisibility(View.VISIBLE);
		weekScheduleRl.setVisibility(View.VISIBLE);
		commentsImg.setVisibility(View.VISIBLE);
		commentsText.setVisibility(View.VISIBLE);
		
		txtBefore  = (TextView) findViewById(R.id.txtBefore);
		txtNoon = (TextView) findViewById(R.id.txtNoon);
		txtAfter = (TextView) findViewById(R.id.txtAfter);
		
		txtBefore.setText(R.string.before);
		txtNoon.setText(R.string.noon);
		txtAfter.setText(R.string.after);
		
		infoBefore=(classInfoView) findViewById(R.id.weekbefore);
	    infoNoon=(classInfoView) findViewById(R.id.weeknoon);
	    infoAfter=(classInfoView) findViewById(R.id.weekafter);
	    
	    infoBefore.specific = "上午";
		infoNoon.specific = "下午";
		infoAfter.specific = "晚上";
	    infoBefore.setClassInfoViewInterface(classInfoViewInterface );
	    infoNoon.setClassInfoViewInterface(classInfoViewInterface);
	    infoAfter.setClassInfoViewInterface(classInfoViewInterface);
		
		calendarLeft=(ImageButton) findViewById(R.id.weekLeft);
		calendarRight=(ImageButton) findViewById(R.id.weekRight);
		textWeekCenter = (TextView) findViewById(R.id.textWeekCenter);
		String[] ya = weekcalendar.getYearAndmonth().split("-");
		textWeekCenter.setText(ya[1]+"月");
		calendarLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isload comes only from the month fetch, so the check blocks week paging only
				// while a month request is still running.
				if(!isload){
					weekcalendar.clickLeftWeek();
					String[] ya = weekcalendar.getYearAndmonth().split("-");
					textWeekCenter.setText(ya[1]+"月");
					//重新获取本周课表
					getWeekSchoolTimetable();
				}
			}
		});
		
		calendarRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isload){
					weekcalendar.clickRightWeek();
					String[] ya = weekcalendar.getYearAndmonth().split("-");
					textWeekCenter.setText(ya[1]+"月");
					//重新获取本周课表
					getWeekSchoolTimetable();
				}
			}
		});
	}

	
	/**
	 * 隐藏月状态
	 */
	private void monthHide() {
		// Also turns off multi-select on the hidden calendar.
		monthlayout.setVisibility(View.GONE);
		calendar.setVisibility(View.GONE);
		calendar.setSelectMore(false);
	}

	/**
	 * 隐藏周状态
	 */
	private void weekHide() {
		weeklayout.setVisibility(View.GONE);
		weekcalendar.setVisibility(View.GONE);
		weekcalendar.setSelectMore(false);
		weekScheduleRl.setVisibility(View.GONE);
		commentsImg.setVisibility(View.GONE);
		commentsText.setVisibility(View.GONE);
		classLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 判断是否大于当前日期的课表
	 */
	public boolean isNowDateItem(){
		if(schoolTimetable != null && schoolTimetable.length() > 0){
			for(int i = 0;i < schoolTimetable.length();i++){
				try {
					JSONArray orderTeachDates = schoolTimetable.getJSONObject(i).getJSONArray("orderTeachDates");
					if(orderTeachDates != null && orderTeachDates.length() > 0){
						for(int j =0;j < orderTeachDates.length();j++){
							String teachDate = orderTeachDates.getJSONObject(j).getString("teachDate");
							if(DateUtils.isGreaterNowDate(teachDate)){
								return true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.base_activity_btnLeft:
			finish();
			break;
		}
	}
	
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.month:
			if(nImageFlag == 1){
				break;
			} 
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				imgMonth.setBackgroundResource(R.drawable.month_normal);
				imgWeek.setBackgroundResource(R.drawable.week_unnormal);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				nImageFlag = 1;
			    monthShow(); 
			    weekHide();
			}
			break;
		case R.id.week:
			if (nImageFlag == 2){
				break;
			}
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				imgWeek.setBackgroundResource(R.drawable.week_normal);
				imgMonth.setBackgroundResource(R.drawable.month_unnormal);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				nImageFlag = 2;
			    monthHide();
			    weekShow();  
			    // Switching to week mode always fetches the current week, while switching back to
			    // month reuses the data already on the calendar.
			    getWeekSchoolTimetable();
			}
			break;
		default:
			break;
		}
	    // Returning false leaves the event unconsumed, so the buttons' normal touch handling still
	    // runs.
	    return false;
	}
	
	/**
	 * Compares only the first teach date of each order with the given day and returns the first
	 * order that matches. If none matches, or the timetable is empty, it returns null.
	 */
	public JSONObject getSchoolTimetableItem(Date date){
		if(schoolTimetable != null && schoolTimetable.length() > 0){
			for(int i =0;i < schoolTimetable.length();i++){
				try {
					JSONArray orderTeachDates = schoolTimetable.getJSONObject(i).getJSONArray("orderTeachDates");
					if(orderTeachDates != null && orderTeachDates.length() > 0){
						String teachDate = orderTeachDates.getJSONObject(0).getString("teachDate");
						if(DateUtils.isSameDay(date,DateUtils.getStringToDateyyyyMMdd(teachDate))){
							return schoolTimetable.getJSONObject(i);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Called when a row cell is tapped with that cell's order JSON. It either shows the leave-word
	 * dialog or opens the detail screen for that day and time of day.
	 */
	private ClassInfoViewInterface classInfoViewInterface=new ClassInfoViewInterface(){
		@Override
		public void setDownDate(classInfoView sender,String downDate,JSONObject json) {
			try {
				String tleaveword=json.getString("tleaveword");
				// The value is discarded, but a missing "status" key throws here, so neither the
				// dialog nor the detail screen opens.
				json.getString("status");
				if("1".equals(tleaveword)){ //弹出对话框
					showDialogLeaveword(json);
				}else{
					Bundle data=new Bundle();
					data.putString("downDate", downDate);
					data.putString("specificTime",sender.specific);
					IntentUtils.toActivity(SchoolTimetable.this, SchoolTimetableDetailActivity.class, data,false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		private void showDialogLeaveword(JSONObject json) {
			DialogLeaveword dialogLeaveword=new DialogLeaveword();
			dialogLeaveword.show(getActivity(), json);
		}
	};
	
	@Override
	public void onDestroy() {
		// Dismisses the loading dialog only if a fetch ever created it.
		if(loading != null){
			loading.dismiss();
		}
		
		super.onDestroy();
	}
	
	
	//加载图片完成后注入photos
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>{
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			photos.put(uri, bitmap);
			
			infoBefore.invalidate();
			infoNoon.invalidate();
			infoAfter.invalidate();
		}
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
		}
	}

}

/*
 * Draws a month calendar as a 7-column, 6-row grid of day cells under a row of weekday headings,
 * and marks days found in a JSON timetable with class or flag images. setData computes the grid's
 * first cell and an end date 42 days later; onDraw walks those 42 days, and each cell asks
 * findSchoolTimetableItem to fill the shared mTimetable for its date. All sizes and paints live in
 * the inner Surface and are built only by Surface.init during a changed layout, so drawing depends
 * on layout having run first. A touch down maps coordinates to a day and keeps it only for
 * timetable status "2", "3" or "4"; the following touch up hands that day to the listener.
 */
package com.ralnotec.xmteacher.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.common.DateUtils;
import com.learn.jsondata.OrderList;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 自定义日历控件
 * 
 */
public class CalendarView extends View implements View.OnTouchListener {

	private static final String TAG = "anCalendar";
	
	/**
	 * Holds every size and paint used for drawing; its fields stay unset until Surface.init runs
	 * from onLayout.
	 */
	private Surface surface = new Surface();
	
	/**
	 * Only stored and returned by the accessors below; no drawing or touch code reads it.
	 */
	private boolean isSelectMore = false;
	
	
	/**
	 * 日历起始时间
	 */
	private Calendar selectedStartDate = Calendar.getInstance();

	/**
	 * 日历结束时间
	 */
	private Calendar selectedEndDate = Calendar.getInstance();
	/**
	 * Filled by getYearAndmonth with the current month's first day and the value from
	 * DateUtils.getMonthMaxday.
	 */
	public String endDate;
	public String beginDate;
	
	
	/**
	 * 当前月份
	 */
	private Calendar curDate = Calendar.getInstance();

	/**
	 * 显示时间
	 */
	private Calendar showCalendar = Calendar.getInstance();
	
	/**
	 * Captured once in init; later redraws keep comparing against this value.
	 */
	private Date today;
	
	/**
	 * Day chosen by the last touch down, or null when the touch missed the grid or hit a day
	 * without status "2", "3" or "4".
	 */
	private Date downDate;
	private int downIndex;
	/**
	 * Array of entries that each carry a "status" and an "orderTeachDates" array; null means no
	 * day gets marked.
	 */
	private JSONArray schoolTimetable;
	
	public CalendarView(Context context) {
		super(context);
		init();
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	

	private void init() {
		setWillNotDraw(false);
		today = new Date();
		curDate.setTime(today);
		setData(today);
		// density is needed later by Surface.init for the border stroke width.
		surface.density = this.getResources().getDisplayMetrics().density;
		setBackgroundColor(surface.bgColor);
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The incoming measure specs are ignored: the view always takes the full screen width and
		// two-fifths of the screen height.
		surface.width = getResources().getDisplayMetrics().widthPixels;

		surface.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;

		int widthSize = View.MeasureSpec.makeMeasureSpec(surface.width, View.MeasureSpec.EXACTLY);
		int heightSize = View.MeasureSpec.makeMeasureSpec(surface.height, View.MeasureSpec.EXACTLY);

		setMeasuredDimension(widthSize, heightSize);
		super.onMeasure(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		Log.d(TAG, "[onLayout] changed:" + (changed ? "new size" : "not change") + " left:" + left
				+ " top:" + top + " right:" + right + " bottom:" + bottom);

		// The first layout always reports a change, so the surface metrics exist before the first
		// onDraw.
		if (changed) {
			surface.init();
		}

		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * 画日历头文字
	 * 
	 * @param canvas
	 */
	protected void onDrawWeekTitle(Canvas canvas) {
		float x = 0;
		float y = surface.monthHeight;
		float left = 0;
		float right = 0;
		// 画日历头
		Paint paint = surface.weekPaint;
		// weekText starts at Sunday, so indices 0 and 6 are Sunday and Saturday and get twoPaint.
		for (int i = 0; i < surface.weekText.length; i++) {
			x = surface.paddingLeft + surface.cellWidth * i;
			left = x;
			right = x + surface.cellWidth;
			
			//周六 周日文字颜色 与其他颜色不一样
			if(i == 0|| i==6)
				paint = surface.twoPaint;
			else
				paint = surface.weekPaint;
			
			
			drawTextInRect(canvas, surface.weekText[i], left, y, right, y+ surface.cellHeight, paint);
		}
	}
	

	/**
	 * 画日历,直接一块画出 加速以同时画出数字及背景
	 * 
	 * @param canvas
	 */
	protected void onDrawDayNumber(Canvas canvas) {

		// showCalendar is reused as scratch: first to read the shown month, then today's date,
		// then to walk the grid.
		showCalendar.setTime(curDate.getTime());
		
		
		int cur_pager_year = showCalendar.get(Calendar.YEAR);
		int cur_pager_month = showCalendar.get(Calendar.MONTH);
		
		showCalendar.setTime(today);
		int today_year = showCalendar.get(Calendar.YEAR);
		int today_month = showCalendar.get(Calendar.MONTH);
		
		// Shadows the today field: holds today's day of month, or -1 when the shown month is not
		// today's month so no cell matches.
		int today = -1;
		if(cur_pager_year == today_year 
				&&  cur_pager_month == today_month){
			today = showCalendar.get(Calendar.DAY_OF_MONTH);
		}
		
		// Only the month is compared below; the 42 cells span at most three consecutive months, so
		// the month alone tells them apart.
		int condition_month = curDate.get(Calendar.MONTH);

		// 画日历数字 及背景
		showCalendar.setTime(selectedStartDate.getTime());
		for (int i = 0; i < 42; i++) {
			
			int day = showCalendar.get(Calendar.DAY_OF_MONTH);
			int month = showCalendar.get(Calendar.MONTH);
			int color = surface.selectMonthTextColor;
			
			//默认都需要画个圆
			boolean needdrawCircle = true;
			// Days from the neighbouring months are greyed and get no outline circle.
			if(condition_month != month){
				color = surface.otherColor;
				needdrawCircle = false;
			}
			
			boolean paintTodayBg = false;
			// Today's cell gets a filled circle instead of the outline, drawn with todayPaint in
			// drawCellText.
			if(today == day && condition_month == month){
				color = surface.borderColor;
				paintTodayBg = true;
				needdrawCircle = false;
			}
			
			drawCellText(canvas, i, showCalendar, color, paintTodayBg, needdrawCircle);
			// Advances one day per cell, so cell i shows selectedStartDate plus i days.
			showCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The grid lines come first so the headings, images and numbers are painted over them.
		canvas.drawPath(surface.boxPath, surface.borderPaint);
		onDrawWeekTitle(canvas);
		onDrawDayNumber(canvas);
		super.onDraw(canvas);
	}

	/**
	 * 画日期数字
	 * 
	 * @param canvas
	 * @param i
	 *            当前数字索引
	 * @param showCalendar
	 *            数字所在的日历
	 */
	private void drawCellText(Canvas canvas, int i, Calendar showCalendar, int color, boolean paintTodayBg, boolean needdrawCircle) {
		// Column and row are 1-based; for i = 9 the cell sits in column 3 of row 2.
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		String date = "" + showCalendar.get(Calendar.DAY_OF_MONTH);
		surface.datePaint.setColor(color);
		
		float top = surface.monthHeight + surface.weekHeight + (y - 1) * surface.cellHeight;
		float left = surface.paddingLeft + surface.cellWidth * (x - 1);
		

		// Fills the shared mTimetable for this day; the branches below read it right away, before
		// the next cell overwrites it.
		boolean findResult = findSchoolTimetableItem(showCalendar, mTimetable);
		if(findResult == true){
		
			String status = mTimetable.getStatus();
			
			// Status "2" is turned into "4" when DateUtils.isGreaterNowDate returns false for this
			// day, so that day gets a flag instead of the class image.
			if(DateUtils.isGreaterNowDate(showCalendar.getTime()) == false 
					&& "2".equals(status) == true){
				status = "4";
			}
			
			if("1".equals(status) == true){
				
			}else if("2".equals(status) == true){
				drawDayBackground(canvas, left, top, R.drawable.have_a_class_img);
				needdrawCircle = false;
			}else if("3".equals(status) == true){
				// Status "3" and "4" draw the red flag when the day's isEvaluate was "1" and the
				// blue flag otherwise.
				String tevaluate = mTimetable.getTevaluate();
				if("1".equals(tevaluate) == true){
					drawDayBackground(canvas, left, top, R.drawable.red_flag_img);
				}else{
					drawDayBackground(canvas, left, top, R.drawable.blue_flag_img);
				}
				needdrawCircle = false;
			}else if("4".equals(status) == true){
				String tevaluate = mTimetable.getTevaluate();
				if("1".equals(tevaluate) == true){
					drawDayBackground(canvas, left, top, R.drawable.red_flag_img);
				}else{
					drawDayBackground(canvas, left, top, R.drawable.blue_flag_img);
				}
				needdrawCircle = false;
			}else if("5".equals(status) == true){
			
			}
		}
		
			// A timetable image cancels the outline circle but not today's filled circle. The
			// circle centre sits a thirtieth of a cell right of the middle, with radius cellWidth
			// / 3.5; for a 96-pixel cell that is about 3 pixels right and about 27 pixels.
			if(paintTodayBg){
				float cx = left + surface.cellWidth / 2 + surface.cellWidth / 30;
				float cy = top + surface.cellHeight / 2;
				
				canvas.drawCircle(cx, cy, surface.cellWidth / 3.5f, surface.todayPaint);
			}else if(needdrawCircle == true){
				float cx = left + surface.cellWidth / 2 + surface.cellWidth / 30;
				float cy = top + surface.cellHeight / 2;
				
				canvas.drawCircle(cx, cy, surface.cellWidth / 3.5f, surface.circlePaint);
				
			}
			
			
		// The number is drawn last so it shows on top of any circle or image.
		drawTextInRect(canvas, date,
				left, //左
				top, //上
				left + surface.cellWidth, //右
				top + surface.cellHeight, //下
				surface.datePaint);
	}
	
	private void drawDayBackground(Canvas canvas, float left, float top, int resId){
		// Decodes the resource on each call, then draws it with the current cell size.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		drawDayBackground(canvas, left, top, surface.cellWidth, surface.cellHeight, bmp);
	}
	
	public static void drawTextInRect(Canvas canvas, String string,float left, float top, float rigth, float bottom, Paint textPaint){
		
		Rect textRect = new Rect();
		// Horizontal centring uses the measured glyph bounds; vertical centring uses the font
		// metrics so every number shares one baseline.
		textPaint.getTextBounds(string, 0, string.length(), textRect);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		
		float xx = left + ((rigth - left) - textRect.width()) / 2;
		// Puts the baseline so the span from fm.top to fm.bottom is centred in the rectangle; with
		// top -30 and bottom 8 the baseline lands (38 / 2) - 8 = 11 pixels below the centre.
		float yy = top + ((bottom - top) / 2) + (((fm.bottom - fm.top) / 2) - fm.bottom);

		canvas.drawText(string, xx, yy, textPaint);
	}
	
	public static void drawDayBackground(Canvas mCanvas, float left, float top, float width, float height, Bitmap bmp){
		if(bmp == null || mCanvas == null) return;
		
		// The image is drawn as a square whose side is the cell height, shifted 23% of the cell
		// width right and 10% of the height up; for a 96 by 70 cell that is 22 pixels right, 7 up,
		// 70 by 70.
		int bg_x = (int) (left + width * 0.23);
		int bg_y = (int) (top - (height * 0.1));
		
		mCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
				new Rect(bg_x, bg_y, (int)height + bg_x, (int)(height) + bg_y), null);
	}
	
	
	/**
	 * Scratch result shared by drawing and touch handling; each findSchoolTimetableItem call
	 * resets and overwrites it.
	 */
	public Timetable mTimetable = new Timetable();
	
	public boolean findSchoolTimetableItem(Calendar showCalendar, Timetable timetable){
		
		// Reset first so a day with no match reports false and never keeps the previous day's
		// values.
		timetable.reset();
		
		if(schoolTimetable != null){
			
			JSONObject schoolTime;
			JSONArray orderTeachDates;
			JSONObject teachDateJson;
			String teachDate;
			String status;
			String dateStatus;
			
			// Dates are matched as strings, so teachDate must be in the same form as
			// DateUtils.toStringYearMonthDay.
			final String time = DateUtils.toStringYearMonthDay(showCalendar);
			try {
				for (int i = 0; i < schoolTimetable.length(); i++) {
					schoolTime = schoolTimetable.getJSONObject(i);
					// getString and getJSONArray throw on a missing key; the catch below then ends
					// the whole scan and keeps whatever was already stored.
					status = schoolTime.getString("status");
					orderTeachDates = schoolTime.getJSONArray("orderTeachDates");
					if(orderTeachDates != null && orderTeachDates.length() > 0){
						for (int j = 0; j < orderTeachDates.length(); j++) {
							teachDateJson = orderTeachDates.getJSONObject(j);
							teachDate = teachDateJson.getString("teachDate");
							
							if(time.equals(teachDate) == true){
								dateStatus = teachDateJson.getString("status");
								// Only "2", "3" or "4" are ever stored; the entry's status is set
								// first and the date's own status overrides it when it is one of
								// those.
								if("2".equals(status) == true 
										|| "3".equals(status) == true 
										|| "4".equals(status) == true){
									timetable.status = status;
								}
								
								if("2".equals(dateStatus) == true 
										|| "3".equals(dateStatus) == true 
										|| "4".equals(dateStatus) == true){
									timetable.status = dateStatus;
								}
								
								String tevaluate = teachDateJson.getString("isEvaluate");
								// tevaluate is only ever set to "1" and never cleared, so one
								// evaluated match among several for the same day is enough.
								if("1".equals(tevaluate) == true){
									timetable.tevaluate = tevaluate;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// True when either a status or an evaluation was found; later matching entries have
		// overwritten earlier ones.
		return timetable.isExistStatus() || timetable.isExistTevaluate();
	}
	
	
	
	/**
	 * 获取日历起始时间
	 * 
	 * @return
	 */
	public Date getSelectedStartDate() {
		return selectedStartDate.getTime();
	}

	/**
	 * 获取日历结束时间
	 * 
	 * @return
	 */
	public Date getSelectedEndDate() {
		return selectedEndDate.getTime();
	}

	

	/**
	 * 根据索引返回当前x轴
	 * 
	 * @param i
	 * @return
	 */
	private int getXByIndex(int i) {
		// Index 0 to 41 maps to column 1 to 7, left to right.
		return i % 7 + 1;
	}

	/**
	 * 根据索引返回当前Y轴
	 * 
	 * @param i
	 * @return
	 */
	private int getYByIndex(int i) {
		// Index 0 to 41 maps to row 1 to 6, top to bottom.
		return i / 7 + 1;
	}

	/**
	 * 返回当前年月，并更新本月的起止日期
	 * 
	 * @return
	 */
	public String getYearAndmonth() {
		
		int year = curDate.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; the month is not zero-padded in the returned
		// text.
		int month = curDate.get(Calendar.MONTH) + 1;
		
		String yearAndmonthTemp = year + "-" + month;
	
		// Side effect: beginDate and endDate describe the month now shown, so callers should call
		// this after changing months.
		beginDate = DateUtils.getYearAndMonth(curDate.getTime()) + "-01";
		endDate = DateUtils.getMonthMaxday(curDate.getTime());
		
		return yearAndmonthTemp;
	}

	/**
	 * 
	 * 上动一个月
	 */
	public String clickLeftMonth() {
		// Calendar.add clamps the day, so the 31st moves to the last day of a shorter month;
		// setData only needs any day of the month.
		curDate.add(Calendar.MONTH, -1);
		setData(curDate.getTime());
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 
	 * 下动一个月
	 */
	public String clickRightMonth() {
		curDate.add(Calendar.MONTH, 1);
		setData(curDate.getTime());
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 完整日历的排列逻辑，计算起始时间
	 * 
	 * @param date
	 */
	private void setData(Date date) {
		curDate.setTime(date);
		selectedStartDate.setTime(date);
		// Going back day-of-month days lands on the last day of the previous month; from the 15th,
		// 15 days back.
		int day = selectedStartDate.get(Calendar.DAY_OF_MONTH);
		selectedStartDate.add(Calendar.DAY_OF_MONTH, -day);

		// 设置日历值
		int week = selectedStartDate.get(Calendar.DAY_OF_WEEK);
		// Then back to that week's Sunday: a Wednesday (4) moves back 3 days. A Saturday (7) moves
		// back 6, so the first row always holds at least one day of the previous month.
		selectedStartDate.add(Calendar.DAY_OF_MONTH, (-week + 1));// 退到上月最后一天所在周的星期日
		selectedEndDate.setTime(selectedStartDate.getTime());
		// The end date is the day after the 42nd cell, not the last cell itself.
		selectedEndDate.add(Calendar.DAY_OF_MONTH, 42);
	}

	/**
	 * 根据时间，设置数据源
	 * 
	 * @param date
	 */
	public void setCalendarData(Date date) {
		
		setData(date);
		invalidate();
	}

	/**
	 * 获取日历当前月
	 */
	public void getCalendatData() {
		curDate.getTime();
	}


	// 设置选择
	public boolean isSelectMore() {
		return isSelectMore;
	}

	public void setSelectMore(boolean isSelectMode) {
		this.isSelectMore = isSelectMode;
	}

	
	
	/**
	 * 根据触摸坐标找出按下的日期
	 */
	private void setSelectedDateByCoor(float x, float y) {
		
		downDate = null;
		
		// Touches in the heading row or right of the seventh column are ignored; paddingLeft works
		// out to zero, so x maps straight to a column.
		if (y > surface.monthHeight+ surface.weekHeight && x < 7 * surface.cellWidth) {
			
			float floatX = (float) (Math.floor(x / surface.cellWidth) + 1);
			float floatY = (float) (Math.floor((y - (surface.monthHeight + surface.weekHeight)) / 
					Float.valueOf(surface.cellHeight)) + 1);
			// Index = column + 7 * (row - 1) - 1; with cellWidth 96, x 150 gives column 2, and a y
			// offset of 160 with cellHeight 70 gives row 3, so index 15.
			downIndex = (int) (floatX + 7 * (floatY - 1)) - 1;
			
			showCalendar.setTime(selectedStartDate.getTime());
			showCalendar.add(Calendar.DAY_OF_MONTH, downIndex);
			
			// Uses the same lookup as drawing, so only days that can show an image can be
			// selected.
			boolean findResult = findSchoolTimetableItem(showCalendar, mTimetable);
			if(findResult == true){
				String status = mTimetable.getStatus();
				if("1".equals(status) == true){
					
				}else if("2".equals(status) == true){
					downDate = showCalendar.getTime();
				}else if("3".equals(status) == true){
					downDate = showCalendar.getTime();
				}else if("4".equals(status) == true){
					downDate = showCalendar.getTime();
				}else if("5".equals(status) == true){
				
				}
			}
		}
		// Redraws even when nothing was selected; the custom invalidate also requests layout.
		invalidate();
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
				setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			
			break;
		case MotionEvent.ACTION_UP:
			
			// Fires only when the matching touch down found a timetable day; the listener gets the
			// grid's start, the day after its last cell, and the touched day.
			if(downDate != null){
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(selectedStartDate.getTime(), selectedEndDate.getTime(), downDate);
				}
				invalidate();
			}
			
			break;
		}
		// Consuming every event is what lets the ACTION_UP for a touch arrive here.
		return true;
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 单击后触发的类
	 */
	public interface OnItemClickListener {

		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	@Override
	public void invalidate() {
		// Every redraw request here also schedules a new layout pass.
		super.invalidate();
		this.requestLayout();
		this.forceLayout();
	}
	
	private class Surface{
	
		public Path boxPath;
		
		public float density;
		public int width;
		public int height;
		
		public float cellWidth;
		public float cellHeight;
		
		public float paddingLeft = 0;
		
		public float monthHeight;
		public float weekHeight;
		
		public Paint borderPaint;
		
		public Paint cellBgPaint;
		
		public Paint monthChangeBtnPaint;
		
		public float borderWidth;
		
		public int bgColor = Color.parseColor("#FFFFFF");
		private int textColor = Color.BLACK;
		private int selectMonthTextColor = Color.parseColor("#BFBFBF");
		private int twotextColor = Color.parseColor("#5BC2D1");
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#FFFFFF");
		private int otherColor = Color.parseColor("#EEEEEE");
		
		public int cellSelectedColor = Color.parseColor("#99CCFF");
		
		public Paint weekPaint;
		public Paint twoPaint;
		public Paint datePaint;
		public Paint circlePaint = new Paint();
		public Paint todayPaint = new Paint();
		
		public void init(){
			// With height 800 and width 720: cw is about 114.3, weekHeight 104, cellHeight (800 -
			// 104) / 6 = 116, cellWidth 96.
			float cw = height / 7f;
			monthHeight = 0;
			weekHeight = (float) ((cw * 0.3f + cw) * 0.7);
			cellHeight = (height - monthHeight - weekHeight) / 6f;
			
			// Cells are a seventh-and-a-half of the width, so paddingLeft always comes out zero.
			cellWidth = width / 7.5f;
			paddingLeft = (width - cellWidth * 7.5f) / 2f;
			
			// 设置边框
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderWidth = (float) (0.5 * density);
			// The stroke never goes below one pixel on low-density screens.
			borderWidth = borderWidth < 1 ? 1.0f : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);

			float textSize = cellHeight * 0.3f;
			Log.d(TAG, "text size:" + textSize);
			
			// 字体文字
			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
		
			twoPaint = new Paint();
			twoPaint.setColor(twotextColor);
			twoPaint.setAntiAlias(true);
			
			// Heading text is 40% of the heading row; with the sizes above, 41.6, while day
			// numbers get half the cell height, 58.
			float weekTextSize = weekHeight * 0.4f;
			weekPaint.setTextSize(weekTextSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
			twoPaint.setTextSize(weekTextSize);
			twoPaint.setTypeface(Typeface.DEFAULT_BOLD);
			
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			
			circlePaint.setAntiAlias(true);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(selectMonthTextColor);
			
			todayPaint.setAntiAlias(true);
			todayPaint.setColor(Color.BLACK);
			
			float cellTextSize = cellHeight * 0.5f;
			datePaint.setTextSize(cellTextSize);
			
			boxPath = new Path();
			
			//上
			boxPath.rLineTo(width, 0);
			//日到六
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);
			
			//横线与竖线
			for(int i= 1;i<6;i++){
				boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
				boxPath.rLineTo(width, 0);
				
				boxPath.moveTo(i * cellWidth, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}
			
			//右
			boxPath.moveTo(6 * cellWidth, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);
			
			

			// 月份改变按钮
			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			// 单元格背景
			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
		}
		
		/**
		 * Weekday labels from Sunday to Saturday, matching the Sunday-first grid built by setData.
		 */
		public String[] weekText = new String[]{
				"日", "一", "二", "三", "四", "五", "六"
		};
	}
	
	
	class FlagBitmap{
		Bitmap have_a_class;
		Bitmap currentDay;
		Bitmap blue_flag_img;
		Bitmap red_flag;
		
		public void init(View view){
			
		}
	}
	
	
	public class Timetable{
		private String status;
		private String tevaluate;
		
		public String getStatus() {
			// Returns "" for an unset value so callers can compare with equals without a null
			// check; null still means not found.
			return status == null ? "" : status;
		}
		public String getTevaluate() {
			return tevaluate == null ? "" : tevaluate;
		}
		public boolean isExistStatus(){
			return status != null;
		}
		public boolean isExistTevaluate(){
			return tevaluate != null;
		}
		public void reset(){
			status = null;
			tevaluate = null;
		}
	}
	
	
	
	public OrderList mOrderList = new OrderList();

	/**
	 * Only stores the array; callers must invalidate for the new marks to show.
	 */
	public void setSchoolTimetable(JSONArray schoolTimetable) {
		this.schoolTimetable = schoolTimetable;
	}
	
	
}

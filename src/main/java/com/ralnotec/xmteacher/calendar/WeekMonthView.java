/*
 * Draws a one-week, Sunday-to-Saturday picker and lets the user toggle cells by tapping or
 * dragging. The picker has a header of weekday names, a row of day numbers and three rows of
 * forenoon, afternoon and night cells. setCurrentWeekInfoList fills weekDate with the week's date
 * strings, and onDraw paints the cells from weekDate and selectDates while recording each cell's
 * rectangle in timeSlotArray. onTouch hit-tests those rectangles to toggle entries in selectDates.
 * Surface holds metrics and paints that onLayout must initialise, after onMeasure sizes the view,
 * before anything is drawn; setTeachDates loads a selection from JSON and getSelectJson writes it
 * back.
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
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.common.DateUtils;
import com.ralnotec.xmteacher.home.fragment.MeFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 21 hit rectangles exist only after the first onDraw, so touches before then match no cell.
 */
@SuppressWarnings("unused")
public class WeekMonthView extends View implements View.OnTouchListener {

	private Context context;
	/**
	 * Formatted with DateUtils.getYearAndMonthAndDay from the week's Sunday and Saturday each time
	 * setCurrentWeekInfoList runs.
	 */
	public String beginDate;
	public String endDate;
	/**
	 * Read only in the ACTION_UP branch of onTouch, where it switches between single-date and
	 * start/end range handling.
	 */
	private boolean isSelectMore = false; // 是否可以选择多个或者上下午
	private Date downDate;
	/**
	 * Range state for multi-select: false while waiting for the second release, true once a
	 * start/end pair has been reported.
	 */
	private boolean completed = false;
	private Surface surface;
	private Paint mPaint = new Paint();
	/**
	 * Holds 21 cells: indices 0-6 are forenoon, 7-13 afternoon and 14-20 night, one per weekday,
	 * matching the three loops in onDraw.
	 */
	private TimeSlotArray timeSlotArray = new TimeSlotArray(21);
	private Date today;// 今日
	/**
	 * Tomorrow's date string, set in onMeasure; isSelectEnabled compares date strings against it.
	 */
	private String todayString = "";// 今日
	/**
	 * Scratch calendar reused by onMeasure, onDrawWeekNumber and setCurrentWeekInfoList; each sets
	 * its time before use, so none may rely on another's leftover value.
	 */
	private Calendar showCalendar = Calendar.getInstance();// 当前阅览日历对象
	/**
	 * Any day inside the shown week; week navigation shifts it by seven days and the Sunday is
	 * derived from it.
	 */
	private Calendar currentWeek = Calendar.getInstance();// 当前显示周的对象。
	/**
	 * Index of the cell under the finger during a gesture, -1 between gestures, so a drag toggles
	 * a cell only on entering it.
	 */
	private int lastSelectIndex = -1;
	/**
	 * bmpSelectDate1 is drawn when setSelectImg gets isSelect true, bmpSelectDate0 when false;
	 * both are decoded once in init.
	 */
	Bitmap bmpSelectDate1;
	Bitmap bmpSelectDate0;
	/**
	 * Keys 0..6 map to the Sunday..Saturday date strings of the shown week; these strings are also
	 * the keys of selectDates.
	 */
	private SparseArray<String> weekDate = new SparseArray<String>();

	/**
	 * Maps a date string to the set of slot names chosen on that date; toggling removes a date
	 * once its set empties, so every stored set is non-empty.
	 */
	private Map<String, Set<String>> selectDates = new HashMap<String, Set<String>>();;
	/**
	 * Scratch list rebuilt by getSelectJson on every call.
	 */
	private List<SelectTeachdates> stds = new ArrayList<SelectTeachdates>();
	/**
	 * Last array parsed by setTeachDates; it is null when the input was null or not a JSON array.
	 */
	private JSONArray teachDates;

	private static final String TAG = "anCalendar";
	/**
	 * Set to the shown week's Sunday by setCurrentWeekInfoList; onDrawWeekNumber starts its day
	 * row from it, so changing it also moves the drawn day numbers.
	 */
	private Date selectedStartDate;	//开始时间
	private Date selectedEndDate;	//结束时间
	private OnItemClickListener onItemClickListener;

	public WeekMonthView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public WeekMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public WeekMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	// 初始化
	private void init() {
		// Ensures onDraw is called, since all content is painted there.
		setWillNotDraw(false);
		today = new Date();
		selectedEndDate = today;
		selectedStartDate = today;
		// currentWeek must be set before setCurrentWeekInfoList below, which derives the week from
		// it.
		currentWeek.setTime(today);// 初始化当前周
		surface = new Surface();
		surface.density = getResources().getDisplayMetrics().density;
		setBackgroundColor(surface.bgColor);
		setOnTouchListener(this);
		bmpSelectDate1 = BitmapFactory.decodeResource(getResources(), R.drawable.select_time_icon);
		bmpSelectDate0 = BitmapFactory.decodeResource(getResources(),R.drawable.delete_classtable);
		// Offset 0 fills weekDate, beginDate and endDate for today's week, and replaces the start
		// and end dates just set to today with that week's Sunday and Saturday.
		setCurrentWeekInfoList(0);// 初始化一周数据
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs: width is the screen width and height is two fifths
		// of the screen height, e.g. a 1080 by 2000 screen gives 1080 by 800.
		surface.width = getResources().getDisplayMetrics().widthPixels;
		surface.height = getResources().getDisplayMetrics().heightPixels* 2/5;
		int width = MeasureSpec.makeMeasureSpec(surface.width,MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(surface.height,MeasureSpec.EXACTLY);
		setMeasuredDimension(width, height);
		showCalendar.setTime(today);
		showCalendar.add(Calendar.DAY_OF_MONTH, 1);// 之必须是明天之后才能选择课程
		// todayString becomes tomorrow's date, the threshold isSelectEnabled compares against.
		todayString = DateUtils.toStringYearMonthDay(showCalendar);
		// With EXACTLY specs the base class resolves the measured size to surface.width and
		// surface.height.
		super.onMeasure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		// Surface metrics derive from the width and height set in onMeasure, so they are
		// recomputed only when the bounds change.
		if (changed)
			surface.init();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Lays weekText across one header row at monthHeight, each label in a cellWidth-wide cell
	 * offset by paddingLeft; indices 0 and 6, Sunday and Saturday, use twoPaint.
	 */
	protected void onDrawWeekTitle(Canvas canvas) {
		float cellY = surface.monthHeight;
		Paint mPaint = surface.weekPaint;
		for (int i = 0; i < surface.weekText.length; i++) {
			float cellX = surface.paddingLeft + i * surface.cellWidth;
			if (i != 0 && i != 6) {
				mPaint = surface.weekPaint;
			} else {
				mPaint = surface.twoPaint;
			}
			CalendarView.drawTextInRect(canvas, surface.weekText[i], cellX, cellY, cellX
					+ surface.cellWidth, cellY + surface.cellHeight, mPaint);
		}
	}

	/**
	 * showCalendar is a scratch calendar shared with onMeasure and setCurrentWeekInfoList.
	 * currentMonth is currentWeek's month, the one getYearAndmonth names, and days outside that
	 * month are drawn in otherColor. showCalendar is moved to today, then to selectedStartDate and
	 * advanced one day per cell.
	 */
	private void onDrawWeekNumber(Canvas canvas) {
		int currentMonth = currentWeek.get(Calendar.MONTH);
		showCalendar.setTime(today);
		int currentDay = showCalendar.get(Calendar.YEAR) * 1000 + showCalendar.get(Calendar.DAY_OF_YEAR);
		showCalendar.setTime(selectedStartDate);
		surface.datePaint.setTextSize(surface.cellTextSize);
		for (int i = 0; i < 7; i++) {
			int nStyle = 0;
			int color = surface.selectMonthTextColor;
			// The year and day of year are compared.
			if (currentDay == showCalendar.get(Calendar.YEAR) * 1000 + showCalendar.get(Calendar.DAY_OF_YEAR)) {
				color = surface.borderColor;
				nStyle = 1;
			}
			boolean isThisMonth = true;
			int month = showCalendar.get(Calendar.MONTH);
			if (currentMonth != month) {
				color = surface.otherColor;
				isThisMonth = false;
			}
			surface.datePaint.setColor(color);
			drawCellText(canvas, i, showCalendar, surface.datePaint, nStyle,isThisMonth);
			showCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Maps index to a 1-based column and row; onDrawWeekNumber passes 0..6, so every day lands in
	 * row 1 just below the header. Today gets a todayPaint disc, other current-month days a
	 * circlePaint outline and other-month days none, then the day number is drawn on top. Example:
	 * index 3 gives column 4, so x = paddingLeft + 3 * cellWidth.
	 */
	private void drawCellText(Canvas canvas, int index, Calendar rili,Paint paint, int todayStyle, boolean isThisMonth) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		float cellY = surface.monthHeight + surface.weekHeight + (y - 1)* surface.cellHeight;
		float cellX = surface.paddingLeft + surface.cellWidth * (x - 1);
		if (todayStyle == 1) {
			float cy = cellY + surface.cellHeight / 2;
			float cx = cellX + (surface.cellWidth / 2) + surface.cellWidth / 30;
			// Radius cellWidth / 3.5 is about 40 px for a 139 px cell; the centre is nudged right
			// by cellWidth / 30.
			canvas.drawCircle(cx, cy, surface.cellWidth / 3.5F, surface.todayPaint);
		} else if (isThisMonth) {
			float cy = cellY + surface.cellHeight / 2;
			float cx = cellX + (surface.cellWidth / 2) + surface.cellWidth / 30;
			canvas.drawCircle(cx, cy, surface.cellWidth / 3.5F, surface.circlePaint);
		}
		CalendarView.drawTextInRect(canvas, rili.get(Calendar.DAY_OF_MONTH) + "", cellX,cellY, cellX + surface.cellWidth, cellY + surface.cellHeight,paint);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw");
		canvas.drawPath(surface.boxPath, surface.borderPaint);
		onDrawWeekTitle(canvas);
		onDrawWeekNumber(canvas);
		// Slot rows start at 3 * titleY + 10: with weekHeight 104 and monthHeight 0, titleY is 78
		// and the forenoon row starts at 244. Cells are cellHeight + 10 tall and cellWidth - 10
		// wide, leaving a 10 px gap between columns.
		float titleY = surface.monthHeight+ surface.weekHeight * 3 / 4;
		float cellHeight = surface.cellHeight + 10;
		float cellWidth = surface.cellWidth - 10;
		float cellY = 3 * titleY + 10;
		int i;
		// 上午时段
		for (i = 0; i < 7; i++) {
			// Returns true when the slot is absent from selectDates, and setSelectImg maps true to
			// bmpSelectDate1.
			boolean isSelect = isSelected(weekDate.get(i),
					TimeSlot.FORENOON);
			boolean isEnabled = isSelectEnabled(weekDate.get(i));

			// The background marks whether a date can be chosen, not whether its slot is chosen.
			if (isEnabled) {
				mPaint.setColor(surface.bgSelectedColor);
			} else {
				mPaint.setColor(surface.bgUnselectedColor);
			}

			float selectY = cellY;
			float selectX = i * surface.cellWidth;
			float cellX = selectX + surface.paddingLeft;
			// Only the first column draws the row label: two characters of the slot name stacked
			// to the left of the cell, at size 25 and 50 px left for views taller than 480 px,
			// otherwise size 20 and 30 px left.
			if (i == 0) {
				surface.datePaint.setColor(Color.BLACK);
				surface.datePaint.setFakeBoldText(false);
				if (surface.height > 480) {
					surface.datePaint.setTextSize(25);
					canvas.drawText(TimeSlot.FORENOON.charAt(0) + "",
							cellX - 50, 35 + selectY, surface.datePaint);
					canvas.drawText(TimeSlot.FORENOON.charAt(1) + "",
							cellX - 50, 35 + 35 + selectY, surface.datePaint);
				} else {
					surface.datePaint.setTextSize(20);
					canvas.drawText(TimeSlot.FORENOON.charAt(0) + "",
							cellX - 30, 25 + selectY, surface.datePaint);
					canvas.drawText(TimeSlot.FORENOON.charAt(1) + "",
							cellX - 30, 25 + 25 + selectY, surface.datePaint);
				}
			}
			canvas.drawRect(cellX, selectY, cellX + cellWidth, selectY
					+ cellHeight, mPaint);

			// Forenoon cells occupy indices 0-6 of timeSlotArray.
			timeSlotArray.setTimeSlot(i, weekDate.get(i),TimeSlot.FORENOON, (int) cellX, (int) selectY,(int) (cellX + cellWidth), (int) (selectY + cellHeight));
			setSelectImg(canvas, isSelect, i, cellX, selectY, cellWidth,
					cellHeight);
		}
		// The afternoon row sits one cell height plus a 10 px gap lower, at 380 in the example
		// above.
		cellY = 3 * titleY + 10
				+ cellHeight + 10;
		for (i = 0; i < 7; i++) {
			boolean isSelect = isSelected(weekDate.get(i),
					TimeSlot.AFTERNOON);
			boolean isEnabled = isSelectEnabled(weekDate.get(i));

			if (isEnabled) {
				mPaint.setColor(surface.bgSelectedColor);
			} else {
				mPaint.setColor(surface.bgUnselectedColor);
			}

			float selectY = cellY;
			float selectX = i * surface.cellWidth;
			float cellX = selectX + surface.paddingLeft;
			if (i == 0) {
				surface.datePaint.setColor(Color.BLACK);
				surface.datePaint.setFakeBoldText(false);
				if (surface.height > 480) {
					surface.datePaint.setTextSize(25);
					canvas.drawText(TimeSlot.AFTERNOON.charAt(0) + "",
							cellX - 50, 35 + selectY, surface.datePaint);
					canvas.drawText(TimeSlot.AFTERNOON.charAt(1) + "",
							cellX - 50, 35 + 35 + selectY, surface.datePaint);
				} else {
					surface.datePaint.setTextSize(20);
					canvas.drawText(TimeSlot.AFTERNOON.charAt(0) + "",
							cellX - 30, 25 + selectY, surface.datePaint);
					canvas.drawText(TimeSlot.AFTERNOON.charAt(1) + "",
							cellX - 30, 25 + 25 + selectY, surface.datePaint);
				}
			}
			canvas.drawRect(cellX, selectY, cellX + cellWidth, selectY
					+ cellHeight, mPaint);

			timeSlotArray.setTimeSlot(i + 7, weekDate.get(i),
					TimeSlot.AFTERNOON, (int) cellX, (int) selectY,
					(int) (cellX + cellWidth), (int) (selectY + cellHeight));
			setSelectImg(canvas, isSelect, i + 7, cellX, selectY, cellWidth,
					cellHeight);
		}
		// The night row sits two cell heights plus two gaps below the first row, at 516 in the
		// example; its cells use indices 14-20.
		cellY = 3 * titleY + 10 + cellHeight * 2 + 20;
		for (i = 0; i < 7; i++) {
			boolean isSelect = isSelected(weekDate.get(i), TimeSlot.NIGHT);
			boolean isEnabled = isSelectEnabled(weekDate.get(i));

			if (isEnabled) {
				mPaint.setColor(surface.bgSelectedColor);
			} else {
				mPaint.setColor(surface.bgUnselectedColor);
			}

			float selectY = cellY;
			float selectX = i * surface.cellWidth;
			float cellX = selectX + surface.paddingLeft;
			if (i == 0) {
				surface.datePaint.setColor(Color.BLACK);
				surface.datePaint.setFakeBoldText(false);
				if (surface.height > 480) {
					surface.datePaint.setTextSize(25);
					canvas.drawText(TimeSlot.NIGHT.charAt(0) + "", cellX - 50,35 + selectY, surface.datePaint);
					canvas.drawText(TimeSlot.NIGHT.charAt(1) + "", cellX - 50,35 + 35 + selectY, surface.datePaint);
				} else {
					surface.datePaint.setTextSize(20);
					canvas.drawText(TimeSlot.NIGHT.charAt(0) + "", cellX - 30,25 + selectY, surface.datePaint);
					canvas.drawText(TimeSlot.NIGHT.charAt(1) + "", cellX - 30,25 + 25 + selectY, surface.datePaint);
				}
			}
			canvas.drawRect(cellX, selectY, cellX + cellWidth, selectY + cellHeight, mPaint);

			timeSlotArray.setTimeSlot(i + 14, weekDate.get(i), TimeSlot.NIGHT,(int) cellX, (int) selectY,(int) (cellX + cellWidth), (int) (selectY + cellHeight));
			setSelectImg(canvas, isSelect, i + 14, cellX, selectY, cellWidth,cellHeight);
		}
		super.onDraw(canvas);
	}

	// 判断该选择时间是否可选
	public boolean isSelectEnabled(String date) {
		// Lexicographic comparison: dates order correctly only if both strings share the same
		// zero-padded, year-first format.
		if (date.compareTo(todayString) > 0)
			return true;// 比明天迟，代表能选
		return false;
	}

	/**
	 * Answers false when specificTime is already stored for date and true otherwise, and onDraw
	 * passes that straight to setSelectImg; the int overload below answers the opposite way.
	 */
	public boolean isSelected(String date, String specificTime) {
		Set<String> list = selectDates.get(date);
		if (list != null && list.contains(specificTime)) {
			return false;
		}
		return true;
	}

	// 确定是否显示对勾
	public void setSelectImg(Canvas canvas, boolean isSelect, int index,
			float selectX, float selectY, float cellWidth, float cellHeight) {
		// Centres the chosen icon in the cell: a 40 px icon in a 129 by 126 cell is drawn 44.5 px
		// right and 43 px down. A bitmap that failed to decode is null and draws nothing.
		Bitmap bmp = bmpSelectDate1;
		bmp = isSelect ? bmpSelectDate1 : bmpSelectDate0;
		if (bmp == null) {
			return;
		}
		int bmpW = bmp.getWidth();
		int bmpH = bmp.getHeight();
		float x = (cellWidth - bmpW) / 2f;
		float y = (cellHeight - bmpH) / 2f;
		canvas.drawBitmap(bmp, selectX + x, selectY + y, null);
	}

	/**
	 * 清除所有选择
	 */
	public void clearSelect() {
		// Only empties the map; the old marks stay on screen until the next invalidate.
		selectDates.clear();
	}

	/**
	 * 获取选中的日期
	 */
	public Date getSelectedStartDate() {
		return selectedStartDate;
	}
	public Date getSelectedEndDate() {
		return selectedEndDate;
	}
	/**
	 * 返回相对应的横排日历 x轴
	 */
	private int getXByIndex(int index) {
		// Converts a 0-based index to a 1-based column: index 9 gives 9 % 7 + 1 = 3.
		return index % 7 + 1;
	}

	/**
	 * 返回相对应的横排日历 y轴
	 */
	private int getYByIndex(int index) {
		// Index 9 gives 9 / 7 + 1 = 2, the second row.
		return index / 7 + 1;
	}

	/**
	 * 获取当前年月
	 */
	public String getYearAndmonth() {
		int year = currentWeek.get(Calendar.YEAR);
		// Calendar月份是从0开始,所以month要加1
		int month = currentWeek.get(Calendar.MONTH) + 1;
		// The month is not zero-padded, so month 3 yields a string ending in -3.
		return year + "-" + month;
	}

	/**
	 * 点击左边的按钮
	 */
	public String clickLeftWeek() {
		// Moving currentWeek back seven days always lands in the previous week, whatever weekday
		// it holds.
		setCurrentWeekInfoList(-7);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 点击右边的按钮
	 */
	public String clickRightWeek() {
		setCurrentWeekInfoList(7);
		invalidate();
		return getYearAndmonth();
	}

	/*
	 * 设置当前周
	 */
	public void setCalendarData(Date date) {
		// Any date inside a week selects that week, because offset 0 still snaps the range to its
		// Sunday and Saturday.
		currentWeek.setTime(date);
		setCurrentWeekInfoList(0);
		invalidate();
	}

	/*
	 * 得到当前周
	 */
	public void getCalendatData() {
		currentWeek.getTime();
	}

	// 是否可同时选择上下午
	public boolean isSelectMore() {
		return isSelectMore;
	}

	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	// 选择时间
	public boolean selectDateIndex(int x, int y) {
		// Toggles the slot under the point when the point hits a cell whose date is enabled, and
		// returns whether anything changed; misses and disabled dates return false. Sets are
		// created on first use and removed when emptied.
		boolean toggled = false;
		TimeSlot slot = timeSlotArray.findTimeSlot(x, y);
		if (slot != null && isSelectEnabled(slot.date)) {
			Set<String> specificTimes = selectDates.get(slot.date);
			if (specificTimes != null && specificTimes.contains(slot.slot)) {
				specificTimes.remove(slot.slot);
				if (specificTimes.size() == 0) {
					selectDates.remove(slot.date);
				}
				invalidate();
				toggled = true;
			} else {
				specificTimes = selectDates.get(slot.date);
				if (specificTimes == null) {
					specificTimes = new HashSet<String>();
				}
				specificTimes.add(slot.slot);
				selectDates.put(slot.date, specificTimes);
				invalidate();
				toggled = true;
			}
		}
		return toggled;
	}

	// 获取日程日期
	public int clickDateIndex(int x, int y) {
		// Returns the cell index 0-20 under the point, or -1 on a miss.
		return timeSlotArray.getSelected(x, y);
	}

	/**
	 * Toggles on ACTION_DOWN, then again each time a drag enters a different cell, so a sweep
	 * flips each cell once. Leaving to empty space and coming back flips the cell again, because
	 * the miss stored -1. Always returns true so the view receives the whole gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int index = clickDateIndex(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下时
			lastSelectIndex = index;
			selectDateIndex(x, y);
			// While a finger is down, the view held in MeFragment.meFragmentSv is told not to
			// intercept, so drags reach this view; ACTION_UP releases it.
			if (MeFragment.meFragmentSv != null) {
				MeFragment.meFragmentSv.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastSelectIndex != index) {
				lastSelectIndex = index;
				selectDateIndex(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			lastSelectIndex = -1;
			if (MeFragment.meFragmentSv != null) {
				MeFragment.meFragmentSv
						.requestDisallowInterceptTouchEvent(false);
			}
			if (downDate != null) {
				// In range mode the first release pairs downDate with the current start, swapping
				// them so start precedes end, and reports; the next release restarts at downDate
				// without reporting. onItemClickListener must be set before this path runs.
				if (isSelectMore) {
					if (!completed) {
						if (downDate.before(selectedStartDate)) {
							selectedEndDate = selectedStartDate;
							selectedStartDate = downDate;
						} else {
							selectedEndDate = downDate;
						}
						completed = true;
						onItemClickListener.OnItemClick(selectedStartDate,
								selectedEndDate, downDate);
					} else {
						selectedStartDate = downDate;
						selectedEndDate = downDate;
						completed = false;
					}
				} else {
					// In single mode start and end both become downDate, and the listener is told
					// on every release.
					selectedStartDate = downDate;
					selectedEndDate = downDate;
					onItemClickListener.OnItemClick(selectedStartDate,
							selectedEndDate, downDate);
				}
				invalidate();
			}
			break;
		default:
			break;
		}

		return true;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.onItemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void OnItemClick(Date startDate, Date endDate,Date selectDate);
	}

	/**
	 * Returns the live map, not a copy, so caller changes alter what the view draws and
	 * serialises.
	 */
	public Map<String, Set<String>> getSelectInfo() {
		return selectDates;
	}

	// 判断选中了多少个教的时间
	public int getSelectCount() {
		// Sums all set sizes, e.g. one date with forenoon and night plus another with afternoon
		// gives 3.
		int count = 0;
		Collection<Set<String>> lists = selectDates.values();
		for (Iterator<Set<String>> iterator = lists.iterator(); iterator.hasNext();) {
			Set<String> strings = iterator.next();
			count += strings.size();
		}
		return count;
	}

	public Calendar getCurrentMonday() {
		// Returns a new Calendar at the current moment; it does not move to any weekday.
		GregorianCalendar gc = new GregorianCalendar();
		Date time = gc.getTime();
		Calendar result = Calendar.getInstance();
		result.setTime(time);
		return result;
	}

	/**
	 * Shifts currentWeek by dayOffset days, then walks back to that week's Sunday: DAY_OF_WEEK is 1 for
	 * Sunday, so a Wednesday (4) moves back 3 days. The end of the week is Sunday plus 6, which is
	 * Saturday. This overwrites selectedStartDate and selectedEndDate. weekDate keys 0..6 run
	 * Sunday to Saturday, matching weekText.
	 */
	public void setCurrentWeekInfoList(int dayOffset) {
		currentWeek.add(Calendar.DAY_OF_MONTH, dayOffset);
		showCalendar.setTime(currentWeek.getTime());
		showCalendar.add(Calendar.DAY_OF_MONTH,-showCalendar.get(Calendar.DAY_OF_WEEK) + 1);
		selectedStartDate = showCalendar.getTime();
		showCalendar.add(Calendar.DAY_OF_MONTH, 7 - 1);
		selectedEndDate = showCalendar.getTime();
		this.beginDate = DateUtils.getYearAndMonthAndDay(selectedStartDate);
		this.endDate = DateUtils.getYearAndMonthAndDay(selectedEndDate);
		showCalendar.setTime(selectedStartDate);
		for (int y = 0; y < 7; y++) {
			weekDate.put(y,DateUtils.getYearAndMonthAndDay(showCalendar.getTime()));
			showCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	// 判断是否选中
	public boolean isSelected(int x, int y) {
		// True only when the point hits a cell whose slot is stored; unlike isSelected(String,
		// String), true here means selected.
		boolean selected = false;
		TimeSlot slot = timeSlotArray.findTimeSlot(x, y);
		if (slot != null) {
			Set<String> slots = selectDates.get(slot.date);
			if (slots != null && slots.contains(slot.slot)) {
				selected = true;
			}
		}
		return selected;
	}

	public void setTeachDates(String td) {
		// Replaces rather than merges: the old selection is dropped first, and a null input leaves
		// it empty.
		teachDates = null;
		selectDates.clear();
		if (td == null) {
			return;
		}
		try {
			// Expects an array of objects, each with a teachdates string and a dateSpecifics array
			// whose items carry pecifictime; one object with two items yields one date key with
			// two slots. Repeated dates merge into one set and repeated slots collapse.
			teachDates = new JSONArray(td);
			for (int i = 0; i < teachDates.length(); i++) {
				JSONObject jo = teachDates.getJSONObject(i);
				String teachdates = jo.getString("teachdates");
				JSONArray tsls = jo.getJSONArray("dateSpecifics");
				for (int j = 0; j < tsls.length(); j++) {
					JSONObject joj = tsls.getJSONObject(j);
					String tsl = joj.getString("pecifictime");
					Set<String> slots = selectDates.get(teachdates);
					if (slots == null) {
						slots = new HashSet<String>();
					}
					slots.add(tsl);
					selectDates.put(teachdates, slots);
				}
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing there, and entries read before it stay in
			// selectDates.
			e.printStackTrace();
		}
	}

	/**
	 * Gson writes its field names as JSON keys, so renaming them changes getSelectJson's output.
	 */
	class SelectTeachdates {
		String teachdates;
		List<SelectPecifictimes> pecifictimes = new ArrayList<WeekMonthView.SelectPecifictimes>();
	}

	/**
	 * Each chosen slot is written with status fixed to "0".
	 */
	class SelectPecifictimes {
		SelectPecifictimes(String pt) {
			pecifictime = pt;
		}

		String pecifictime;
		String status = "0";
	}

	/**
	 * Builds an array of objects with teachdates and pecifictimes, each item carrying pecifictime
	 * and status; it writes pecifictimes where setTeachDates reads dateSpecifics. Order follows
	 * HashMap iteration, which is unspecified, and an empty selection returns [].
	 */
	public String getSelectJson() {
		stds.clear();
		for (Iterator<String> iterator = selectDates.keySet().iterator(); iterator.hasNext();) {
			String date = iterator.next();
			Set<String> item = selectDates.get(date);
			SelectTeachdates std = new SelectTeachdates();
			stds.add(std);
			std.teachdates = date;
			for (Iterator<String> iterator2 = item.iterator(); iterator2.hasNext();) {
				String specificTime = iterator2.next();
				std.pecifictimes.add(new SelectPecifictimes(specificTime));
			}
		}
		if (stds != null && stds.size() > 0) {
			Gson gson = new Gson();
			return gson.toJson(stds);
		}
		return "[]";
	}

	/**
	 * Fixed-size table of cell rectangles that onDraw fills and the lookups scan in index order;
	 * an index outside 0..length-1 throws.
	 */
	class TimeSlotArray {
		private TimeSlotGrid[] items;

		public TimeSlotArray(int length) {
			items = new TimeSlotGrid[length];
			for (int i = 0; i < length; i++) {
				items[i] = new TimeSlotGrid();
			}
		}

		public boolean contains(int index, int x, int y) {
			TimeSlotGrid it = items[index];
			return it.rect.contains(x, y);
		}

		public void setTimeSlot(int index, String date, String slot, int left,
				int top, int right, int bottom) {
			TimeSlotGrid it = items[index];
			it.slot = slot;
			it.date = date;
			it.rect.set(left, top, right, bottom);
		}

		/**
		 * This overload updates only the rectangle and leaves slot and date unchanged.
		 */
		public void setTimeSlot(int index, Date date, int left, int top,
				int right, int bottom) {
			TimeSlotGrid it = items[index];
			it.rect.set(left, top, right, bottom);
		}

		/**
		 * Returns the stored grid object itself, whose fields are overwritten on the next draw.
		 * Rects start empty, and Rect.contains is false for an empty rect, so nothing matches
		 * before the first draw.
		 */
		public TimeSlot findTimeSlot(int x, int y) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].rect.contains(x, y)) {
					return items[i];
				}
			}
			return null;
		}

		/**
		 * A miss returns -1, so entering the first forenoon cell from a miss toggles it.
		 */
		public int getSelected(int x, int y) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].rect.contains(x, y)) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * One instance per cell, reused across draws, pairing the hit rectangle with its slot and
	 * date.
	 */
	class TimeSlotGrid extends TimeSlot {
		public Rect rect = new Rect();
	}

	/**
	 * slot holds one of the three constants below; they are the values stored in selectDates, and
	 * their two characters are drawn as row labels.
	 */
	class TimeSlot {
		public final static String FORENOON = "上午";// 上午
		public final static String AFTERNOON = "下午";// 下午
		public final static String NIGHT = "晚上";// 晚上

		public String slot = "";
		public String date = "";

		public void setData(TimeSlot o) {
			slot = o.slot;
			date = o.date;
		}

		/**
		 * Takes TimeSlot, so it overloads rather than overrides Object.equals, and collections use
		 * identity instead; it compares slot first, then date.
		 */
		public boolean equals(TimeSlot obj) {
			if (obj == this)
				return true;
			else if (!slot.equals(obj.slot))
				return false;
			return date.equals(obj.date);
		}
	}

	/**
	 * Layout metrics and paints, valid only after init has run from onLayout.
	 */
	private class Surface {

		public int width, height;
		/**
		 * Replaced by width / 10 in init, so 90 applies only before layout.
		 */
		private int paddingLeft = 90;// 距离左右两边的距离
		public Path boxPath;// 日历的Path
		public float cellHeight;// 日历日期表格的高
		public float weekHeight;// 日历星期表格的高
		public float monthHeight;// 代表月份和箭头占的高度
		public float cellWidth;// 日历日期表格的宽度
		public float density;// 缩放密度。用于确定线条的宽度
		public Paint cellBgPaint, datePaint;
		public int bgColor = Color.parseColor("#FFFFFF");
		public int bgSelectedColor = Color.parseColor("#FFEBD3");// 选中的背景
		public int bgUnselectedColor = Color.parseColor("#F8F8F8");
		private int textColor = Color.BLACK;
		private int twotextColor = Color.parseColor("#5BC2D1");// 周末时间的颜色
		private int selectMonthTextColor = Color.parseColor("#BFBFBF");
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#FFFFFF");
		private int otherColor = Color.parseColor("#BFBFBF");
		public int cellSelectedColor = Color.parseColor("#99CCFF");// 改变颜色

		public Paint borderPaint;// 画矩形的画笔
		public float borderWidth;
		public Paint circlePaint, todayPaint;
		public Paint monthPaint;// 绘画月的画笔
		public Paint weekPaint;// 绘画星期的画笔
		public Paint twoPaint;// 绘画周末的画笔
		public Paint monthChangeBtnPaint;
		public float cellTextSize = 20;
		public String[] weekText = new String[] { "日", "一", "二", "三", "四", "五","六"
		};

		public Surface() {
			circlePaint = new Paint();
			todayPaint = new Paint();
		}

		/**
		 * Example for an 800 px tall, 1080 px wide view: rowHeight 114.3, weekHeight (114.3 * 1.3)
		 * * 0.7 = 104, cellHeight (800 - 104) / 6 = 116, paddingLeft 108, cellWidth 972 / 7 ≈
		 * 138.9.
		 */
		public void init() {
			// 最高行。高度为正常的0.7
			float rowHeight = height / 7f;
			monthHeight = 0;
			// 缩小消除日历左右的空白
			paddingLeft = width / 10;
			weekHeight = (float) ((rowHeight + rowHeight * 0.3f) * 0.7);
			cellHeight = (height - monthHeight - weekHeight) / 6;
			cellWidth = (width - paddingLeft) / 7f;
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Converts 0.5 dp to pixels with a 1 px minimum: density 1.5 gives 0.75, raised to 1,
			// and density 3 gives 1.5.
			borderWidth = (float) (density * 0.5);// 画笔宽度 0.5dp
			borderWidth = borderWidth < 1f ? 1f : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);
			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float textSize = cellHeight * 0.3f;
			monthPaint.setTextSize(textSize);
			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			twoPaint = new Paint();
			twoPaint.setColor(twotextColor);
			weekPaint.setAntiAlias(true);
			// Header labels use 40% of weekHeight, about 41.6 px in the example.
			textSize = weekHeight * 0.4f;
			weekPaint.setTextSize(textSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
			twoPaint.setTextSize(textSize);
			twoPaint.setTypeface(Typeface.DEFAULT_BOLD);
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			// Day numbers use half the cell height, 58 px in the example; onDrawWeekNumber resets
			// datePaint to this size because onDraw shrinks it for the row labels.
			cellTextSize = cellHeight * 0.5f;
			datePaint.setTextSize(cellTextSize);
			// 画矩形
			boxPath = new Path();
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);
			for (int i = 1; i < 6; i++) {
				boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
				boxPath.rLineTo(width, 0);
				// 俩笔画一个竖线
				boxPath.moveTo(paddingLeft + i * cellWidth, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}
			boxPath.moveTo(paddingLeft + cellWidth * 6, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);
			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
			// circlePaint and todayPaint come from the constructor, so init only styles them;
			// todayPaint keeps the default FILL style, which gives today a solid disc.
			circlePaint.setAntiAlias(true);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(selectMonthTextColor);
			todayPaint.setAntiAlias(true);
			todayPaint.setColor(Color.BLACK);
		}
	}

}

/*
 * Draws one week of a calendar as a row of weekday headings over seven day numbers, with outline
 * circles on days of the anchor month and a filled circle on today. currentWeek is the anchor
 * date. setCurrentWeekInfoList shifts it and turns it into a Sunday-to-Saturday range held in
 * selectedStartDate, selectedEndDate and the beginDate/endDate strings, and onDraw paints seven
 * days starting at selectedStartDate. Sizes and paints live in the inner Surface: onMeasure sets
 * its size and onLayout initialises it, so a layout pass must run before the first draw. On
 * ACTION_UP a tap updates the selection and calls the OnItemClickListener, with a two-tap range
 * mode when isSelectMore is set.
 */
package com.ralnotec.xmteacher.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralnotec.xmteacher.common.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class CalendarWeekView extends View implements View.OnTouchListener {
    private static final String TAG = "anCalendar";
    // 日历布局
    private Surface surface;
    // 点击监听
    private OnItemClickListener onItemClickListener;
    // 用于当前星期滚动
    private Calendar currentWeek = Calendar.getInstance();

    // 当前选中的日期 - Start
    private Date selectedStartDate;

    // 当前选中的日期 - End
    private Date selectedEndDate;
    // 按下的日期
    private Date downDate;

    private Date today;// 当前日期
    /**
     * Scratch calendar shared by setCurrentWeekInfoList and onDrawWeekNumber; each sets it with
     * setTime before use, so its position between calls means nothing.
     */
    private Calendar showCalendar = Calendar.getInstance();
    /**
     * In range mode, false means the next tap extends the selection into a range; true means the
     * next tap starts over on a single day.
     */
    private boolean completed = false;// 是否按下两个日期
    private boolean isSelectMore = false;
    /**
     * Start and end of the visible week as strings from DateUtils.getYearAndMonthAndDay, rewritten
     * by every setCurrentWeekInfoList call.
     */
    public String beginDate = "";
    public String endDate = "";


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CalendarWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarWeekView(Context context) {
        super(context);
        init();
    }

    private void init() {
        today = new Date();
        // currentWeek must hold today before setCurrentWeekInfoList(0) reads it; that call then
        // replaces this single-day selection with the whole current week.
        selectedStartDate = selectedEndDate = today;
        currentWeek.setTime(today);
        surface = new Surface();
        // Density is stored now because Surface.init, run later from onLayout, derives the border
        // width from it.
        surface.density = this.getResources().getDisplayMetrics().density;
        this.setBackgroundColor(surface.bgColor);
        setOnTouchListener(this);
        // 获取日期list
        setCurrentWeekInfoList(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: the size is always the full screen width by two fifths
        // of the screen height, e.g. a 1080x1920 screen gives 1080x768, and both values are
        // written into surface for Surface.init.
        int width = MeasureSpec.makeMeasureSpec(surface.width = getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(surface.height = getResources().getDisplayMetrics().heightPixels * 2 / 5, MeasureSpec.EXACTLY);
        this.setMeasuredDimension(width, height);
        super.onMeasure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Paints, path and cell sizes are created only in Surface.init, so drawing needs one
        // changed layout first; init reruns only when the bounds change.
        if (changed) {
            surface.init();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 星期标题的绘制
     *
     * @param canvas
     */
    protected void onDrawWeekTitle(Canvas canvas) {
        float x, y;
        y = surface.monthHeight;
        Paint paint = surface.weekPaint;
        // Headings occupy the top row from y = monthHeight, one cellWidth each; columns 0 and 6,
        // the 日 and 六 entries of weekText, use twoPaint and the rest weekPaint.
        for (int n = 0; n < surface.weekText.length; n++) {
            x = surface.paddingLeft + n * surface.cellWidth;
            if (n == 0 || n == 6) {
                paint = surface.twoPaint;
            } else {
                paint = surface.weekPaint;
            }
            CalendarView.drawTextInRect(canvas, surface.weekText[n], x, y, x + surface.cellWidth, y + surface.cellHeight, paint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制边框粗线
        super.onDraw(canvas);
        // The grid goes down first so headings and numbers are painted over it.
        canvas.drawPath(surface.boxPath, surface.borderPaint);
        // 绘制星期标题
        onDrawWeekTitle(canvas);
        //绘制时间
        onDrawWeekNumber(canvas);
    }

    /**
     * The month used to grey out days is currentWeek's, the month getYearAndmonth names. Days
     * outside that month get otherColor and no circle.
     */
    private void onDrawWeekNumber(Canvas canvas) {
        int nMonth = currentWeek.get(Calendar.MONTH);
        int todaynDay = 0;
        showCalendar.setTime(today);
        // Year*1000 + day of year gives one integer per calendar day because day of year never
        // exceeds 366; day 45 of year Y becomes Y*1000+45, so the time of day does not affect the
        // comparison.
        todaynDay = showCalendar.get(Calendar.YEAR) * 1000 + showCalendar.get(Calendar.DAY_OF_YEAR);

        // Cell 0 shows whatever date selectedStartDate holds, and the loop walks forward from it.
        showCalendar.setTime(selectedStartDate);
        int nDayMonth = 0;
        int nDayStyle = 0;
        // 绘制日期数字
        for (int i = 0; i < 7; ++i) {
            nDayStyle = 0;
            int color = surface.selectMonthTextColor;
            // The year and day of year are compared. A match draws the filled today circle in
            // borderColor instead of the outline circle.
            if (todaynDay == showCalendar.get(Calendar.YEAR) * 1000 + showCalendar.get(Calendar.DAY_OF_YEAR)) {
                nDayStyle = 1;
                color = surface.borderColor;
            }
            boolean bDraw = true;
            nDayMonth = showCalendar.get(Calendar.MONTH);
            if (nMonth != nDayMonth) {
                color = surface.otherColor;
                bDraw = false;
            }
            surface.datePaint.setColor(color);
            drawCellText(canvas, i, showCalendar, surface.datePaint, nDayStyle, bDraw);
            // Advancing the shared calendar makes cell i show selectedStartDate plus i days.
            showCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void drawCellText(Canvas canvas, int index, Calendar showc, Paint paint, int todayStyle, boolean bDraw) {
        // x is a 1-based column and y a 1-based row; for indexes 0..6 y is always 1, so top equals
        // monthHeight + weekHeight.
        int x = getXByIndex(index);
        int y = getYByIndex(index);
        float top = surface.monthHeight + surface.weekHeight + (y - 1) * surface.cellHeight;
        float left = surface.paddingLeft + surface.cellWidth * (x - 1);
        // 选中的背景
        if (todayStyle == 1) {
            float newsurface_cy = top + surface.cellHeight / 2;
            // The centre is nudged right by cellWidth/30 and the radius is cellWidth/3.5; with
            // cellWidth 140 that is about 4.7 px and 40 px.
            float newsurface_cx = left + surface.cellWidth / 2 + surface.cellWidth / 30;
            canvas.drawCircle(newsurface_cx, newsurface_cy, surface.cellWidth / 3.5f, surface.todayPaint);
        } else if (bDraw)
        //画圆
        {
            float newsurface_cy = top + surface.cellHeight / 2;
            float newsurface_cx = left + surface.cellWidth / 2 + surface.cellWidth / 30;
            canvas.drawCircle(newsurface_cx, newsurface_cy, surface.cellWidth / 3.5f, surface.circlePaint);
        }
        // The caller sets the text colour on datePaint before this call.
        CalendarView.drawTextInRect(canvas, "" + showc.get(Calendar.DAY_OF_MONTH), left, top, left + surface.cellWidth, top + surface.cellHeight, paint);
    }

    public Date getSelectedStartDate() {
        return selectedStartDate;
    }

    public Date getSelectedEndDate() {
        return selectedEndDate;
    }

    private int getXByIndex(int index) {
        // 0-based index to 1-based column: 0 → 1, 6 → 7, 8 → 2.
        return (index % 7) + 1;
    }

    private int getYByIndex(int index) {
        // 1-based row: indexes 0..6 → 1, 7..13 → 2.
        int row = index / (7);
        return row + 1;
    }

    /**
     * 获取当前年月
     *
     * @return
     */
    public String getYearAndmonth() {
        int year = currentWeek.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence +1; the month is not zero-padded, so the third month
        // gives year + "-3".
        int month = currentWeek.get(Calendar.MONTH) + 1;
        return (year + "-" + month);
    }

    /**
     * 上一周
     */
    public String clickLeftWeek() {
        // The returned year-month is currentWeek's, which can differ from the month of the week's
        // Sunday.
        setCurrentWeekInfoList(-7);
        invalidate();
        return getYearAndmonth();
    }

    /**
     * 下一周
     */
    public String clickRightWeek() {
        setCurrentWeekInfoList(7);
        invalidate();
        return getYearAndmonth();
    }

    public void setCalendarData(Date date) {
        // Moves currentWeek and recomputes the visible week, selected dates and beginDate/endDate.
        currentWeek.setTime(date);
        setCurrentWeekInfoList(0);
        invalidate();
    }

    public void getCalendatData() {
        currentWeek.getTime();
    }

    public boolean isSelectMore() {
        return isSelectMore;
    }

    public void setSelectMore(boolean isSelectMore) {
        this.isSelectMore = isSelectMore;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP changes state; returning true for every action keeps the gesture coming
        // to this listener after ACTION_DOWN, so the UP arrives.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (downDate != null) {
                    if (isSelectMore) {
                        if (!completed) {
                            // First tap in range mode: a date before the current start becomes the
                            // start and the old start becomes the end; otherwise the tapped date
                            // becomes the end. E.g. start day 10, tap day 7 → range 7..10.
                            if (downDate.before(selectedStartDate)) {
                                selectedEndDate = selectedStartDate;
                                selectedStartDate = downDate;
                            } else {
                                selectedEndDate = downDate;
                            }
                            completed = true;
                            onItemClickListener.OnItemClick(this, selectedStartDate, selectedEndDate,downDate);
                        } else {
                            // The tap after a completed range collapses the selection to the
                            // tapped day and re-arms range mode without calling the listener.
                            selectedStartDate = selectedEndDate = downDate;
                            completed = false;
                        }
                    } else {
                        selectedStartDate = selectedEndDate = downDate;
                        onItemClickListener.OnItemClick(this, selectedStartDate,
                                selectedEndDate,downDate);
                    }
                    invalidate();
                }
                break;

            default:
                break;
        }
        return true;

    }

    public interface OnItemClickListener {
        public abstract void OnItemClick(CalendarWeekView view, Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    protected int getMondayPlus() {
        // Offset in days from today to this week's Monday, with Sunday counted as the last day:
        // Sunday (1) becomes 8 and gives -6, Wednesday (4) gives -2, Monday gives 0.
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek += 7;
        }
        return 2 - dayOfWeek;
    }

    public void setCurrentWeekInfoList(int typeDay) {
        // typeDay is a day delta: 0 keeps the anchor and ±7 moves one week; Calendar.add rolls the
        // month and year over as needed.
        currentWeek.add(Calendar.DAY_OF_MONTH, typeDay);
        showCalendar.setTime(currentWeek.getTime());
        // 调整到本周的第一天（星期日）
        showCalendar.add(Calendar.DAY_OF_MONTH, -showCalendar.get(Calendar.DAY_OF_WEEK) + 1);
        // This replaces any tapped selection with the full week.
        selectedStartDate = showCalendar.getTime();
        showCalendar.add(Calendar.DAY_OF_MONTH, 6);
        selectedEndDate = showCalendar.getTime();
        beginDate = DateUtils.getYearAndMonthAndDay(selectedStartDate);
        endDate = DateUtils.getYearAndMonthAndDay(selectedEndDate);
    }

    /**
     * Sizes, colours and paints for the view; width, height and density must be assigned before
     * init, which derives every other measurement from them.
     */
    private class Surface {
        // 屏幕密度
        public float density;
        // 画布宽
        public int width;
        // 画布高
        public int height;
        // 边框颜色
        private int borderColor = Color.parseColor("#FFFFFF");
        // 背景颜色
        public int bgColor = Color.parseColor("#FFFFFF");
        // 标题颜色
        private int textColor = Color.BLACK;
        // 选择日期的颜色
        private int selectMonthTextColor = Color.parseColor("#BFBFBF");
        private int twotextColor = Color.parseColor("#5BC2D1");
        // 非当前月日期文字颜色
        private int otherColor = Color.parseColor("#EEEEEE");
        // 切换按钮颜色
        private int btnColor = Color.parseColor("#666666");
        // 单元格按下背景色
        public int cellSelectedColor = Color.parseColor("#99CCFF");
        // 边框粗细
        public float borderWidth;
        // 月标题高度
        public float monthHeight;
        // 星期标题高度
        public float weekHeight;
        // 单元格高
        public float cellHeight;
        // 单元格宽
        public float cellWidth;
        // 左边距
        public int paddingLeft = 40;
        // 边框粗体画笔
        public Paint borderPaint;

        // 月标题画笔
        public Paint monthPaint;

        // 星期标题画笔
        public Paint weekPaint;

        // 周末标题画笔
        public Paint twoPaint;

        // 日期画笔
        public Paint datePaint;

        public Path boxPath;
        //选择月份圆圈
        public Paint circlePaint = new Paint();
        //今天圆圈
        public Paint todayPaint = new Paint();

        // 按钮画笔
        public Paint monthChangeBtnPaint;
        // 背景画笔
        public Paint cellBgPaint;

        // 星期标题
        public String[] weekText = new String[]{"日", "一", "二", "三", "四", "五","六"};

        public void init() {
            // A monthHeight of 0 leaves no month-title band, so the headings start at the top
            // edge.
            monthHeight = 0;
            // Worked example, width 1080 and height 768: cHeight ≈ 109.7, paddingLeft = 1080/14 =
            // 77, weekHeight = cHeight × 1.3 × 0.7 ≈ 99.8, cellHeight = (768 − 99.8)/6 ≈ 111.4,
            // cellWidth = (1080 − 77)/7.2 ≈ 139.3.
            float cHeight = height / 7.0f;
            paddingLeft = width / (7 * 2);
            weekHeight = (float) ((cHeight + cHeight * 0.3f) * 0.7);
            cellHeight = (height - monthHeight - weekHeight) / 6;
            // Dividing by 7.2 makes the seven columns end before the right edge: 77 + 7 × 139.3 ≈
            // 1052 of 1080 px.
            cellWidth = (width - paddingLeft) / 7.2f;
            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderWidth = (float) (0.5 * density);
            // Half a density unit, but never under 1 px: density 1.5 gives 0.75, raised to 1;
            // density 3 gives 1.5.
            borderWidth = borderWidth < 1 ? 1 : borderWidth;
            borderPaint.setStrokeWidth(borderWidth);
            monthPaint = new Paint();
            monthPaint.setColor(textColor);
            monthPaint.setAntiAlias(true);
            // Text scales with the cells: date numbers at half the cell height, weekday headings
            // at 0.4 of weekHeight.
            float textSize = cellHeight * 0.3f;
            Log.d(TAG, "text size:" + textSize);
            monthPaint.setTextSize(textSize);

            weekPaint = new Paint();
            weekPaint.setColor(textColor);
            weekPaint.setAntiAlias(true);

            twoPaint = new Paint();
            twoPaint.setColor(twotextColor);
            twoPaint.setAntiAlias(true);
            float weekTextSize = weekHeight * 0.4f;
            weekPaint.setTextSize(weekTextSize);
            weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
            twoPaint.setTextSize(weekTextSize);
            twoPaint.setTypeface(Typeface.DEFAULT_BOLD);

            datePaint = new Paint();
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            float cellTextSize = cellHeight * 0.5f;
            datePaint.setTextSize(cellTextSize);

            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(selectMonthTextColor);

            todayPaint.setAntiAlias(true);
            todayPaint.setColor(Color.BLACK);

            boxPath = new Path();
            // The path starts at (0,0), so this first segment is the top edge; the next one is the
            // line under the headings.
            boxPath.rLineTo(width, 0);
            boxPath.moveTo(0, monthHeight + weekHeight);
            boxPath.rLineTo(width, 0);

            // For i = 1..5 this adds a horizontal line at each row boundary and a vertical line at
            // paddingLeft + i × cellWidth; the sixth vertical line follows the loop, giving six
            // separators between seven columns.
            for (int i = 1; i < 6; ++i) {
                boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
                boxPath.rLineTo(width, 0);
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
        }
    }
}

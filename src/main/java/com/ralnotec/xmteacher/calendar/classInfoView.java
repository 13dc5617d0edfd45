/*
 * Draws a week as seven shaded columns. For each day in weekTime it finds a matching teaching-date
 * entry in the school timetable JSON, then paints a status icon and, when leave words exist, a
 * round avatar taken from photos. setSchoolTimetableAndDates supplies the data, and specific
 * narrows the matches by specificTime. Each onDraw rebuilds oneRects and the per-column downDate
 * and downOrderTeachDateJson maps. onTouchEvent reads them to pass the touched day's date string
 * and entry to ClassInfoViewInterface, so touches reflect the latest draw, and
 * CustomBitmapLoadCallBack adds loaded avatars to photos and redraws.
 */
package com.ralnotec.xmteacher.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralnotec.xmteacher.Interfaces.ClassInfoViewInterface;
import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.common.DateUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class classInfoView extends View {
    private Paint mPaint = new Paint();

    int nColumnGap = 10;
    /**
     * Hit areas for the columns, rebuilt on every draw; only indexes 0..6 are ever filled.
     */
    private Rect[] oneRects = new Rect[8];//每天 click 的区域

    private Matrix mMatrix = new Matrix();
    // down的时候 available的日期
    private SparseArray<String> downDate = new SparseArray<>();
    /**
     * Keyed by column 0..6: downDate holds the date string of tappable columns, and
     * downOrderTeachDateJson holds the matched entry of every column that had one.
     */
    private SparseArray<JSONObject> downSchoolTimeJson = new SparseArray<>();
    private SparseArray<JSONObject> downOrderTeachDateJson = new SparseArray<>();

    private ClassInfoViewInterface classInfoViewInterface;

    // 日历类
    private Calendar showCalendar = Calendar.getInstance();

    /**
     * Array of school-time objects, each with a status and an optional orderTeachDates array whose
     * entries carry teachDate, specificTime and status.
     */
    private JSONArray schoolTimetable;

    /**
     * findOrderTeachDate matches an entry only when its specificTime equals this value.
     */
    public String specific = "";

    private Paint mBitmapHeaderPaint = new Paint();
    private List<Date> weekTime;
    /**
     * Avatar bitmaps keyed by the URI string that onDraw builds from sendUserAvatar.
     */
    private Map<String, Bitmap> photos = new HashMap<String, Bitmap>();

    public classInfoView(Context context) {
        super(context);
        init(context);
    }

    public classInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public classInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        requestLayout();
        forceLayout();
    }

    private void init(Context context) {
        mBitmapHeaderPaint.setAntiAlias(true);
        setWillNotDraw(false);
    }

    /**
     * References are kept as given; when weekTime is non-empty it needs at least seven dates
     * because onDraw reads indexes 0..6. No redraw is requested here.
     */
    public void setSchoolTimetableAndDates(JSONArray schoolTimetable, List<Date> weekTime, Map<String, Bitmap> photos) {
        this.schoolTimetable = schoolTimetable;
        this.weekTime = weekTime;
        this.photos = photos;
    }

    private void onDrawPhoto(Canvas canvas, Bitmap bmp, int x, int y, int w, int h) {
        BitmapShader mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scales the bitmap to w×h, shifts it so its centre lands on (x, y) and fills a circle of
        // radius w/2 with it, cropping it to a disc; a 200×200 bitmap with w = h = 50 is scaled by
        // 0.25 and moved to (x−25, y−25).
        float scaleX = w * 1.0f / bmp.getWidth();
        float scaleY = h * 1.0f / bmp.getHeight();
        mMatrix.setScale(scaleX, scaleY);
        mMatrix.postTranslate(x - w / 2, y - h / 2);
        mBitmapShader.setLocalMatrix(mMatrix);
        mBitmapHeaderPaint.setShader(mBitmapShader);
        canvas.drawCircle(x, y, w / 2, mBitmapHeaderPaint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared first so taps never hit a column from an earlier draw or data set.
        downDate.clear();
        downSchoolTimeJson.clear();
        downOrderTeachDateJson.clear();
        // With width 700, columnWidth is 100 and column 3 spans x 310..390. The rect is
        // columnWidth - 20 wide, starting at nColumnGap.
        int columnWidth = getWidth() / 7;
        int h = getHeight();
        SchoolTime schoolTime = new SchoolTime();
        for (int i = 0; i < 7; i++) {
            int nLeft = columnWidth * i + nColumnGap;// 列的左边距
            mPaint.setColor(0xffEDEDED);
            canvas.drawRect(nLeft, 10, nLeft + columnWidth - 20, h, mPaint);
            // The hit area is the same rectangle that was just shaded.
            oneRects[i] = new Rect(nLeft, 10, nLeft + columnWidth - 20, h);
            if (weekTime != null && weekTime.size() > 0) {
                showCalendar.setTime(weekTime.get(i));//设置显示的日历
                String time = DateUtils.toStringYearMonthDay(showCalendar);
                // Reset so a previous day's parent is not read when this day finds no match.
                schoolTime.schoolTime = null;
                JSONObject jsonObj = findOrderTeachDate(time, schoolTime);
                if (jsonObj != null) {
                    try {
                        // x is the centre of the shaded rectangle, nLeft + (columnWidth − 20)/2,
                        // and y sits at 40% of the height.
                        int x = columnWidth / 2 + nLeft - 10;
                        int y = (int) (h / 2.5f);
                        String status = jsonObj.getString("status");
                        String tleaveword = jsonObj.getString("tleaveword");
                        String sleaveword = jsonObj.getString("sleaveword");
                        // An entry status of 0 defers to the parent school time's status, which is
                        // set because the lookup returned non-null.
                        if ("0".equals(status)) {
                            status = schoolTime.schoolTime.getString("status");
                        }
                        // A status of 2 on a day for which DateUtils.isGreaterNowDate returns
                        // false is treated as 4 and drawn like 3.
                        if (!DateUtils.isGreaterNowDate(weekTime.get(i)) && "2".equals(status)) {
                            status = "4";
                        }
                        // 0 and 5 draw no icon and leave the column untappable unless a leave word
                        // marks it below; 1 and 2 each draw their own drawable; 3 and 4 use the
                        // red flag when isEvaluate is 1 and the blue flag otherwise.
                        if ("0".equals(status)) {
                        } else if ("1".equals(status)) {
                            drawDayBackground(canvas, x, y, R.drawable.week_blue_flag_img);
                            downDate.put(i, time);
                        } else if ("2".equals(status)) {
                            drawDayBackground(canvas, x, y, R.drawable.week_class);
                            downDate.put(i, time);
                        } else if ("3".equals(status) || "4".equals(status)) {
                            String tevaluate = jsonObj.getString("isEvaluate");
                            if ("1".equals(tevaluate)) {
                                drawDayBackground(canvas, x, y, R.drawable.week_red_flag_img);
                            } else {
                                drawDayBackground(canvas, x, y, R.drawable.week_blue_flag_img);
                            }
                            downDate.put(i, time);
                        } else if ("5".equals(status)) {
                        }
                        // A leave word from either side makes the column tappable; if the first
                        // lseaveWord element's avatar is already in photos, it is drawn as a disc
                        // half a column wide, half a column below the icon.
                        if ("1".equals(tleaveword) || "1".equals(sleaveword)) {
                            JSONArray lseaveWord = jsonObj.getJSONArray("lseaveWord");
                            if (0 < lseaveWord.length()) {
                                String uri = "";
                                String suavatar = lseaveWord.getJSONObject(0).getString("sendUserAvatar");
                                uri = "http://www.timetable-host.example/Learn/" + suavatar;
                                Bitmap bmp = photos.get(uri);
                                if (bmp != null) {
                                    onDrawPhoto(canvas, bmp, x, y + columnWidth / 2, columnWidth / 2, columnWidth / 2);
                                }
                            }
                            downDate.put(i, time);
                        }
                        // The entry is stored even for untappable columns; a missing key throws
                        // before this line and skips the rest of the column.
                        downOrderTeachDateJson.put(i, jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void drawDayBackground(Canvas canvas, float x, float y, int width, int height, int resId) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
        CalendarView.drawDayBackground(canvas, x, y, width, height, bmp);
    }

    /**
     * 背景图
     *
     * @param canvas
     * @param x
     * @param y
     * @param img    资源文件
     */
    public void drawDayBackground(Canvas canvas, int x, int y, int img) {
        // Decodes the resource on every call and centres it on (x, y): a 64×64 bitmap at (50, 120)
        // gets its top-left corner at (18, 88).
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
        drawDayBackground(canvas, x, y, bmp);
    }

    public void drawDayBackground(Canvas canvas, int x, int y, Bitmap bmp) {
        canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, null);
    }

    /**
     * 找出 teachDate
     *
     * @param date
     * @return
     */
    public JSONObject findOrderTeachDate(String date, SchoolTime reutrnSchoolTime) {
        // Returns the first entry, in timetable order, whose teachDate equals date and
        // specificTime equals specific, where the parent status or the entry status is 2, 3 or 4,
        // and writes its parent into reutrnSchoolTime. The result is null with no timetable or no
        // match; a missing key throws, is logged, and ends the whole search with null.
        if (schoolTimetable != null) {
            try {
                for (int i = 0; i < schoolTimetable.length(); ++i) {
                    JSONObject schoolTime = schoolTimetable.getJSONObject(i);
                    String status = schoolTime.getString("status");
                    JSONArray orderTeachDates = schoolTime.optJSONArray("orderTeachDates");
                    // School times without dates cannot match and are skipped.
                    if (orderTeachDates == null || orderTeachDates.length() <= 0) {
                        continue;
                    }
                    for (int j = 0; j < orderTeachDates.length(); j++) {
                        JSONObject teachDateJson = orderTeachDates.getJSONObject(j);
                        String teachDate = teachDateJson.getString("teachDate");
                        String specificTime = teachDateJson.getString("specificTime");
                        if (date.equals(teachDate) && specific.equals(specificTime)) {
                            String dateStatus = teachDateJson.getString("status");
                            if ("2".equals(status) || "3".equals(status) || "4".equals(status)
                                    || "2".equals(dateStatus) || "3".equals(dateStatus) || "4".equals(dateStatus)) {
                                reutrnSchoolTime.schoolTime = schoolTime;
                                return teachDateJson;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public void onClick(View v) {
        invalidate();
    }

    public Rect[] getRectList() {
        return oneRects;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        for (int i = 0; i < 7; i++) {
            // Tests against the rectangles from the last draw; the first column containing the
            // point is reported only if that draw marked it tappable and a listener is set,
            // whatever the event's action.
            if (oneRects[i].contains(x, y)) {
                if (downDate.get(i) != null && classInfoViewInterface != null) {
                    classInfoViewInterface.setDownDate(this, downDate.get(i), downOrderTeachDateJson.get(i));
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClassInfoViewInterface(ClassInfoViewInterface classInfoViewInterface) {
        this.classInfoViewInterface = classInfoViewInterface;
    }

    /**
     * Holder through which findOrderTeachDate hands back the matched parent school time alongside
     * the returned entry.
     */
    class SchoolTime {
        JSONObject schoolTime;
    }

    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Stored under the load URI, the key onDraw looks up, so the redraw that follows can
            // show the avatar.
            photos.put(uri, bitmap);
            invalidate();
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }
    }
}

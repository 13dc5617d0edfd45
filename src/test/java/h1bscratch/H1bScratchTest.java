package h1bscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.XListView.XListView;
import com.ralnotec.xmteacher.banner.BannerView;
import com.ralnotec.xmteacher.credit.TeacherCredit;
import com.ralnotec.xmteacher.credit.TeacherCreditList;
import com.ralnotec.xmteacher.orders.ChoosingItem;
import com.ralnotec.xmteacher.orders.OrderAlreadyClose;
import com.ralnotec.xmteacher.question.QuestionDetail;
import com.ralnotec.xmteacher.question.ResponderActivity;
import com.ralnotec.xmteacher.view.RoundImageView;

import imgmanage.BitmapUtil;
import imgmanage.FileUtil;
import imgmanage.ImgMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class H1bScratchTest {
	int refresh, load;

	@Test
	public void xlist() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView l = new XListView(a, null);
		l.setPullLoadEnable(true);
		l.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refresh++; }
			public void onLoadMore() { load++; }
		});
		ArrayList<String> items = new ArrayList<String>();
		items.add("a"); items.add("b");
		l.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		a.setContentView(l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, l.getCount());
		System.out.println("children " + l.getChildCount());
		// footer click
		l.performItemClick(l.getChildAt(3), 3, 3);
		assertEquals(1, load);
		TextView hint = (TextView) l.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		l.stopLoadMore();
		assertEquals("查看更多", hint.getText().toString());
		// pull down
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 20; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 20, 0));
		TextView hh = (TextView) l.findViewById(R.id.xlistview_header_hint_textview);
		System.out.println("header hint " + hh.getText() + " h=" + l.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 410, 0));
		assertEquals(1, refresh);
		assertEquals("正在加载...", hh.getText().toString());
		l.stopRefresh();
		l.setRefreshTime("刚刚");
		assertEquals(0, l.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		assertEquals("刚刚", ((TextView) l.findViewById(R.id.xlistview_header_time)).getText().toString());
		// pull up
		shadowOf(Looper.getMainLooper()).idle();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		for (int i = 1; i <= 20; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 500 - i * 20, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(2, load);
		l.setPullLoadEnable(false);
		l.performItemClick(l.getChildAt(3), 3, 3);
		assertEquals(2, load);
	}

	@Test
	public void views() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BannerView b = new BannerView(a, null);
		FrameLayout f = new FrameLayout(a);
		f.addView(b, 300, 100);
		RoundImageView r = new RoundImageView(a, null);
		r.setImageResource(R.drawable.logo);
		f.addView(r, 50, 50);
		a.setContentView(f);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("banner children " + b.getChildCount());
		b.destoryBitmaps();
	}

	@Test
	public void credit() {
		ArrayList<TeacherCreditList> l = new ArrayList<TeacherCreditList>();
		TeacherCreditList c = new TeacherCreditList();
		c.aver = 4.5f; c.grade = "4.5"; c.personNum = "12"; c.averCommunication = 4f; c.averAttitude = 3.5f; c.averFigure = 5f;
		l.add(c);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TeacherCredit.class);
		i.putExtra("averCredit", l);
		TeacherCredit t = Robolectric.buildActivity(TeacherCredit.class, i).setup().get();
		assertEquals(4.5f, ((RatingBar) t.findViewById(R.id.credit_get_aver)).getRating(), 0.01);
		assertEquals("3.5", ((TextView) t.findViewById(R.id.credit_get_attitudeGrade)).getText().toString());
		t.findViewById(R.id.credit_get_back).performClick();
		assertTrue(t.isFinishing());
		TeacherCredit e = Robolectric.buildActivity(TeacherCredit.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TeacherCredit.class).putExtra("averCredit", new ArrayList<TeacherCreditList>())).setup().get();
	}

	@Test
	public void orderAndQuestion() {
		ArrayList<ChoosingItem> l = new ArrayList<ChoosingItem>();
		ChoosingItem c = new ChoosingItem(); c.orderNum = "N1"; c.classPrice = "200"; l.add(c);
		OrderAlreadyClose o = Robolectric.buildActivity(OrderAlreadyClose.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderAlreadyClose.class).putExtra("close", l)).setup().get();
		assertEquals("N1", ((TextView) o.findViewById(R.id.close_orderId)).getText().toString());
		assertEquals("200", ((TextView) o.findViewById(R.id.close_totalPriceAs)).getText().toString());
		Intent qi = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QuestionDetail.class);
		qi.putExtra("questionid", "7").putExtra("uname", "张三").putExtra("status", "1").putExtra("credit", "悬赏5学分").putExtra("avatar", "a.png").putExtra("questionImgUrl", "");
		ActivityController<QuestionDetail> qc = Robolectric.buildActivity(QuestionDetail.class, qi).setup();
		QuestionDetail q = qc.get();
		assertEquals("张三", ((TextView) q.findViewById(R.id.teacher_queastion_detail_stu_name)).getText().toString());
		assertEquals(View.VISIBLE, q.findViewById(R.id.teacher_queastion_detail_me_answer_status).getVisibility());
		q.findViewById(R.id.teacher_queastion_detail_stu_question_quickly_answer).performClick();
		Intent next = shadowOf(q).getNextStartedActivityForResult().intent;
		assertEquals(ResponderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("questionid"));
		shadowOf(q).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(q.isFinishing());
	}

	@Test
	public void img() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		ImgMainActivity m = Robolectric.buildActivity(ImgMainActivity.class).setup().get();
		java.io.File f = java.io.File.createTempFile("x", ".png");
		java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3});
		assertEquals(3, FileUtil.getByte(f.getPath()).length);
		assertNull(FileUtil.getByte("/nonexistent"));
		System.out.println("bitmap " + BitmapUtil.convertToBitmap(f.getPath(), 60, 80));
	}
}

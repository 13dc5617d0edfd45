/*
 * Robolectric tests cover the teaching-place screens: the list and its delete buttons, and the
 * location chooser with search, map touch and add. They also cover the limit of ten places and the
 * location client stopping with the screen. Each test resets TestServer and logs in as TEACHER.
 * Extra places are posted straight to the server before the list screen is built, so the screen
 * reads them on its first load. rows waits for the screen's dialog to close before the list's
 * children are read.
 */
package com.ralnotec.xmteacher.places;

import static com.ralnotec.xmteacher.TestServer.text;
import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.setting.LocationChoiceActivity;
import com.ralnotec.xmteacher.setting.SiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	/** The seeded teacher (stubs/seed.json), who has one place. */
	static final String TEACHER = "1";
	/**
	 * The seeded place's address, expected as the first row.
	 */
	static final String SEEDED = "北京市海淀区中关村大街27号";

	@Before
	public void login() throws Exception {
		TestServer.reset();
		TestServer.loginAs(TEACHER);
	}

	/**
	 * Adds a place on the server with fixed coordinates. It must run before the list screen is
	 * built, since the list reads its places on its first load.
	 */
	static void addOnServer(String name) {
		HttpConnection.executeHttpPost("teachArea/addTeachArea", "areaname=" + name + "&userid=" + TEACHER
				+ "&longitude=118.1&latitude=24.4", null);
	}

	/** The list once the screen's request has been answered and the rows laid out. */
	static ListView rows(Activity a) throws Exception {
		// The screen shows a dialog while its request runs, so the dialog closing marks the
		// answer. Idling afterwards lays out the rows so getChildAt can return them.
		assertTrue("timed out", until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.AreaListView);
	}

	static void search(LocationChoiceActivity a, String address) {
		EditText s = (EditText) a.findViewById(R.id.serch_editText);
		s.setText(address);
		// The search is started by the keyboard's search action, not by a button.
		s.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsPlacesAndDeletesOne() throws Exception {
		addOnServer("厦门大学");
		SiteListActivity a = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		ListView list = rows(a);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("区域1:", text(first, R.id.site_address_num));
		assertEquals(SEEDED, text(first, R.id.site_address_text_view));
		assertEquals("区域2:", text(second, R.id.site_address_num));
		assertEquals("厦门大学", text(second, R.id.site_address_text_view));

		// Tapping a row shows its delete button and hides the one shown before, so only one row
		// offers delete at a time.
		first.performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.buttonDeleteArea).getVisibility());
		second.performClick();
		assertEquals(View.GONE, first.findViewById(R.id.buttonDeleteArea).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.buttonDeleteArea).getVisibility());
		second.findViewById(R.id.buttonDeleteArea).performClick();
		// The delete reloads the list behind a dialog, so rows waits again before counting.
		list = rows(a);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getChildCount());
		assertEquals(SEEDED, text(list.getChildAt(0), R.id.site_address_text_view));
	}

	@Test
	public void addsAPlaceFoundByName() throws Exception {
		SiteListActivity a = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		rows(a);
		// On this screen seecard opens the chooser, and for a result.
		a.findViewById(R.id.seecard).performClick();
		IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LocationChoiceActivity.class.getName(), it.intent.getComponent().getClassName());
		LocationChoiceActivity c = Robolectric.buildActivity(LocationChoiceActivity.class, it.intent).setup().get();
		search(c, "鼓浪屿");
		assertEquals("厦门市鼓浪屿", text(c, R.id.pickAreaEditText));
		// After a found search the toast shows the coordinates and the map is centred there.
		assertEquals("纬度：24.447500 经度：118.064000", ShadowToast.getTextOfLatestToast());
		MapView map = (MapView) c.findViewById(R.id.bmapView);
		// The map centre is read by projecting the middle pixel of the view back to coordinates.
		LatLng centre = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
		assertEquals(24.4475, centre.latitude, 1e-3);
		assertEquals(118.064, centre.longitude, 1e-3);

		c.findViewById(R.id.addAreaButton).performClick();
		assertTrue("timed out", until(c::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The chooser's result intent is passed back, and the list reloads with the new place as
		// the second row.
		shadowOf(a).receiveResult(it.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		ListView list = rows(a);
		assertEquals(2, list.getChildCount());
		assertEquals("区域2:", text(list.getChildAt(1), R.id.site_address_num));
		assertEquals("厦门市鼓浪屿", text(list.getChildAt(1), R.id.site_address_text_view));
	}

	@Test
	public void choiceNeedsAnAddressAndAKnownPlace() throws Exception {
		LocationChoiceActivity c = Robolectric.buildActivity(LocationChoiceActivity.class).setup().get();
		c.findViewById(R.id.addAreaButton).performClick();
		// Adding with no address chosen is refused with a toast.
		assertEquals("请选择授课区域！", ShadowToast.getTextOfLatestToast());
		search(c, "火星基地");
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
		// A search that finds nothing leaves the address field empty and keeps the screen open.
		assertEquals("", text(c, R.id.pickAreaEditText));
		assertFalse(c.isFinishing());
		// a touch on the map names its centre (the stand-in map starts in Beijing)
		View map = c.findViewById(R.id.bmapView);
		// A down and an up at the same point count as a touch, which fills in the address of the
		// map's current centre.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市天安门广场", text(c, R.id.pickAreaEditText));
	}

	@Test
	public void tenPlacesAreTheMost() throws Exception {
		// With the seeded place, places 2 to 10 bring the total to ten.
		for (int i = 2; i <= 10; i++) {
			addOnServer("地点" + i);
		}
		SiteListActivity a = Robolectric.buildActivity(SiteListActivity.class).setup().get();
		assertEquals(10, rows(a).getAdapter().getCount());
		a.findViewById(R.id.seecard).performClick();
		assertEquals("最多添加10个授课地点！", ShadowToast.getTextOfLatestToast());
		// At the limit, the toast is shown and no chooser is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void locatingStopsWithTheScreen() {
		ActivityController<LocationChoiceActivity> c = Robolectric.buildActivity(LocationChoiceActivity.class).setup();
		// The location client runs from setup and has stopped once the screen is destroyed.
		assertTrue(c.get().mLocationClient.isStarted());
		c.pause().stop().destroy();
		assertFalse(c.get().mLocationClient.isStarted());
	}
}

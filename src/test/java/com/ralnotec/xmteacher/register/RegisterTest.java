/*
 * Covers teacher registration: the agreement dialog on Login, the Perfect_data form, and what the
 * server stores afterwards. The static helpers are shared with ForgetPasswordTest: type and click
 * drive views, click also runs pending main-looper work, pick answers drop-down pop-ups, image
 * answers the image picker with a temporary PNG file, and code fetches the verification code
 * TestServer received. Results are checked by posting straight to the server and by reading
 * uploaded images back and comparing their bytes with PNG.
 */
package com.ralnotec.xmteacher.register;

import static com.ralnotec.xmteacher.TestServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.TestServer;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.land.AgreementActivity;
import com.ralnotec.xmteacher.land.Login;
import com.ralnotec.xmteacher.land.Perfect_data;

import imgmanage.ImgMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	static final String PHONE = "13900001111";
	/** A 1x1 PNG. */
	static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

	@Before
	public void reset() throws Exception {
		TestServer.reset();
	}

	/**
	 * Posts form parameters to a server path and parses the reply as a JSON object.
	 */
	static JSONObject post(String path, String params) throws Exception {
		return new JSONObject(HttpConnection.executeHttpPost(path, params, null));
	}

	/**
	 * Reads a server-relative file path back as bytes; it is used to compare uploaded images with
	 * PNG.
	 */
	static byte[] get(String file) throws Exception {
		try (InputStream in = new URL("http://www.teachapp.example/Learn/" + file).openStream()) {
			return in.readAllBytes();
		}
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, so effects such as toasts and
		// pop-ups exist by the time the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Clicks a drop-down button and then the given entry of its pop-up. */
	static void pick(Activity a, int button, int entry) {
		click(a, button);
		// Only the latest pop-up is searched, so the button must open a pop-up that holds the
		// entry.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Clicks a button that opens the image picker and answers it with a real image file. */
	static void image(Activity a, int button) throws Exception {
		// The button must start ImgMainActivity for a result. The test writes PNG to a temporary
		// file and answers with that file's path under "imgPath".
		click(a, button);
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImgMainActivity.class.getName(), it.getComponent().getClassName());
		File f = File.createTempFile("img", ".png");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("imgPath", f.getPath()));
	}

	static Perfect_data openForm() {
		// The agreement checkbox must be ticked before the dialog's continue button will start the
		// form.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.register);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((CheckBox) dlg.findViewById(R.id.dui)).setChecked(true);
		dlg.findViewById(R.id.registerinew).performClick();
		Intent it = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(Perfect_data.class, it).setup().get();
	}

	/** Types the phone, asks for the code and types the one the gateway got. */
	static void code(Perfect_data f, String phone) throws Exception {
		type(f, R.id.names, phone);
		click(f, R.id.Send_verification_code);
		// The button is disabled right after sending, and the test then waits for TestServer to
		// record a code for this phone.
		assertFalse(f.findViewById(R.id.Send_verification_code).isEnabled());
		assertTrue(until(() -> TestServer.code(phone) != null));
		type(f, R.id.getcode, TestServer.code(phone));
	}

	/** Asks for a code for ten phones, letting the countdown end between; whether a code was not ascending. */
	static void fill(Perfect_data f) {
		// Fills every profile field with valid values, including a dash-separated birthday, and
		// picks female and public school from the pop-ups.
		type(f, R.id.name, "王芳");
		type(f, R.id.brithday, "1990-05-06");
		type(f, R.id.shling, "本科");
		type(f, R.id.academy, "北京师范大学");
		type(f, R.id.specialty, "数学");
		type(f, R.id.schoolage, "6");
		pick(f, R.id.bom, R.id.woman);
		pick(f, R.id.pulldown, R.id.Public_school);
	}

	@Test
	public void registersANewTeacher() throws Exception {
		Perfect_data f = openForm();
		type(f, R.id.names, PHONE);
		assertTrue(TestServer.someUnsorted(f.findViewById(R.id.Send_verification_code), PHONE));
		code(f, PHONE);
		fill(f);
		// A specialty holding "+" and "&" checks that the form encodes these characters, since the
		// stored value must match exactly.
		type(f, R.id.specialty, "数学+物理&化学");
		pick(f, R.id.bomm, R.id.star_teacher);
		assertEquals("明星教师", ((TextView) f.findViewById(R.id.grade)).getText().toString());
		assertEquals("女", ((TextView) f.findViewById(R.id.sex)).getText().toString());
		image(f, R.id.setimg);
		image(f, R.id.add);
		image(f, R.id.add);
		// A third image picked with a path that does not exist is dropped, so only two images
		// reach the server.
		click(f, R.id.add);
		Intent it = shadowOf(f).getNextStartedActivityForResult().intent;
		shadowOf(f).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("imgPath", "/no/such.png"));
		assertTrue(((ImageView) f.findViewById(R.id.headimg)).getDrawable() instanceof BitmapDrawable);
		// Choosing an avatar fills headimg with a bitmap and hides the setimg button.
		assertEquals(View.INVISIBLE, shown(f, R.id.setimg));
		assertTrue(((ImageView) f.findViewById(R.id.img2)).getDrawable() instanceof BitmapDrawable);
		click(f, R.id.commit);
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
		// A toast together with the showing success dialog marks an accepted registration.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the form sends no password: the new teacher is known (flag 3) and gets one by a reset
		assertEquals("3", post("user/login", "username=" + PHONE + "&password=&userType=1").getString("flag"));
		post("user/updatePwdByUsername", "username=" + PHONE + "&newPwd=pass1234");
		String id = post("user/login", "username=" + PHONE + "&password=pass1234&userType=1").getString("userid");
		JSONObject u = post("user/findUserById/", "uid=" + id);
		// The picked grade appears in the profile as teacherType 2, and the school pick appears as
		// the identity.
		assertEquals("王芳 公立学校教师 2", u.getString("uname") + " " + u.getString("identity") + " " + u.getString("teacherType"));
		assertEquals("数学+物理&化学", u.getString("specialty"));
		JSONArray imgs = u.getJSONArray("userimgs");
		assertEquals(2, imgs.length());
		assertArrayEquals(PNG, get(u.getString("avatar")));
		// Entry 1 of userimgs is the second uploaded image.
		assertArrayEquals(PNG, get(imgs.getJSONObject(1).getString("imgurl")));
	}

	@Test
	public void registerDialogNeedsTheAgreement() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.register);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Without the checkbox ticked, continue only shows a toast and starts nothing.
		dlg.findViewById(R.id.registerinew).performClick();
		assertEquals(login.getString(R.string.no_select_agreemnet), ShadowToast.getTextOfLatestToast());
		dlg.findViewById(R.id.open_agreement).performClick();
		Intent it = shadowOf(login).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), it.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(AgreementActivity.class, it).setup().get();
		assertEquals(a.getString(R.string.agreement_title),
				((TextView) a.findViewById(R.id.base_activity_title)).getText().toString());
		// Nothing else was started, so the refused continue did not open the form.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void formChecks() throws Exception {
		Perfect_data f = openForm();
		type(f, R.id.names, "1390000");
		// A seven-digit phone is refused before any request, and the button stays enabled because
		// no countdown started.
		click(f, R.id.Send_verification_code);
		assertEquals(f.getString(R.string.inputnull), ShadowToast.getTextOfLatestToast());
		assertTrue(f.findViewById(R.id.Send_verification_code).isEnabled());
		ShadowToast.reset();
		click(f, R.id.commit);
		assertEquals(f.getString(R.string.inputnull), ShadowToast.getTextOfLatestToast());
		code(f, "13800138000");
		String right = ((TextView) f.findViewById(R.id.getcode)).getText().toString();
		// A wrong code shows the pwdnull hint. The right code hides it and moves validation on to
		// the empty fields, whose hints all show.
		type(f, R.id.getcode, "x" + right);
		click(f, R.id.commit);
		assertEquals(View.VISIBLE, shown(f, R.id.pwdnull));
		type(f, R.id.getcode, right);
		click(f, R.id.commit);
		assertEquals(View.INVISIBLE, shown(f, R.id.pwdnull));
		assertEquals(f.getString(R.string.inputbrth), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.liner_name, R.id.liner_brithday, R.id.liner_sex, R.id.liner_schling,
				R.id.liner_academy, R.id.liner_special, R.id.liner_shool_age, R.id.liner_capacy }) {
			assertEquals(View.VISIBLE, shown(f, id));
		}
		fill(f);
		// A slash-separated birthday is refused with the birthday toast, even though its
		// empty-field hint is hidden.
		type(f, R.id.brithday, "1990/05/06");
		ShadowToast.reset();
		click(f, R.id.commit);
		assertEquals(f.getString(R.string.inputbrth), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, shown(f, R.id.liner_brithday));
		assertEquals(View.INVISIBLE, shown(f, R.id.liner_capacy));
		// Fifteen images are accepted. The next click shows the image hint and opens no picker, so
		// fifteen is the limit.
		for (int i = 0; i < 15; i++) {
			image(f, R.id.add);
		}
		shadowOf(f).clearNextStartedActivities();
		click(f, R.id.add);
		assertEquals(View.VISIBLE, shown(f, R.id.liner_img));
		assertNull(shadowOf(f).getNextStartedActivity());
		// a phone registered already: the server's refusal is shown, no success dialog
		type(f, R.id.brithday, "1990-05-06");
		ShadowToast.reset();
		click(f, R.id.commit);
		assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

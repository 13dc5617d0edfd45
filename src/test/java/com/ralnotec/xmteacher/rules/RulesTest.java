/*
 * Checks the app's parsing and validating classes on plain data, with no server involved: profile
 * parsing in UserInfo, order parsing in OrderList, bank card checks in BankInfo, schedule
 * selection in WeekMonthView and payment record labels. Helpers build the JSON inputs so that one
 * key or element can be removed, testing how each class handles incomplete data. Each test pins
 * the behaviour on good input and on one or more kinds of bad input.
 */
package com.ralnotec.xmteacher.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.learn.jsondata.OrderList;
import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.adapter.PaymentsRecord;
import com.ralnotec.xmteacher.bean.UserInfo;
import com.ralnotec.xmteacher.calendar.WeekMonthView;
import com.ralnotec.xmteacher.setting.BankInfo;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the app's parsing and checking classes (org.json is real under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The profile keys are listed in the order the expectations below rely on, since parsing stops
	 * at the first missing key.
	 */
	static final String[] PROFILE = ("userid username password uname birthday degrees specialty seniority units"
			+ " teachingplace experience trait grade usertype sex startjobyear avatar phone paymentpwd gradeid subjectid"
			+ " position flag recommendDescription score recommend recommendImg teacherType browsingCount beijingSeniority"
			+ " teachingIdea teacherHonor qualification constellation udegrees identity balance teachDates classHourTotal"
			+ " firstLogin").split(" ");

	/** Every profile key holding its own name plus "!", without the one named by missing. */
	static JSONObject profile(String missing) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : PROFILE) {
			if (!k.equals(missing)) {
				o.put(k, k + "!");
			}
		}
		return o;
	}

	@Test
	public void userInfoReadsEachKeyAndStopsAtAMissingOne() throws Exception {
		UserInfo u = new UserInfo();
		u.setUserInfo(profile(null));
		assertEquals("userid!", u.userid);
		assertEquals("username!", u.username);
		assertEquals("gradeid!", u.gradaid);
		assertEquals("balance!", u.balance);
		assertEquals("firstLogin!", u.firstLogin);

		// With units missing, the keys before it are read, while units and every later key stay
		// unset. balance keeps its default "0.0", and classHourTotal keeps the value set before
		// parsing.
		UserInfo v = new UserInfo();
		v.classHourTotal = "7";
		v.setUserInfo(profile("units"));
		assertEquals("seniority!", v.seniority);
		assertNull(v.units);
		assertNull(v.teachingplace);
		assertEquals("0.0", v.balance);
		assertEquals("7", v.classHourTotal);

		// Only "1" maps to the first label; any other code, including null, gives the second.
		for (String[] c : new String[][] { { "1", "金牌教师" }, { "2", "明星教师" }, { "9", "明星教师" }, { null, "明星教师" } }) {
			u.teacherType = c[0];
			assertEquals(c[1], u.getTeacherType());
		}
	}

	/**
	 * Builds a complete order: text fields hold their own names, numeric fields hold 2, and two
	 * teach dates carry the order id.
	 */
	static JSONObject order(int id) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : "orderDate schoolAddress courseName classType suname suphone suavatar tuname tuphone tugrade tuavatar".split(" ")) {
			o.put(k, k);
		}
		for (String k : "total unitPrice totalPrice status sevaluate tevaluate".split(" ")) {
			o.put(k, 2);
		}
		return o.put("orderid", id).put("orderNo", "NO" + id).put("orderTeachDates", new JSONArray()
				.put(new JSONObject("{teachDate:'2024-03-01',specificTime:'上午',orderid:'" + id + "',orderTeachDateid:1}"))
				.put(new JSONObject("{teachDate:'2024-03-02',specificTime:'晚上',orderid:'" + id + "',orderTeachDateid:2}")));
	}

	@Test
	public void orderListKeepsGoodOrdersWithTheirDatesAndSkipsBadOnes() throws Exception {
		OrderList list = new OrderList();
		JSONObject noStatus = order(2);
		noStatus.remove("status");
		JSONObject badDate = order(3);
		badDate.getJSONArray("orderTeachDates").getJSONObject(1).remove("teachDate");
		// An order lacking status, or with a teach date lacking teachDate, is skipped. Only order
		// 1 stays, and the call still returns true.
		assertTrue(list.setJson(new JSONArray().put(order(1)).put(noStatus).put(badDate)));
		assertEquals(1, list.size());
		assertEquals(1, list.get(0).orderid);
		assertEquals("NO1", list.get(0).orderNo);
		assertEquals(2, list.get(0).orderTeachDates.size());
		assertEquals("2024-03-02", list.get(0).orderTeachDates.get(1).teachDate);
		assertEquals("晚上", list.get(0).orderTeachDates.get(1).specificTime);

		// A non-object element makes the whole call fail and leaves the list empty, discarding
		// both the valid order 4 and the earlier contents.
		assertFalse(list.setJson(new JSONArray().put(order(4)).put(5)));
		assertTrue(list.isEmpty());
	}

	@Test
	public void bankCardCheckDigitAndBankNames() {
		// The expected digits follow the Luhn mod-10 rule. For 7992739871, doubling every second
		// digit from the right and summing the digits gives 67, and 10 minus 7 gives 3.
		assertEquals('3', BankInfo.getBankCardCheckCode("7992739871"));
		assertEquals('0', BankInfo.getBankCardCheckCode("0"));
		assertTrue(BankInfo.checkBankCard("79927398713"));
		assertFalse(BankInfo.checkBankCard("79927398710"));
		assertTrue(BankInfo.checkBankCard("6222020200112345679"));
		try {
			// A card number holding a space throws IllegalArgumentException instead of returning
			// false.
			BankInfo.checkBankCard("7992 7398713");
			throw new AssertionError("spaces passed");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("平安银行", BankInfo.getBackName(11));
		assertEquals("招商银行", BankInfo.getBackName(12));
		// Index 12 and index -1 give the same name, yet index 12 has logo id 0, while an unknown
		// bank name falls back to the china_merchants logo.
		assertEquals("招商银行", BankInfo.getBackName(-1));
		assertEquals(R.drawable.ping_an, BankInfo.getBackLogoResId(11));
		assertEquals(0, BankInfo.getBackLogoResId(12));
		assertEquals(R.drawable.ping_an, BankInfo.getBackLogo("平安银行"));
		assertEquals(R.drawable.china_merchants, BankInfo.getBackLogo("某银行"));
	}

	@Test
	public void weekMonthViewSelectionReadsBackAsJson() throws Exception {
		WeekMonthView view = new WeekMonthView(RuntimeEnvironment.getApplication());
		view.setTeachDates("[{teachdates:'2024-03-01',dateSpecifics:[{pecifictime:'上午'},{pecifictime:'晚上'},{pecifictime:'上午'}]},"
				+ "{teachdates:'2024-03-02',dateSpecifics:[{pecifictime:'下午'}]}]");
		// The repeated morning slot on the first date counts once, giving three selected slots.
		assertEquals(3, view.getSelectCount());
		Map<String, Set<String>> back = new TreeMap<String, Set<String>>();
		JSONArray a = new JSONArray(view.getSelectJson());
		for (int i = 0; i < a.length(); i++) {
			JSONArray slots = a.getJSONObject(i).getJSONArray("pecifictimes");
			Set<String> s = new TreeSet<String>();
			for (int j = 0; j < slots.length(); j++) {
				assertEquals("0", slots.getJSONObject(j).getString("status"));
				s.add(slots.getJSONObject(j).getString("pecifictime"));
			}
			// Slots are gathered into sorted sets so the check ignores the order getSelectJson
			// emits them in, and each slot must come back with status "0".
			back.put(a.getJSONObject(i).getString("teachdates"), s);
		}
		assertEquals("{2024-03-01=[上午, 晚上], 2024-03-02=[下午]}", back.toString());

		// A non-object element is skipped while the good date is kept, unlike OrderList. Passing
		// null clears the selection to an empty JSON array.
		view.setTeachDates("[{teachdates:'2024-03-03',dateSpecifics:[{pecifictime:'上午'}]},5]");
		assertEquals(1, view.getSelectCount());
		view.setTeachDates(null);
		assertEquals(0, view.getSelectCount());
		assertEquals("[]", view.getSelectJson());
	}

	@Test
	public void paymentRecordTypeNamesKnownCodesOnly() {
		PaymentsRecord r = new PaymentsRecord();
		// Codes 1 and 2 get their own labels, while 3 and 4 share the credit label.
		r.setRecordType("1");
		assertEquals("提现", r.recordType);
		r.setRecordType("2");
		assertEquals("课时费到帐", r.recordType);
		r.setRecordType("3");
		assertEquals("学分", r.recordType);
		r.setRecordType("4");
		assertEquals("学分", r.recordType);
	}
}

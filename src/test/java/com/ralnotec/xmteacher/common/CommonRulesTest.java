/*
 * Plain JUnit checks of DateUtils, PhoneInfo, IDCardUtil and HttpConnection.escape with fixed
 * inputs. The isGreaterNowDate cases use dates built relative to the run day through today(), so
 * they hold on any day.
 */
package com.ralnotec.xmteacher.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Rules of the common helpers that need no Android. */
public class CommonRulesTest {

	/**
	 * Calendar.add rolls over month and year ends, so an offset of 1 on the last day of a month
	 * gives the 1st of the next.
	 */
	private static String today(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return DateUtils.toStringYearMonthDay(c);
	}

	@Test
	public void dayArithmeticCrossesMonthAndYearEnds() {
		// 2024 is a leap year, so its February ends on the 29th; 2023's ends on the 28th.
		assertEquals("2024-02-29", DateUtils.getMonthMaxday(DateUtils.getStringToDateyyyyMMdd("2024-02-10")));
		assertEquals("2023-02-28", DateUtils.getMonthMaxday(DateUtils.getStringToDateyyyyMMdd("2023-02-01")));
		assertEquals("2024-02", DateUtils.getYearAndMonth(DateUtils.getStringToDateyyyyMMdd("2024-02-10")));
		assertEquals("2024-02-29", DateUtils.addDate("2024-02-28", 1));
		assertEquals("2024-01-01", DateUtils.addDate("2023-12-31", 1));
		assertEquals("2024-02-29", DateUtils.reduceDate("2024-03-01", 1));
		assertEquals("2024-02-29 星期四", DateUtils.getYearAndMonthAndDayAndWeek("2024-02-29"));
		// An unparseable date comes back unchanged instead of throwing.
		assertEquals("x", DateUtils.addDate("x", 1));
	}

	@Test
	public void rangeIsInclusiveAcrossMonthEnd() {
		// Both ends count: 27, 28 and 29 February, then 1 and 2 March, make 5 days, with the 29th
		// at index 2.
		List<Date> days = DateUtils.getBeginDateInEndDate("2024-02-27", "2024-03-02");
		assertEquals(5, days.size());
		assertEquals("2024-02-27", DateUtils.getYearAndMonthAndDay(days.get(0)));
		assertEquals("2024-02-29", DateUtils.getYearAndMonthAndDay(days.get(2)));
		assertEquals("2024-03-02", DateUtils.getYearAndMonthAndDay(days.get(4)));
		assertTrue(DateUtils.isSameDay(days.get(2), DateUtils.getStringToDateyyyyMMdd("2024-02-29")));
		// A null second date gives false, not an exception.
		assertFalse(DateUtils.isSameDay(days.get(2), null));
	}

	@Test
	public void greaterNowDateIsLaterThanToday() {
		assertTrue(DateUtils.isGreaterNowDate(today(1)));
		// Only the calendar day counts: today is not greater, and neither is the present moment as
		// a Date.
		assertFalse(DateUtils.isGreaterNowDate(today(0)));
		assertFalse(DateUtils.isGreaterNowDate(today(-1)));
		assertFalse(DateUtils.isGreaterNowDate(new Date()));
		assertTrue(DateUtils.isGreaterNowDate(DateUtils.getStringToDateyyyyMMdd(today(1))));
		// Text that isn't a date gives false.
		assertFalse(DateUtils.isGreaterNowDate("not a day"));
	}

	@Test
	public void mainlandMobileNumbers() {
		// Eleven digits starting 13 and 19 pass; a second digit of 2, ten or twelve digits, and
		// null are all rejected.
		assertTrue(PhoneInfo.isValid("13800138000"));
		assertTrue(PhoneInfo.isValid("19912345678"));
		assertFalse(PhoneInfo.isValid("12800138000"));
		assertFalse(PhoneInfo.isValid("1380013800"));
		assertFalse(PhoneInfo.isValid("138001380001"));
		assertFalse(PhoneInfo.isValid(null));
	}

	@Test
	public void idCardCheckDigitAndBirthDate() {
		// The last of the 18 characters is a check character, accepted as X in either case; the
		// next case changes only that character and fails.
		assertTrue(IDCardUtil.isIDCard("11010519491231002X"));
		assertTrue(IDCardUtil.isIDCard("11010519491231002x"));
		assertTrue(IDCardUtil.isIDCard("440300199003071234"));
		assertFalse(IDCardUtil.isIDCard("110105194912310021"));
		assertFalse(IDCardUtil.isIDCard("440300199003071235"));
		// A birth date of 30 February is rejected.
		assertFalse(IDCardUtil.isIDCard("440300199002301234"));
		// Seventeen characters are too short.
		assertFalse(IDCardUtil.isIDCard("44030019900307123"));
		assertFalse(IDCardUtil.isIDCard(null));
	}

	@Test
	public void paramsKeepTheirEscapesAndGetTheMissingOnes() {
		// Existing escapes such as %2B stay as they are, and + and the & and = separators are
		// kept. A lone % becomes %25 (also at the end, in 50%), a space becomes %20, a newline
		// %0A, and the non-ASCII character becomes its UTF-8 bytes.
		assertEquals("a=1&b=x%2By+z&c=%E4%B8%AD%20%0A%25&d=50%25",
				HttpConnection.escape("a=1&b=x%2By+z&c=中 \n%&d=50%"));
	}
}

/*
 * Checks the string helpers, the Alipay result parser and the pinyin sorting pieces by feeding
 * fixed literals and asserting exact outputs. StringUtil handles prices, the cart badge, empty
 * text, login types, dates and full-width text. Result pulls the status out of a braced payment
 * reply. CharacterParser and PinyinComparator together order A-Z lists.
 */
package com.ralrarix.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.pay.Result;
import com.ralrarix.app.sortlistview.CharacterParser;
import com.ralrarix.app.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small rules that prices, the cart badge, logins, payments and the A-Z lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void pricesAndBadge() {
		// The three values are summed and shown with two decimals: 10.5 + 3 + 0.1 = 13.60.
		assertEquals("13.60", StringUtil.priceToString("10.5", "3", "0.1"));
		// The values are compared as numbers, so "100.00" against "100" counts as true, while
		// 99.99 falls short and gives false.
		assertTrue(StringUtil.StringcompareTo("100.00", "100"));
		assertFalse(StringUtil.StringcompareTo("99.99", "100"));
		// The count is trimmed, and any count above 99 is capped as "99+".
		assertEquals("7", StringUtil.setShopCartCount(" 7 "));
		assertEquals("99+", StringUtil.setShopCartCount("100"));
	}

	@Test
	public void emptyTextsAndLoginTypes() {
		// Blank text and the literal "null" count as empty, while "0" does not.
		assertTrue(StringUtil.isNulls(" "));
		assertTrue(StringUtil.isNulls("null"));
		assertFalse(StringUtil.isNulls("0"));
		assertTrue(StringUtil.islogin("klqp"));
		assertFalse(StringUtil.islogin("blqp"));
		assertFalse(StringUtil.islogin(""));
	}

	@Test
	public void datesAndFullWidthText() {
		// A yyyy-MM-dd date gains year, month and day markers, and text that is not such a date
		// comes back unchanged.
		assertEquals("2026年01月05日", StringUtil.setDivideTime2("2026-01-05"));
		assertEquals("soon", StringUtil.setDivideTime2("soon"));
		// Full-width letters and digits become ASCII, and the ideographic space U+3000 becomes a
		// plain space.
		assertEquals("AB 12", StringUtil.ToDBC("ＡＢ\u3000１２"));
	}

	@Test
	public void alipayResultStatus() {
		// The status is the text inside the braces after resultStatus=, and an empty reply leaves
		// it null.
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={x}").resultStatus);
		assertEquals("6001", new Result("resultStatus={6001};memo={用户取消};result={}").resultStatus);
		assertEquals(null, new Result("").resultStatus);
	}

	@Test
	public void pinyinLettersSortWithOthersLast() {
		// Chinese characters become lowercase pinyin joined without separators, while Latin
		// letters are kept as they are.
		assertEquals("bentianCB", CharacterParser.getInstance().getSelling("本田CB"));
		List<SimpleBean> list = new ArrayList<SimpleBean>();
		for (String letter : new String[] { "#", "Y", "B" }) {
			SimpleBean bean = new SimpleBean();
			bean.setSortLetters(letter);
			list.add(bean);
		}
		// Letters sort alphabetically, and "#" sorts after every letter.
		Collections.sort(list, new PinyinComparator());
		assertEquals("B", list.get(0).getSortLetters());
		assertEquals("#", list.get(2).getSortLetters());
	}
}

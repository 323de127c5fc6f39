/*
 * These tests pin down the form validators and the converters for server values. They show the
 * accepted lengths and characters, that the text "null" counts as empty, and how numbers and
 * timestamps that arrive as text are read.
 */
package com.ralvinia.funs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvinia.funs.common.util.StringUtils;

import org.junit.Test;

/** The checks that the forms run before they post, and the conversions of the server's values. */
public class StringUtilsTest {

	@Test
	public void formChecks() {
		// A mobile number is accepted at eleven digits starting with 1; ten digits, or a leading
		// 2, fail.
		assertTrue(StringUtils.isMobile("13812345678"));
		assertFalse(StringUtils.isMobile("1381234567"));
		assertFalse(StringUtils.isMobile("23812345678"));
		// Six characters with symbols pass. Four or thirteen characters fail, and so do Chinese
		// characters.
		assertTrue(StringUtils.isPassword("ab12_!"));
		assertFalse(StringUtils.isPassword("ab12"));
		assertFalse(StringUtils.isPassword("abc1234567890"));
		assertFalse(StringUtils.isPassword("密码abcdef"));
		// Chinese characters and digits pass, while "!" and twenty-one characters fail.
		assertTrue(StringUtils.isGroupName("我的粉丝站2"));
		assertFalse(StringUtils.isGroupName("粉丝站!"));
		assertFalse(StringUtils.isGroupName("123456789012345678901"));
		// The extension check ignores case.
		assertTrue(StringUtils.isImage("/sdcard/DCIM/a.JPG"));
		assertFalse(StringUtils.isImage("/sdcard/a.txt"));
		assertTrue(StringUtils.isEmpty(null));
		// The literal string "null" counts as empty, but "0" does not.
		assertTrue(StringUtils.isEmpty("null"));
		assertFalse(StringUtils.isEmpty("0"));
	}

	@Test
	public void serverValues() {
		// Decimals are cut toward zero, so "66.67" gives 66. Null and non-numeric input give 0.
		assertEquals(66, StringUtils.toInt("66.67"));
		assertEquals(0, StringUtils.toInt(null));
		assertEquals(0, StringUtils.toInt("abc"));
		assertEquals(12, StringUtils.toInt(12));
		// counts read back with toInt after a join stay whole below 10000
		assertEquals(9999, StringUtils.toInt(StringUtils.formatNum(9999)));
		// A ten-digit stamp is read as seconds, so it gives the same date as its millisecond form.
		assertEquals(StringUtils.stampToDate("1500000000"), StringUtils.stampToDate("1500000000000"));
		// Text that is not a number is returned as it is.
		assertEquals("明天", StringUtils.stampToDate("明天"));
	}
}

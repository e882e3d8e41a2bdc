/*
 * Each test joins several QualaRelUtils results into one space-separated string and compares it
 * with the expected booleans in order, so a single failure message shows every case at once.
 */
package com.qualarel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The name and password rules the login forms rest on. */
public class QualaRelUtilsTest {

	@Test
	public void ownerNameIsWordCharactersOrAnEmail() {
		// shop-01 fails on its hyphen, and me@qr fails for lack of anything after a dot.
		assertEquals("true true false false", QualaRelUtils.isUserName("Shop_01") + " " + QualaRelUtils.isEmail("me@qr.example")
				+ " " + QualaRelUtils.isUserName("shop-01") + " " + QualaRelUtils.isEmail("me@qr"));
	}

	@Test
	public void skuNameIsLettersAndDigitsOrHoldsASymbol() {
		assertEquals("true false true false", QualaRelUtils.isLetterOrNumber("sku01") + " "
				+ QualaRelUtils.isLetterOrNumber("sku_01") + " " + QualaRelUtils.isHaveSymbol("sku_01") + " "
				+ QualaRelUtils.isHaveSymbol("单品会员"));
	}

	@Test
	public void phoneIsElevenDigitsFromOneThree() {
		// 12800000000 fails on its second digit, and 1380000000 fails for having ten digits.
		assertEquals("true false false", QualaRelUtils.isPhone("13800000000") + " " + QualaRelUtils.isPhone("12800000000")
				+ " " + QualaRelUtils.isPhone("1380000000"));
	}

	@Test
	public void agentPasswordHoldsNoWhitespace() {
		assertEquals("true false false", QualaRelUtils.formalRegex("pass1234") + " "
				+ QualaRelUtils.formalRegex("pass 1234") + " " + QualaRelUtils.formalRegex("pass\t1234"));
	}
}

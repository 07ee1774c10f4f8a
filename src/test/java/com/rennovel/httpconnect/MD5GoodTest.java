/*
 * Checks that MD5Good.hash returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits,
 * including for the empty string.
 */
package com.rennovel.httpconnect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5GoodTest {

	@Test
	public void hashesTheUtf8BytesAsLowerCaseHex() throws Exception {
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5Good.hash("The quick brown fox jumps over the lazy dog"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Good.hash(""));
		// "đ" is two bytes in UTF-8.
		assertEquals("b5407dfd5a7d4cae26780b947dbeea92", MD5Good.hash("\u0111"));
	}
}

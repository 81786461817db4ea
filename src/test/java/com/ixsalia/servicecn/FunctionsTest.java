/*
 * Pins the exact outputs of the Functions helpers, so any change in encoding, link parsing or the
 * read-list format shows up here.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

	@Test
	public void encodesThePasswordAsMd5AndTheCustomerAsBase64() {
		// The expected value must match loginEncode's lower-case, zero-padded 32-char form
		// exactly.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Functions.loginEncode("secret"));
		assertEquals("MTAwMDE=", Functions.encyptor("10001"));
	}

	@Test
	public void findsTheProductIdOfALink() {
		assertEquals("42", Functions.stringAfter("http://shop.example/artikel.php?pid=42&lang=en"));
		assertEquals("", Functions.stringAfter("http://shop.example/about.html"));
	}

	@Test
	public void marksANewsEntryReadOnce() throws Exception {
		JSONArray read = Functions.markNewsRead(new JSONArray(), "n1");
		read = Functions.markNewsRead(read, "n2");
		read = Functions.markNewsRead(read, "n1");
		// Marking "n1" twice leaves a single entry, and the entries keep the order in which they
		// were first marked.
		assertEquals("[{\"id\":\"n1\"},{\"id\":\"n2\"}]", read.toString());
	}
}

/*
 * Tests JSONParser against the served endpoints. It checks that a value holding '&' and '=' is
 * sent as one encoded value, and that both a failed request and a non-JSON body give an empty
 * object.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	private final List<NameValuePair> none = new ArrayList<NameValuePair>();

	@Test
	public void encodesEachParameterIntoTheQuery() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sent unencoded, the user's value would carry the right password into the query.
		params.add(new BasicNameValuePair("user", "10001&pwd=" + Functions.loginEncode("secret")));
		params.add(new BasicNameValuePair("pwd", "wrong"));
		// success must be 0: the server gets the whole string as user and "wrong" as pwd, so the
		// login fails.
		assertEquals(0, new JSONParser()
				.makeHttpRequest("http://shop.example/webshop/app/check_login.php", "GET", params)
				.getInt("success"));
	}

	@Test
	public void answersAnEmptyObjectWhenTheRequestOrTheParsingFails() {
		JSONParser parser = new JSONParser();
		// The first request fails and the second returns a picture that is not JSON; both must
		// give an object of length 0.
		assertEquals(0, parser.makeHttpRequest("http://shop.example/webshop/app/missing.php", "GET", none).length());
		assertEquals(0, parser.makeHttpRequest("http://shop.example/media/pix/news/n1.png", "GET", none).length());
	}
}

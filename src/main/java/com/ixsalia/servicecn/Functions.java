/*
 * Static helpers that share no state. They produce the login's password digest and the Base64 form
 * of the customer number, take the product id out of a link, and add a news id to a JSON list of
 * read news without making duplicates.
 */
package com.ixsalia.servicecn;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions {

	/**
	 * The form in which the login sends the password: its MD5 as lower-case hex.
	 */
	public static String loginEncode(String password) {
		try {
			// The password is hashed as UTF-8 bytes, so a non-ASCII password gives the same digest
			// whatever the platform charset is.
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// For a Byte argument, %02x prints its two hex digits with the leading zero kept,
				// so the result is always 32 lower-case chars.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 as a MessageDigest, so this is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The reversible form in which the customer number is sent: its Base64.
	 */
	public static String encyptor(String customer) {
		// NO_WRAP keeps the output on one line with no trailing newline; FunctionsTest pins the
		// value for "10001".
		return Base64.encodeToString(customer.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * The product id after "pid=" in a link, or "" where the link has none.
	 */
	public static String stringAfter(String url) {
		int start = url.indexOf("pid=");
		if (start < 0) {
			return "";
		}
		// For "...?pid=42&lang=en", start is the index of 'p', and the +4 skips "pid=". The cut at
		// '&' then leaves "42". Only the first "pid=" counts, and a link that ends in "pid="
		// yields "".
		String id = url.substring(start + 4);
		int end = id.indexOf('&');
		return end < 0 ? id : id.substring(0, end);
	}

	/**
	 * The array of read news with {"id": nid} added, unless it holds that id already.
	 */
	public static JSONArray markNewsRead(JSONArray read, String nid) throws JSONException {
		// The scan is linear. Every entry must be an object with a string "id", or getJSONObject
		// or getString throws JSONException.
		for (int i = 0; i < read.length(); i++) {
			if (read.getJSONObject(i).getString("id").equals(nid)) {
				return read;
			}
		}
		// The array is changed in place and also returned, so callers may use either reference.
		read.put(new JSONObject().put("id", nid));
		return read;
	}
}

/*
 * Single HTTP helper for the app. It turns name/value pairs into an encoded query, sends it in the
 * URL for GET or in the body for POST, reads the whole answer and parses it as one JSON object.
 * Every failure, from connecting to parsing, ends in an empty object, so callers can't tell an
 * error from an empty answer.
 */
package com.ixsalia.servicecn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Sends the params URL-encoded, as the query of the URL or, for POST, as the form body, and
	 * returns the answer as a JSONObject, or an empty one when the request or the parsing fails.
	 * The answer is read one byte per char (ISO-8859-1); the callers decode their UTF-8 fields
	 * back from that.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The first pair gets '?' and later pairs get '&'. For example, [(user,1),(pwd,x)]
				// gives "?user=1&pwd=x". With no params the query stays empty, so GET uses the URL
				// unchanged.
				query.append(query.length() == 0 ? "?" : "&");
				// Encoding both the name and the value keeps a '&' or '=' inside a value from
				// splitting it into extra parameters.
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			boolean post = method.equals("POST");
			HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + query).openConnection();
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				// The leading '?' is dropped for the form body. Math.min keeps substring from
				// failing on an empty query, which gives an empty body.
				output.write(query.substring(Math.min(1, query.length())).getBytes("UTF-8"));
				output.close();
			}
			// For an HTTP error status getInputStream throws, so the request ends in the catch
			// with an empty object.
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The loop runs until read returns -1 at the end of the stream.
			for (int n; (n = input.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			input.close();
			// ISO-8859-1 maps each byte to exactly one char, so no byte is lost or replaced, and
			// the callers can still recover the UTF-8 text.
			return new JSONObject(body.toString("ISO-8859-1"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}

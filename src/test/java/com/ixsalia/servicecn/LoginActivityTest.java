/*
 * Tests login, staying logged in and logout through the screen's fields. The customer number is
 * kept under "user" in MyPrefs. submit opens the login screen, fills both fields and taps the
 * button. The logged-in state shows as a visible loginAs text, hidden input fields and a button
 * that reads Logout. The first test also reads the request log named by the shop.log system
 * property.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

	private static LoginActivity submit(String user, String pass) throws Exception {
		LoginActivity login = Screens.open(R.id.Button01);
		login.user.setText(user);
		login.pass.setText(pass);
		login.buttonLogin.performClick();
		return login;
	}

	@Test
	public void logsInAndStaysLoggedIn() throws Exception {
		RandomAccessFile log = new RandomAccessFile(System.getProperty("shop.log"), "r");
		// Seeking to the end first means only the lines written during this test are read.
		log.seek(log.length());
		final LoginActivity login = submit("10001", "secret");
		Screens.waitFor(() -> login.loginAs.getVisibility() == View.VISIBLE);
		// The stand-in logs the request lines it sees: the login goes through a TLS tunnel, and
		// the credentials travel in its body, not in the URL.
		byte[] seen = new byte[(int) (log.length() - log.getFilePointer())];
		log.readFully(seen);
		log.close();
		String requests = new String(seen, "UTF-8");
		assertTrue(requests.contains("\"POST /webshop/app/check_login.php HTTP/1.1\" 200"));
		assertFalse(requests.contains("pwd="));
		assertEquals("Logged in as 10001", login.loginAs.getText().toString());
		assertEquals(View.INVISIBLE, login.user.getVisibility());
		assertEquals(View.INVISIBLE, login.pass.getVisibility());
		assertEquals("Logout", login.buttonLogin.getText().toString());
		// A successful login stores the number, which the bonus screen later reads from the same
		// preferences.
		assertEquals("10001", prefs.getString("user", null));

		// A fresh screen shows the logged-in state from the stored number alone, with
		// getLog_status returning 1.
		final LoginActivity again = Screens.open(R.id.Button01);
		Screens.waitFor(() -> again.loginAs.getVisibility() == View.VISIBLE);
		assertEquals("Logged in as 10001", again.loginAs.getText().toString());
		assertEquals(1, again.getLog_status());
	}

	@Test
	public void logsOut() throws Exception {
		// Storing a number directly makes the screen open in its logged-in state.
		prefs.edit().putString("user", "10001").commit();
		final LoginActivity login = Screens.open(R.id.Button01);
		Screens.waitFor(() -> login.loginAs.getVisibility() == View.VISIBLE);
		login.buttonLogin.performClick();
		Screens.waitFor(() -> login.user.getVisibility() == View.VISIBLE);
		// Logout removes the key itself, not only its value.
		assertFalse(prefs.contains("user"));
		assertEquals("You are logged out.", login.textHint.getText().toString());
		assertEquals(View.INVISIBLE, login.loginAs.getVisibility());
		assertEquals("Login", login.buttonLogin.getText().toString());
	}

	@Test
	public void refusesAWrongPasswordAndEmptyFields() throws Exception {
		final LoginActivity wrong = submit("10001", "wrong");
		Screens.waitFor(() -> wrong.textHint.getText().toString().equals("Wrong customer number or password."));
		assertFalse(prefs.contains("user"));
		// getLog_status stays 0 after a refused login.
		assertEquals(0, wrong.getLog_status());

		LoginActivity empty = submit("10001", "");
		// The hint is checked right after the click without waiting, so an empty field is refused
		// before any background work.
		assertEquals("Please fill in both fields.", empty.textHint.getText().toString());
		assertTrue(empty.user.getVisibility() == View.VISIBLE && !prefs.contains("user"));
	}
}

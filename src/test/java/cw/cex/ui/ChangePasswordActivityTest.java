/*
 * Drives the change-password screen against a local server whose accounts file holds the car's
 * hashed password, while the car's preferences hold a separately chosen hash. The tests check that
 * a valid change rewrites both copies and shows the success message, that input faults are
 * reported one at a time without contacting the server, and that a refusal, a missing server or
 * fifteen silent seconds all end in the failure message. The last test goes through the connection
 * director directly to show that cancelling a listener drops its answer.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.cex.module.R;

import cw.cex.CexTestServer;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IChangePassword;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.KeyValuePair;
import cw.cex.ui.util.MD5Tool;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CexTestServer server;

	/**
	 * Guarded because open, which creates the server, may not have run.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The server holds serverPassword, the car's preferences localPassword. */
	private ChangePasswordActivity open(String serverPassword, String localPassword) throws Exception {
		// accounts.csv gets one row, the car number and the MD5 of serverPassword.
		server = new CexTestServer(folder.getRoot().toPath(), CexTestServer.CEX_NUMBER + ","
				+ MD5Tool.md5(serverPassword) + "\n", "");
		KeyValuePair kvp = new KeyValuePair();
		kvp.setKey(IPreference.KEY_PASSWORD);
		kvp.setValue(MD5Tool.md5(localPassword));
		// Set before the activity is built so it compares the old password against this local
		// hash.
		CEXContext.getPreference(CexTestServer.CEX_NUMBER).setPreference(kvp);
		return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	private static void save(Activity activity, String old, String newPassword, String confirm) {
		((EditText) activity.findViewById(R.id.oldPassword)).setText(old);
		((EditText) activity.findViewById(R.id.newPassword)).setText(newPassword);
		((EditText) activity.findViewById(R.id.confirmPassword)).setText(confirm);
		activity.findViewById(R.id.savePasswordBtn).performClick();
	}

	/**
	 * Messages appear as the title of the latest popup; null when that popup is not showing.
	 */
	private static String shownMessage() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.isShowing() ? ((TextView) pop.getContentView().findViewById(R.id.tvTitle))
				.getText().toString() : null;
	}

	private static String storedPassword() {
		return CEXContext.getPreference(CexTestServer.CEX_NUMBER)
				.getPreference(IPreference.KEY_PASSWORD).getValue();
	}

	@Test
	public void changesThePasswordOnTheServerAndInTheCar() throws Exception {
		ChangePasswordActivity activity = open("abc123", "abc123");
		save(activity, "abc123", "xyz789", "xyz789");
		// The stored hash changes only after the server has accepted, so this also waits for the
		// network round trip.
		CexTestServer.waitFor(() -> MD5Tool.md5("xyz789").equals(storedPassword()));
		// The server rewrites the car's row with the new hash.
		assertEquals(CexTestServer.CEX_NUMBER + "," + MD5Tool.md5("xyz789"),
				Files.readAllLines(server.dataDir.resolve("accounts.csv")).get(0));
		assertEquals(activity.getString(R.string.change_password_sucess), shownMessage());
	}

	@Test
	public void checksTheFieldsInOrderAndSendsNothingOnAFault() throws Exception {
		ChangePasswordActivity activity = open("abc123", "abc123");
		// The checks run in a fixed order: a wrong old password wins even over mismatched fields;
		// a mismatch ("" against "y") comes before the empty check; then length, 4 characters
		// here; then letters only and digits only, which share one message.
		String[][] cases = {
				{ "wrong1", "x", "y", activity.getString(R.string.old_password_error) },
				{ "abc123", "", "y", activity.getString(R.string.enter_password_fail) },
				{ "abc123", "", "", activity.getString(R.string.password_not_null) },
				{ "abc123", "a1b2", "a1b2", activity.getString(R.string.password_less_6) },
				{ "abc123", "abcdefg", "abcdefg", activity.getString(R.string.new_password_error) },
				{ "abc123", "1234567", "1234567", activity.getString(R.string.new_password_error) } };
		for (String[] c : cases) {
			save(activity, c[0], c[1], c[2]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], shownMessage());
		}
		// After all six faults the server row still holds the original hash, so none of them sent
		// a request.
		assertEquals(CexTestServer.CEX_NUMBER + "," + MD5Tool.md5("abc123"),
				Files.readAllLines(server.dataDir.resolve("accounts.csv")).get(0));
	}

	@Test
	public void aRefusedChangeKeepsThePassword() throws Exception {
		// The local check passes with abc123, but the server holds other99 and refuses the change.
		ChangePasswordActivity activity = open("other99", "abc123");
		save(activity, "abc123", "xyz789", "xyz789");
		String fail = activity.getString(R.string.change_password_fail);
		CexTestServer.waitFor(() -> fail.equals(shownMessage()));
		// A refusal leaves the car's stored hash as it was.
		assertEquals(MD5Tool.md5("abc123"), storedPassword());
	}

	@Test
	public void withoutAServerTheChangeFailsAtOnce() throws Exception {
		ChangePasswordActivity activity = open("abc123", "abc123");
		// No waitFor follows: with the address missing the failure is shown synchronously.
		CexTestServer.settings().edit().remove("server_ip").commit();
		save(activity, "abc123", "xyz789", "xyz789");
		assertEquals(activity.getString(R.string.change_password_fail), shownMessage());
	}

	@Test
	public void noAnswerIn15SecondsFails() throws Exception {
		ChangePasswordActivity activity = open("abc123", "abc123");
		// The socket accepts the connection through its backlog but never replies, so only the
		// timeout can end the request.
		try (ServerSocket silent = new ServerSocket(0)) {
			CexTestServer.settings().edit()
					.putString("server_port", String.valueOf(silent.getLocalPort())).commit();
			save(activity, "abc123", "xyz789", "xyz789");
			// Advancing the main looper's clock by 15 seconds fires the timeout task without real
			// waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			assertEquals(activity.getString(R.string.change_password_fail), shownMessage());
		}
	}

	@Test
	public void theAnswerToACancelledChangeIsDropped() throws Exception {
		open("abc123", "abc123");
		List<Boolean> answers = new ArrayList<Boolean>();
		IChangePassword listener = answers::add;
		// Both passwords go as MD5 hashes, the same form the accounts file holds.
		CEXContext.getConnectionDirector().requestServerChangePassword(listener,
				MD5Tool.md5("abc123"), MD5Tool.md5("xyz789"));
		CEXContext.getConnectionDirector().requestCancelChangePassword(listener);
		// The server still performs the change; waiting for its file write makes sure the answer
		// was produced.
		CexTestServer.waitFor(() -> {
			try {
				return Files.readString(server.dataDir.resolve("accounts.csv")).contains(MD5Tool.md5("xyz789"));
			} catch (Exception e) {
				return false;
			}
		});
		// Gives the worker time to post its answer, which idling would then deliver if the
		// listener were still registered.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(answers.contains(true));
		assertEquals(0, answers.size());
	}
}

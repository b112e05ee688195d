/*
 * A base class for the Robolectric tests, with helpers that AppStart also uses. It launches
 * activities from intents, follows the screens that a screen started, and runs the main looper,
 * either once or until a condition holds within ten seconds. The helpers build on each other:
 * startListed waits for the app to list itself, chatWithSelf clicks that entry, and dialog waits
 * for a newer dialog that is showing. Each test gets a fresh temporary folder for saved files and
 * for the home folder.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.cx.sys.Config;

import ipmsg.etc.GlobalVar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric as the app's host: starts the manifest's launcher and the screens the app starts,
 * and runs the main looper. The tests extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Points the save folder and the home folder (blacklist) at a new folder, and empties the user
	// list that an earlier test in this process left, as a new process of the app has it.
	@Before
	public void useFolder() {
		Config.SAVEPATH = tmp.getRoot() + "/save/";
		GlobalVar.USER_HOME = tmp.getRoot().getPath();
		GlobalVar.clearUsers();
	}

	static Activity start() {
		return launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	static Activity launch(Intent intent) {
		try {
			// setup() takes the activity through create, start and resume, so the returned screen
			// is already visible.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// The screen that from has started, now started; null when it started none.
	static Activity next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started screen is launched
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Ten-second limit; after it the assertion fails the test with "timed out". The condition
		// is checked after each idle, so work posted from other threads gets run first.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives the network threads time to queue more work between idles.
			Thread.sleep(20);
		}
	}

	// The user list, once it lists the app itself.
	static UserListActivity startListed() throws InterruptedException {
		UserListActivity list = (UserListActivity) start();
		idleUntil(() -> list.userMap.size() == 1);
		return list;
	}

	static ChatActivity chatWithSelf() throws InterruptedException {
		UserListActivity list = startListed();
		// Clicks row 0, the app's own entry, which starts the chat screen that next then launches.
		list.userListView.performItemClick(null, 0, 0);
		return (ChatActivity) next(list);
	}

	// A dialog shown after previous.
	static AlertDialog dialog(AlertDialog previous) throws InterruptedException {
		// Compares by reference, so only a different dialog counts; pass null to wait for the
		// first one.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// A dialog's button runs its listener through the main looper.
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	// A packet to the app from another user's address.
	static void sendFrom(String ip, String packet) throws IOException {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ip, 0))) {
			// Encoded with the app's charset so that createCommand decodes names correctly.
			byte[] buf = packet.getBytes(GlobalVar.CHARACTER_ENCODING);
			socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), Config.SelfUdpProt));
		}
	}
}

package lazy.app.ipmsg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cx.sys.Config;

import ipmsg.etc.GlobalVar;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric as the app's host: starts the manifest's launcher and the screens the app starts,
 * and runs the main looper.
 */
class Host {
	// Points the save folder and the home folder (blacklist) at dir, as a test's phone.
	static void useFolder(File dir) {
		Config.SAVEPATH = dir + "/save/";
		GlobalVar.USER_HOME = dir.getPath();
	}

	static Activity start() {
		return launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	static Activity launch(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// The screen that from has started, now started; null when it started none.
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}

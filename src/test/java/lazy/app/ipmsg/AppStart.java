/*
 * Runs the app under Robolectric as a demo rather than as an assertion. It keeps a list of started
 * screens, launches each newly started one, and prints a text snapshot of the front screen and any
 * showing dialog whenever that snapshot changes. The loop ends at the time limit or once every
 * screen has finished.
 */
package lazy.app.ipmsg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this host (not a test): launches the manifest's launcher, keeps the main
 * looper running for -Dstart.seconds seconds, starts the screens that the app starts, and prints
 * the texts of the front screen and of an open dialog whenever they change.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		// start.seconds defaults to 30; -Dstart.seconds=5 gives a 5000 ms limit.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(Host.start());
		String shown = "";
		while (System.currentTimeMillis() < end && !screens.isEmpty()) {
			Host.idle();
			// Iterates a copy because newly started screens are added to the list inside the loop.
			for (Activity screen : new ArrayList<Activity>(screens)) {
				Activity next = Host.next(screen);
				if (next != null) {
					screens.add(next);
				}
			}
			// Finished screens are dropped, so the last one left counts as the front screen.
			screens.removeIf(Activity::isFinishing);
			StringBuilder text = new StringBuilder();
			if (!screens.isEmpty()) {
				Activity front = screens.get(screens.size() - 1);
				texts(front.getWindow().getDecorView(), text.append(front.getLocalClassName()).append(':'));
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				texts(dialog.getWindow().getDecorView(), text.append("\n  dialog:"));
			}
			if (!text.toString().equals(shown)) {
				System.out.println(shown = text.toString());
			}
			Thread.sleep(100);
		}
	}

	private static void texts(View view, StringBuilder out) {
		// Adapter views print each adapter item through toString instead of descending into their
		// rows.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				out.append("\n  ").append(adapter.getItem(i));
			}
		} else if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0) {
				out.append("\n  ").append(((TextView) view).getText());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

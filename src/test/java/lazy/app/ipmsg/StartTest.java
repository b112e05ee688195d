/*
 * Tests startup and exit. With no active network the app warns with a toast, still creates the
 * save folder and listens on TCP 2425, and lists itself after answering its own announcement. The
 * exit menu item finishes the list, and the app's own exit message removes it from the list.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.Window;

import com.cx.sys.Config;

import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends Host {
	@Test
	public void startWarnsOfNoNetworkMakesTheSaveFolderStartsTheDaemonsAndAnnouncesItself() throws Exception {
		// Clearing the active network is what triggers the no-wifi toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserListActivity list = (UserListActivity) Host.start();
		assertEquals(list.getString(R.string.srr_wifi_unable), ShadowToast.getTextOfLatestToast());
		assertTrue(list.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, list.getRequestedOrientation());
		assertTrue(new File(Config.SAVEPATH).isDirectory());
		// its own announcement (command 1) is received, processed and answered
		Host.idleUntil(() -> list.userMap.size() == 1);
		assertEquals("127.0.0.1", list.userMap.get(0).get("userIp"));
		// A successful connection shows the file server is listening on 2425.
		new Socket("127.0.0.1", 2425).close();
	}

	@Test
	public void exitAnnouncesItAndCloses() throws Exception {
		UserListActivity list = Host.startListed();
		// Menu item id 20 is exit.
		shadowOf(list).clickMenuItem(20);
		assertTrue(list.isFinishing());
		// its own exit (command 2) removes it
		Host.idleUntil(() -> list.userMap.isEmpty());
	}
}

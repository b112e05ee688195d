/*
 * Tests the settings dialog opened from menu item 10, with name, UDP port and save path fields.
 * Saving applies the name and path at once and stores all three in the "config" preferences read
 * at the next start. An empty name is refused with a toast and nothing is stored. A blacklist file
 * is read at start and filters incoming senders, and writing it back drops entries that are not
 * addresses while keeping the order.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.cx.sys.Config;

import ipmsg.file.ConfigBlacklist;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends Host {
	// as a new process of the app has them
	@After
	public void restoreConfig() {
		// Config fields are static, so a change made by one test would otherwise leak into the
		// next test.
		Config.SelfName = "临时用户";
		Config.SelfUdpProt = 2425;
	}

	private static AlertDialog openSettings(UserListActivity list) throws InterruptedException {
		// Menu item id 10 opens the settings dialog.
		shadowOf(list).clickMenuItem(10);
		return Host.dialog(null);
	}

	private static EditText field(AlertDialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	@Test
	public void nameAndSavePathAreUsedAtOnceAndAllThreeReadBackAtTheNextStart() throws Exception {
		UserListActivity list = Host.startListed();
		String savePath = Config.SAVEPATH;
		AlertDialog dialog = openSettings(list);
		assertEquals("临时用户", field(dialog, R.id.EditText01).getText().toString());
		assertEquals("2425", field(dialog, R.id.EditText02).getText().toString());
		assertEquals(savePath, field(dialog, R.id.EditText03).getText().toString());
		String newPath = tmp.getRoot() + "/new";
		field(dialog, R.id.EditText01).setText("Bob");
		field(dialog, R.id.EditText02).setText("2426");
		field(dialog, R.id.EditText03).setText(newPath);
		Host.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(newPath, Config.SAVEPATH);
		assertTrue(new File(newPath).isDirectory());
		// Refreshing re-announces, and the only user that answers is the app itself, now under the
		// name Bob.
		list.refreshUserBtn.performClick();
		Host.idleUntil(() -> list.userMap.size() == 1 && "Bob".equals(list.userMap.get(0).get("userName")));

		// Resetting the statics imitates a new process, so the next start has to read the values
		// back from the stored preferences.
		Config.SelfName = "临时用户";
		Config.SAVEPATH = savePath;
		Host.start();
		assertEquals("Bob", Config.SelfName);
		assertEquals(2426, Config.SelfUdpProt);
		assertEquals(newPath, Config.SAVEPATH);
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		UserListActivity list = Host.startListed();
		AlertDialog dialog = openSettings(list);
		field(dialog, R.id.EditText01).setText("");
		Host.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("用户名不能为空或超过20字节，端口须为数字", ShadowToast.getTextOfLatestToast());
		assertEquals("临时用户", Config.SelfName);
		// The refused name must not reach the "config" preferences.
		assertFalse(list.getSharedPreferences("config", 0).contains("name"));
	}

	@Test
	public void blacklistedAddressesAreIgnoredAndTheListIsWrittenBackInOrder() throws Exception {
		File conf = new File(tmp.getRoot(), ".LanMsg_ipMsg/BlackList.conf");
		conf.getParentFile().mkdirs();
		Files.write(conf.toPath(), "blacklist=127.0.0.1;bad;127.0.0.9\n".getBytes());
		UserListActivity list = (UserListActivity) Host.start();
		// the app's own announcement, sent first, is dropped
		Host.sendFrom("127.0.0.2", "1:7:tom:pc:1:Tom\0grp");
		Host.idleUntil(() -> !list.userMap.isEmpty());
		assertEquals(List.of(Map.of("userName", "Tom", "userIp", "127.0.0.2", "userGroup", "")), list.userMap);
		// Writes the list held in memory, which no longer has "bad".
		ConfigBlacklist.writeConfig();
		assertEquals(List.of("blacklist=127.0.0.1;127.0.0.9"), Files.readAllLines(conf.toPath()));
	}
}

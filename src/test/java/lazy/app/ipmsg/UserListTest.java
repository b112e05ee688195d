/*
 * Tests the user list. Command 1 from a peer adds it, command 2 removes it, and the refresh
 * button's count includes the app itself. Refresh clears the list and re-announces. Tapping a user
 * opens a chat titled with that user's name.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

public class UserListTest extends Host {
	/**
	 * The userGroup value is expected to be empty.
	 */
	private static final Map<String, String> TOM = Map.of("userName", "Tom", "userIp", "127.0.0.2", "userGroup", "");

	@Test
	public void usersWhoAnnounceAreListedAndUsersWhoLeaveAreRemoved() throws Exception {
		UserListActivity list = Host.startListed();
		Host.sendFrom("127.0.0.2", "1:7:tom:pc:1:Tom\0grp");
		Host.idleUntil(() -> list.userMap.contains(TOM));
		// Two users are shown: the app itself plus Tom.
		assertEquals("更新列表|在线用户2人", list.refreshUserBtn.getText().toString());
		Host.sendFrom("127.0.0.2", "1:8:tom:pc:2:Tom");
		Host.idleUntil(() -> !list.userMap.contains(TOM));
		assertEquals("更新列表|在线用户1人", list.refreshUserBtn.getText().toString());
	}

	@Test
	public void refreshClearsTheListAndAnnouncesAgain() throws Exception {
		UserListActivity list = Host.startListed();
		Host.sendFrom("127.0.0.2", "1:9:tom:pc:1:Tom\0grp");
		// Two users means Tom has joined in addition to the app itself.
		Host.idleUntil(() -> list.userMap.size() == 2);
		list.refreshUserBtn.performClick();
		// Tom does not answer; the app answers its own announcement
		Host.idleUntil(() -> list.userMap.size() == 1 && "127.0.0.1".equals(list.userMap.get(0).get("userIp")));
	}

	@Test
	public void tappingAUserOpensTheChat() throws Exception {
		ChatActivity chat = Host.chatWithSelf();
		assertEquals("正在与 临时用户 聊天：", ((TextView) chat.findViewById(R.id.tv1)).getText().toString());
	}
}

/*
 * Robolectric tests of the chat screen on the running app: send checks and the echo back, an
 * incoming message opening a chat, and the folder and file accept dialogs. They inherit Host's
 * per-test folder setup and drive the main looper through it.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends Host {
	@Test
	public void aMessageGoesToTheUserAndShowsOnTop() throws Exception {
		ChatActivity chat = Host.chatWithSelf();
		chat.btn_sendmsg.performClick();
		assertEquals("您忘了说话了", ShadowToast.getTextOfLatestToast());
		chat.editarea.setText("x".repeat(1001));
		chat.btn_sendmsg.performClick();
		assertEquals("请长话短说", ShadowToast.getTextOfLatestToast());
		chat.editarea.setText("hi");
		chat.btn_sendmsg.performClick();
		assertEquals("我说：", chat.listItem.get(0).get("userName"));
		// the user is the app itself, so the message comes back
		Host.idleUntil(() -> chat.listItem.size() == 2);
		assertEquals("临时用户说：", chat.listItem.get(0).get("userName"));
		assertEquals("hi", chat.listItem.get(0).get("message"));
	}

	@Test
	public void aMessageWithNoChatOpenOpensTheChat() throws Exception {
		UserListActivity list = Host.startListed();
		// The trailing NUL ends the message text, so "hello" arrives with no file list.
		Host.sendFrom("127.0.0.2", "1:5:tom:pc:288:hello\0");
		Host.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		ChatActivity chat = (ChatActivity) Host.next(list);
		assertEquals("tom说：", chat.listItem.get(0).get("userName"));
		assertEquals("hello", chat.listItem.get(0).get("message"));
	}

	@Test
	public void theFolderListShowsItsEntriesNumbered() throws Exception {
		ChatActivity chat = Host.chatWithSelf();
		chat.sendMsgToShowAcceptDirDialog("127.0.0.2", "tom", "short\rb\bx\by\b3");
		Host.idle();
		// The first list brings up no dialog. The second list also holds an invalid "bad" entry,
		// yet it lists only its valid entries, numbered from 1.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		chat.sendMsgToShowAcceptDirDialog("127.0.0.2", "tom", "a\bx\by\b12\rbad\rb\bx\by\b3");
		AlertDialog dialog = Host.dialog(null);
		assertArrayEquals(new CharSequence[] { "1. a(12)", "2. b(3)" }, shadowOf(dialog).getItems());
	}

	@Test
	public void aFileOfferByFieldsShowsTheAcceptDialog() throws Exception {
		ChatActivity chat = Host.chatWithSelf();
		chat.sendMsgToShowAcceptDialog("127.0.0.2", "tom", "f.txt", "f.txt", "2048");
		AlertDialog dialog = Host.dialog(null);
		// The size text "2048" is shown as 2KB in the dialog message.
		assertEquals("发送者：tom\n文件名：f.txt \n大    小：2KB\n", shadowOf(dialog).getMessage().toString());
	}
}

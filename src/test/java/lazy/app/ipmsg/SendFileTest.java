/*
 * Tests sending: a file picked in FileBrowserActivity from a chat is offered to the app itself,
 * which accepts it and downloads it from its own TCP server. A command-96 request for a packet
 * that was never offered gets the connection closed with no data.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import com.cx.sys.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class SendFileTest extends Host {
	/**
	 * Clicks the adapter row whose map has the given "name". An AssertionError fails the test when
	 * no row matches.
	 */
	private static void tap(FileBrowserActivity browser, String name) {
		for (int i = 0; i < browser.getListAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) browser.getListAdapter().getItem(i)).get("name"))) {
				browser.getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void aPickedFileIsOfferedAndServed() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		byte[] data = new byte[20000];
		// Seed 2 keeps this content different from ReceiveTest's DATA.
		new Random(2).nextBytes(data);
		Files.write(new File(docs, "big.bin").toPath(), data);

		ChatActivity chat = Host.chatWithSelf();
		chat.btn_sendfile.performClick();
		FileBrowserActivity browser = (FileBrowserActivity) Host.next(chat);
		tap(browser, "docs");
		tap(browser, "big.bin");
		AlertDialog ask = Host.dialog(null);
		Host.click(ask, AlertDialog.BUTTON_POSITIVE);
		// Confirming the offer finishes the browser.
		assertTrue(browser.isFinishing());

		// the user is the app itself: it receives its own offer and fetches the file from its server
		AlertDialog accept = Host.dialog(ask);
		assertEquals("发送者：临时用户\n文件名：big.bin \n大    小：19.53KB\n", shadowOf(accept).getMessage().toString());
		Host.click(accept, AlertDialog.BUTTON_POSITIVE);
		RecvingFile recving = (RecvingFile) Host.next(chat);
		Host.idleUntil(() -> "文件接收完成".equals(((TextView) recving.findViewById(R.id.percent)).getText().toString()));
		assertArrayEquals(data, Files.readAllBytes(new File(Config.SAVEPATH, "big.bin").toPath()));
	}

	@Test
	public void aRequestForAnUnknownOfferGetsNothing() throws Exception {
		Host.startListed();
		try (Socket socket = new Socket("127.0.0.1", 2425)) {
			OutputStream out = socket.getOutputStream();
			// Command 96 asks for file data, here for packet 7ffffff, which was never offered. A
			// read of -1 shows the server closed the socket without writing anything.
			out.write("1:1:tom:pc:96:7ffffff:0:0:".getBytes());
			assertEquals(-1, socket.getInputStream().read());
		}
	}
}

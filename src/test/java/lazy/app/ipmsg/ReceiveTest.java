/*
 * Tests receiving offered files and folders end to end. A test announces an offer over UDP through
 * Host.sendFrom, checks the accept dialog, and presses its positive button, which opens
 * RecvingFile. RecvingFile then connects to the static peer server started once for the whole
 * class. That server sends DATA for a command-96 request and a folder stream for any other
 * request. The tests then poll until the progress text, a toast or the file on disk shows the
 * outcome.
 */
package lazy.app.ipmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.cx.sys.Config;

import ipmsg.etc.GlobalVar;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The test plays a peer at 127.0.0.2 that offers files and serves them on its TCP port 2425,
 * taken before the app starts, so the app's own file server ends quietly.
 */
public class ReceiveTest extends Host {
	/**
	 * Shared by the server and the assertions. 20000 bytes is shown as 19.53KB, since 20000 / 1024
	 * ≈ 19.53.
	 */
	private static final byte[] DATA = new byte[20000];
	/**
	 * Static and never closed, so one server keeps serving every test in the class.
	 */
	private static ServerSocket peer;

	@BeforeClass
	public static void servePeer() throws IOException {
		// A fixed seed makes the content the same on every run.
		new Random(1).nextBytes(DATA);
		peer = new ServerSocket(2425, 5, InetAddress.getByName("127.0.0.2"));
		Thread server = new Thread(() -> {
			while (true) {
				try (Socket socket = peer.accept()) {
					byte[] buf = new byte[200];
					// The whole request is taken from a single read of at most 200 bytes.
					int len = socket.getInputStream().read(buf);
					// The fifth colon-separated field is the command. For example,
					// "1:1:tom:pc:96:…" yields "96".
					if (new String(buf, 0, len).split(":")[4].equals("96")) {
						socket.getOutputStream().write(DATA);
					} else {
						folder(socket.getOutputStream());
					}
				} catch (IOException | InterruptedException e) {
					// Any I/O failure or interrupt ends the server thread for the rest of the
					// class.
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM alive after the tests finish.
		server.setDaemon(true);
		server.start();
	}

	// d/a.txt and d/sub/b:c.txt, as folder entries with their headers. The header of a.txt comes in
	// two parts, that of sub has no extended attribute, and the colon in b:c.txt is escaped.
	private static void folder(OutputStream out) throws IOException, InterruptedException {
		// Built before writing so that its bytes can be split. The receiver sees only "0014:a.t"
		// first and has to keep reading after the pause.
		byte[] a = header("a.txt", 3, "1:14=0");
		// Leading attribute 2 marks a folder, 1 marks a regular file, and 3 with name "." goes
		// back up one level.
		out.write(header("d", 0, "2:14=0"));
		out.write(a, 0, 8);
		Thread.sleep(300);
		out.write(a, 8, a.length - 8);
		out.write("abc".getBytes());
		out.write(header("sub", 0, "2"));
		out.write(header("b::c.txt", 2, "1:14=0"));
		out.write("xy".getBytes());
		// The first return leaves sub and the second leaves d, which closes the tree.
		out.write(header(".", 0, "3"));
		out.write(header(".", 0, "3"));
	}

	/**
	 * The 4-hex-digit length counts itself plus its colon (5 bytes). For example, a.txt of size 3
	 * gives rest "a.txt:3:1:14=0:" of 15 chars, so the header is "0014:a.txt:3:1:14=0:", 20 bytes
	 * in total.
	 */
	private static byte[] header(String name, int size, String attr) {
		String rest = name + ":" + Integer.toHexString(size) + ":" + attr + ":";
		return String.format("%04x:%s", rest.length() + 5, rest).getBytes();
	}

	private static void offer(String ip, String name, long size, int attr) throws IOException {
		// The packet number varies from offer to offer. A NUL ends the message text, and the file
		// entry "0:name:hex size:0:attr:" follows, closed by \007.
		Host.sendFrom(ip, "1:" + System.nanoTime() % 100000 + ":tom:pc:" + 0x200020 + ":\0" + "0:" + name + ":"
				+ Long.toHexString(size) + ":0:" + attr + ":\007");
	}

	private static RecvingFile accept(UserListActivity list, AlertDialog dialog) {
		// The positive button starts RecvingFile from the list, and Host.next returns that
		// activity.
		Host.click(dialog, AlertDialog.BUTTON_POSITIVE);
		return (RecvingFile) Host.next(list);
	}

	private static void waitDone(RecvingFile recving) throws InterruptedException {
		Host.idleUntil(() -> "文件接收完成".equals(text(recving, R.id.percent)));
	}

	private static String text(RecvingFile recving, int id) {
		return ((TextView) recving.findViewById(id)).getText().toString();
	}

	@Test
	public void anOfferedFileIsDownloadedAndAnExistingNameIsPrefixed() throws Exception {
		UserListActivity list = Host.startListed();
		offer("127.0.0.2", "f.bin", DATA.length, 1);
		AlertDialog dialog = Host.dialog(null);
		assertEquals("发送者：tom\n文件名：f.bin \n大    小：19.53KB\n", shadowOf(dialog).getMessage().toString());
		RecvingFile recving = accept(list, dialog);
		waitDone(recving);
		assertArrayEquals(DATA, Files.readAllBytes(new File(Config.SAVEPATH, "f.bin").toPath()));
		assertEquals("文件接收成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(recving, R.id.recspeed).startsWith("平均速度:"));

		// A second offer of the same name must not overwrite f.bin.
		offer("127.0.0.2", "f.bin", DATA.length, 1);
		waitDone(accept(list, Host.dialog(dialog)));
		String[] names = new File(Config.SAVEPATH).list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		// With the two names sorted, the prefixed copy is expected first.
		assertTrue(names[0].endsWith("f.bin") && names[0].length() > "f.bin".length());
		assertArrayEquals(DATA, Files.readAllBytes(new File(Config.SAVEPATH, names[0]).toPath()));
	}

	@Test
	public void aCutOrRefusedTransferIsReportedAndNotMarkedDone() throws Exception {
		UserListActivity list = Host.startListed();
		// The offer claims one byte more than the server sends, so the stream ends early.
		offer("127.0.0.2", "f.bin", DATA.length + 1, 1);
		AlertDialog dialog = Host.dialog(null);
		accept(list, dialog);
		Host.idleUntil(() -> "文件接收失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(GlobalVar.fileLinkList.getFiles().get(0).isIsTransfered());

		ShadowToast.reset();
		offer("127.0.0.3", "f.bin", 1, 1); // nothing listens at 127.0.0.3
		accept(list, Host.dialog(dialog));
		Host.idleUntil(() -> "文件接收失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOfferOver2GBIsAskedAboutInTheListAndInTheChat() throws Exception {
		String asked = "发送者：tom\n文件名：big.iso \n大    小：3GB\n";
		UserListActivity list = Host.startListed();
		// 3L << 30 = 3221225472 bytes, which is beyond int range and shown as 3GB.
		offer("127.0.0.2", "big.iso", 3L << 30, 1);
		AlertDialog dialog = Host.dialog(null);
		assertEquals(asked, shadowOf(dialog).getMessage().toString());
		// The neutral button dismisses the dialog. Clicking list row 0 then opens a chat, where
		// the same offer must be asked about again.
		Host.click(dialog, AlertDialog.BUTTON_NEUTRAL);
		list.userListView.performItemClick(null, 0, 0);
		Host.next(list);
		offer("127.0.0.2", "big.iso", 3L << 30, 1);
		assertEquals(asked, shadowOf(Host.dialog(dialog)).getMessage().toString());
	}

	@Test
	public void cancelClosesTheDialogAndFetchesNothing() throws Exception {
		UserListActivity list = Host.startListed();
		offer("127.0.0.2", "f.bin", DATA.length, 1);
		AlertDialog dialog = Host.dialog(null);
		Host.click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void anOfferedFolderIsRebuilt() throws Exception {
		UserListActivity list = Host.startListed();
		// Attribute 2 and size 0 offer a folder. The server answers its request with the stream
		// built in folder.
		offer("127.0.0.2", "d", 0, 2);
		accept(list, Host.dialog(null));
		File b = new File(Config.SAVEPATH, "d/sub/b:c.txt");
		// b:c.txt is the last file in the stream, so once it has 2 bytes, a.txt is complete too.
		Host.idleUntil(() -> b.length() == 2);
		assertEquals("xy", new String(Files.readAllBytes(b.toPath())));
		assertEquals("abc", new String(Files.readAllBytes(new File(Config.SAVEPATH, "d/a.txt").toPath())));
	}
}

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
	private static final byte[] DATA = new byte[20000];
	private static ServerSocket peer;

	@BeforeClass
	public static void servePeer() throws IOException {
		new Random(1).nextBytes(DATA);
		peer = new ServerSocket(2425, 5, InetAddress.getByName("127.0.0.2"));
		Thread server = new Thread(() -> {
			while (true) {
				try (Socket socket = peer.accept()) {
					byte[] buf = new byte[200];
					int len = socket.getInputStream().read(buf);
					socket.getOutputStream().write(new String(buf, 0, len).split(":")[4].equals("96") ? DATA : folder());
				} catch (IOException e) {
					return;
				}
			}
		});
		server.setDaemon(true);
		server.start();
	}

	// d/a.txt and d/sub/b.txt, as folder entries with their headers
	private static byte[] folder() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header("d", 0, 2));
		out.write(header("a.txt", 3, 1));
		out.write("abc".getBytes());
		out.write(header("sub", 0, 2));
		out.write(header("b.txt", 2, 1));
		out.write("xy".getBytes());
		out.write(header(".", 0, 3));
		out.write(header(".", 0, 3));
		return out.toByteArray();
	}

	private static byte[] header(String name, int size, int attr) {
		String rest = name + ":" + Integer.toHexString(size) + ":" + attr + ":14=0:";
		return String.format("%04x:%s", rest.length() + 5, rest).getBytes();
	}

	private static void offer(String name, int size, int attr) throws IOException {
		Host.sendFrom("127.0.0.2", "1:" + System.nanoTime() % 100000 + ":tom:pc:" + 0x200020 + ":\0" + "0:" + name + ":"
				+ Integer.toHexString(size) + ":0:" + attr + ":\007");
	}

	private static RecvingFile accept(UserListActivity list, AlertDialog dialog) {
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
		offer("f.bin", DATA.length, 1);
		AlertDialog dialog = Host.dialog(null);
		assertEquals("发送者：tom\n文件名：f.bin \n大    小：19.53KB\n", shadowOf(dialog).getMessage().toString());
		RecvingFile recving = accept(list, dialog);
		waitDone(recving);
		assertArrayEquals(DATA, Files.readAllBytes(new File(Config.SAVEPATH, "f.bin").toPath()));
		assertEquals("文件接收成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(recving, R.id.recspeed).startsWith("平均速度:"));

		offer("f.bin", DATA.length, 1);
		waitDone(accept(list, Host.dialog(dialog)));
		String[] names = new File(Config.SAVEPATH).list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertTrue(names[0].endsWith("f.bin") && names[0].length() > "f.bin".length());
		assertArrayEquals(DATA, Files.readAllBytes(new File(Config.SAVEPATH, names[0]).toPath()));
	}

	@Test
	public void cancelClosesTheDialogAndFetchesNothing() throws Exception {
		UserListActivity list = Host.startListed();
		offer("f.bin", DATA.length, 1);
		AlertDialog dialog = Host.dialog(null);
		Host.click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void anOfferedFolderIsRebuilt() throws Exception {
		UserListActivity list = Host.startListed();
		offer("d", 0, 2);
		accept(list, Host.dialog(null));
		File b = new File(Config.SAVEPATH, "d/sub/b.txt");
		Host.idleUntil(() -> b.length() == 2);
		assertEquals("xy", new String(Files.readAllBytes(b.toPath())));
		assertEquals("abc", new String(Files.readAllBytes(new File(Config.SAVEPATH, "d/a.txt").toPath())));
	}
}

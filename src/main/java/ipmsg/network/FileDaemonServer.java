/*
 * A TCP server thread that hands out files offered by FileBrowserActivity, which stores each file
 * in OFFERS under its packet number. A peer connects and sends one file-data request packet naming
 * that packet number, a file index and a start offset. It then receives the file's bytes from that
 * offset to the end of the file. Connections are served one at a time on the accepting thread.
 */
package ipmsg.network;

import com.cx.sys.Define;

import ipmsg.etc.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the files this app has offered, on TCP port 2425 where a peer's RecvingFile connects.
 * Ends quietly when the port is already held.
 */
public class FileDaemonServer implements Runnable {
	/** 已发出的文件，按发送包的序号保存 */
	public static final Map<Integer, File> OFFERS = new ConcurrentHashMap<Integer, File>();

	@Override
	public void run() {
		ServerSocket server;
		try {
			server = new ServerSocket(2425);
		} catch (IOException e) {
			return;
		}
		for (;;) {
			// try-with-resources closes each socket after sendFile. Errors from one connection are
			// swallowed so the loop keeps accepting; these include NumberFormatException from bad
			// hex fields or a missing field.
			try (Socket socket = server.accept()) {
				sendFile(socket);
			} catch (IOException | RuntimeException ignored) {
			}
		}
	}

	// 请求：命令0x60，附加 "包序号:文件序号:起始位置:"（十六进制）
	private void sendFile(Socket socket) throws IOException {
		byte[] buf = new byte[Define.MAXBUF];
		// The bytes from a single read are taken as the whole request.
		int len = socket.getInputStream().read(buf);
		if (len <= 0) {
			return;
		}
		Command com = Command.createCommand(Arrays.copyOf(buf, len), socket.getInetAddress().getHostAddress());
		if (com == null || (com.getFlag() & Define.IPMSG_COMMASK) != Define.IPMSG_GETFILEDATA) {
			return;
		}
		String[] field = com.getAdditional().split(":");
		File file = OFFERS.get(Integer.parseInt(field[0], 16));
		// 每次只发一个文件，文件序号为0
		if (file == null || Integer.parseInt(field[1], 16) != 0) {
			return;
		}
		OutputStream out = socket.getOutputStream();
		try (InputStream in = new FileInputStream(file)) {
			// The offset is hex and lets a receiver resume; "400" skips 1024 bytes.
			in.skip(Long.parseLong(field[2], 16));
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
		out.flush();
	}
}

/*
 * Owns the single UDP socket the app uses to send and receive IPMSG packets. It offers helpers to
 * unicast or broadcast a Command and to read colon-delimited fields from a stream. init must
 * succeed before any send, because send uses msgSocket directly.
 */
package ipmsg.network;

import android.util.Log;

import com.cx.sys.Config;

import ipmsg.etc.Command;
import ipmsg.etc.GlobalVar;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UtilityNet {
	public static DatagramSocket msgSocket;	// 收发消息的UDP套接字，每个进程只打开一次

	public static synchronized void init() {
		if (msgSocket != null) {
			return;
		}
		try {
			// A failure is only logged and msgSocket stays null, so a later init call tries to
			// open it again.
			msgSocket = new DatagramSocket(Config.SelfUdpProt);
			msgSocket.setBroadcast(true);
		} catch (IOException e) {
			Log.e("UtilityNet", "init() e:" + e.getMessage());
		}
	}

	// 广播地址可由系统属性 ipmsg.broadcast 改为别的地址
	public static void broadcastUdpPacket(Command com) {
		send(com, System.getProperty("ipmsg.broadcast", Config.BROADCAST_IP));
	}

	public static void sendUdpPacket(Command com) {
		send(com, com.getIp());
	}

	private static void send(Command com, String ip) {
		try {
			byte[] buf = com.exportToBuf();
			// The destination port is this app's own configured UDP port, so peers are reached
			// only on that same port.
			msgSocket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), Config.SelfUdpProt));
		} catch (IOException e) {
			Log.e("UtilityNet", "send() e:" + e.getMessage());
		}
	}

	// 读到分隔符':'为止，至多max个字节；流结束时返回null
	public static String readDelimiter(DataInputStream in, int max) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		// The size check runs first, so once max bytes are collected it returns without reading
		// another byte. The ':' is consumed but not stored: "ab:" with max 10 gives "ab".
		while (buf.size() < max && (b = in.read()) != ':') {
			if (b < 0) {
				return null;
			}
			buf.write(b);
		}
		return buf.toString(GlobalVar.CHARACTER_ENCODING);
	}
}

/*
 * Builds, parses and serializes IPMSG packets as colon-separated GBK text. Outgoing packets come
 * from the public constructor, which takes a fresh packet number and the current GlobalVar user
 * and host names. Incoming packets come from createCommand, which also records the sender's
 * address. The ip field is set separately and tells UtilityNet.sendUdpPacket where to send.
 */
package ipmsg.etc;

import java.nio.charset.Charset;

/**
 * One IPMSG packet: "version:packetNo:senderName:senderHost:command:additional".
 */
public class Command {
	/**
	 * Seeded with the current epoch seconds. Each outgoing Command takes the next value under the
	 * class lock, so two threads in one process never get the same number.
	 */
	private static int lastPacketNo = (int) (System.currentTimeMillis() / 1000);

	private int version = 1;
	private int packetNo;
	private String senderName;
	private String senderHost;
	private long flag;
	private String additional = "";
	private String ip;	// 发往或来自的地址

	// 本程序发出的新包
	public Command(int flag) {
		synchronized (Command.class) {
			packetNo = ++lastPacketNo;
		}
		senderName = GlobalVar.USER_NAME;
		senderHost = GlobalVar.HOST_NAME;
		this.flag = flag;
	}

	private Command() {
	}

	// 解析收到的包，不是包时返回null
	public static Command createCommand(byte[] buf, String ip) {
		// The limit of 6 keeps colons inside the additional part, so "1:5:tom:pc:288:hi:x" gives
		// the additional part "hi:x". Fewer than five fields means there is no command number.
		String[] f = new String(buf, Charset.forName(GlobalVar.CHARACTER_ENCODING)).split(":", 6);
		if (f.length < 5) {
			return null;
		}
		Command com = new Command();
		try {
			com.version = Integer.parseInt(f[0]);
			com.packetNo = Integer.parseInt(f[1]);
			com.flag = Long.parseLong(f[4]);
		} catch (NumberFormatException e) {
			return null;
		}
		com.senderName = f[2];
		com.senderHost = f[3];
		if (f.length > 5) {
			com.additional = f[5];
		}
		com.ip = ip;
		return com;
	}

	public byte[] exportToBuf() {
		// The reverse of createCommand. An empty additional part still ends in a colon, e.g.
		// "1:7:tom:pc:32:".
		return (version + ":" + packetNo + ":" + senderName + ":" + senderHost + ":" + flag + ":" + additional)
				.getBytes(Charset.forName(GlobalVar.CHARACTER_ENCODING));
	}

	public void resetFlag(int flag) {
		this.flag = flag;
	}

	public long getFlag() {
		return flag;
	}

	public int getPacketNo() {
		return packetNo;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}

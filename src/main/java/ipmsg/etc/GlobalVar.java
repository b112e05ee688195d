/*
 * Process-wide static state. It covers packet identity and encoding, the blacklist, which screen
 * is in front, the screen references, the last received file list, the user list and a bounded
 * command queue. MsgDaemonProcessor acquires COMMAND_QUEUE_FULL before each pop and releases
 * COMMAND_QUEUE_EMPTY after it, so each push must pair with the opposite calls. init must run
 * before any push or pop, because the queue and the semaphores are null until then.
 */
package ipmsg.etc;

import android.os.Build;

import com.cx.sys.Config;

import ipmsg.file.ConfigBlacklist;
import ipmsg.network.UtilityNet;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import lazy.app.ipmsg.ChatActivity;
import lazy.app.ipmsg.RecvingFile;
import lazy.app.ipmsg.UserListActivity;

/**
 * The state that the screens and the network threads share.
 */
public class GlobalVar {
	public static String USER_HOME = System.getProperty("user.home");
	public static final String FILE_PATH_DELIMITER = File.separator;
	/**
	 * The same charset encodes outgoing packets and decodes received ones. Names from a peer that
	 * uses another charset would decode wrongly.
	 */
	public static final String CHARACTER_ENCODING = "GBK";
	public static String USER_NAME = Config.SelfName;
	public static String HOST_NAME = Build.MODEL;
	/**
	 * Filled by ConfigBlacklist.readConfig during init. Vector methods are synchronized, so single
	 * calls from different threads do not corrupt it.
	 */
	public static final Vector<String> BLACK_LIST = new Vector<String>();

	public static final int CurIsStart = 0;
	public static final int CurIsChat = 1;
	public static final int CurIsRec = 2;
	public static int curActivity = CurIsStart;	// 当前在前台的界面
	public static UserListActivity userListActivity;
	public static ChatActivity chatActivity;
	public static RecvingFile recvingFileActivity;
	public static FileLinkList fileLinkList;	// 最近收到的文件列表

	private static final int QUEUE_SIZE = 100;
	private static LinkedList<Command> commandQueue;
	public static Semaphore COMMAND_QUEUE_EMPTY;	// 空位
	public static Semaphore COMMAND_QUEUE_FULL;	// 已放入的命令
	private static final Vector<User> USER_LIST = new Vector<User>();

	// A new queue with new semaphores retires the processor of an earlier start, which waits on
	// the old ones.
	public static void init() {
		// Replacing the queue drops any commands still waiting from an earlier start.
		commandQueue = new LinkedList<Command>();
		COMMAND_QUEUE_EMPTY = new Semaphore(QUEUE_SIZE);
		COMMAND_QUEUE_FULL = new Semaphore(0);
		USER_NAME = Config.SelfName;
		// Cleared before reloading, so entries read by an earlier init are not duplicated.
		BLACK_LIST.clear();
		ConfigBlacklist.readConfig();
		// UtilityNet.init opens its socket only once per process, so calling init again keeps the
		// existing socket.
		UtilityNet.init();
	}

	public static synchronized void pushCommand(Command com) {
		commandQueue.addLast(com);
	}

	public static synchronized Command popCommand() {
		// removeFirst throws on an empty list, so a pop must follow a successful acquire of
		// COMMAND_QUEUE_FULL.
		return commandQueue.removeFirst();
	}

	// 已有的地址只更新，不重复
	public static synchronized void addUser(String ip, String name, String group, String host) {
		// An entry with the same address is replaced in place and keeps its position in the list.
		User user = new User(ip, name, group, host);
		int i = indexOfUser(ip);
		if (i < 0) {
			USER_LIST.add(user);
		} else {
			USER_LIST.set(i, user);
		}
	}

	public static synchronized void removeUser(String ip) {
		int i = indexOfUser(ip);
		if (i >= 0) {
			USER_LIST.remove(i);
		}
	}

	/**
	 * A linear scan by address. Its callers, addUser and removeUser, already hold the class lock.
	 */
	private static int indexOfUser(String ip) {
		for (int i = 0; i < USER_LIST.size(); i++) {
			if (USER_LIST.get(i).getIp().equals(ip)) {
				return i;
			}
		}
		return -1;
	}

	public static void clearUsers() {
		USER_LIST.clear();
	}

	/**
	 * Returns the live vector, not a copy. Iterating it while another thread calls addUser or
	 * removeUser needs the caller's own locking on it.
	 */
	public static Vector<User> getUserList() {
		return USER_LIST;
	}
}

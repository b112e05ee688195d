/*
 * The consumer thread for received packets: it blocks on GlobalVar's semaphores, pops one Command
 * at a time and dispatches on the command bits. Entry broadcasts are answered and reported to the
 * user list screen, and exits remove the user. A message is shown in the open chat, offered as a
 * file download, or opens a new chat from the user list. Screen updates go through GlobalVar's
 * activity references and the user list's handler rather than touching views from this thread.
 */
package ipmsg.network;

import android.os.Bundle;
import android.os.Message;

import com.cx.sys.Define;

import ipmsg.etc.Command;
import ipmsg.etc.FileLinkList;
import ipmsg.etc.GlobalVar;
import lazy.app.ipmsg.UserListActivity;

/**
 * Takes the received commands off GlobalVar's queue and acts on them.
 */
public class MsgDaemonProcessor implements Runnable {
	private final InterfaceFreshUsers_Start freshUsers;

	public MsgDaemonProcessor(InterfaceFreshUsers_Start freshUsers) {
		this.freshUsers = freshUsers;
	}

	@Override
	public void run() {
		try {
			for (;;) {
				// Waits for a queued command, then frees its slot. An interrupt ends the loop and
				// the thread.
				GlobalVar.COMMAND_QUEUE_FULL.acquire();
				Command com = GlobalVar.popCommand();
				GlobalVar.COMMAND_QUEUE_EMPTY.release();
				// The slot is freed before process runs, so the queue accepts new commands while
				// this one is handled.
				process(com);
			}
		} catch (InterruptedException ignored) {
		}
	}

	private void process(Command com) {
		long command = com.getFlag() & Define.IPMSG_COMMASK;
		if (command == Define.IPMSG_BR_ENTRY) {
			Command answer = new Command((int) Define.IPMSG_ANSENTRY);
			// The reply carries the name, a NUL and a group name, the same layout that addUser
			// reads from other users.
			answer.setAdditional(GlobalVar.USER_NAME + '\0' + "未分组");
			answer.setIp(com.getIp());
			UtilityNet.sendUdpPacket(answer);
			addUser(com);
		} else if (command == Define.IPMSG_ANSENTRY) {
			addUser(com);
		} else if (command == Define.IPMSG_BR_EXIT) {
			GlobalVar.removeUser(com.getIp());
			freshUsers.refreshUsers();
		} else if (command == Define.IPMSG_SENDMSG) {
			receiveMsg(com);
		}
	}

	// 上线的用户：additional 为 "用户名\0组名"
	private void addUser(Command com) {
		// Takes the part before the first NUL, and an empty name falls back to the packet's sender
		// name. For "\0grp" or an empty additional part, that part is "" and the sender field is
		// used.
		String name = com.getAdditional().split("\0")[0];
		Message msg = new Message();
		msg.what = Define.USERLIST_MSG_ADD_USER;
		Bundle bundle = new Bundle();
		bundle.putString("addUserIp", com.getIp());
		bundle.putString("addUserName", name.equals("") ? com.getSenderName() : name);
		msg.setData(bundle);
		// userListActivity must be set before commands arrive, or this call fails with a
		// NullPointerException.
		GlobalVar.userListActivity.userListHandle.sendMessage(msg);
		freshUsers.refreshUsers();
	}

	private void receiveMsg(final Command com) {
		// With the check option set, the sender gets back a RECVMSG packet whose additional part
		// is the received packet number in decimal.
		if ((com.getFlag() & Define.IPMSG_SENDCHECKOPT) != 0) {
			Command answer = new Command((int) Define.IPMSG_RECVMSG);
			answer.setAdditional(String.valueOf(com.getPacketNo()));
			answer.setIp(com.getIp());
			UtilityNet.sendUdpPacket(answer);
		}
		String additional = com.getAdditional();
		int end = additional.indexOf('\0');
		// The message text ends at the first NUL; without a NUL the whole additional part is the
		// message.
		final String words = end < 0 ? additional : additional.substring(0, end);
		final String name = com.getSenderName();
		boolean inChat = GlobalVar.curActivity == GlobalVar.CurIsChat;
		if ((com.getFlag() & Define.IPMSG_FILEATTACHOPT) != 0) {
			// When there is no NUL, end is -1, and substring(0) passes the whole text as the file
			// list.
			FileLinkList list = new FileLinkList(com.getIp(), com.getPacketNo(), additional.substring(end + 1));
			// An offer with no valid entries is dropped without notice, and the previous
			// fileLinkList stays.
			if (list.getFiles().isEmpty()) {
				return;
			}
			GlobalVar.fileLinkList = list;
			if (inChat) {
				GlobalVar.chatActivity.sendMsgToShowAcceptDialog(com.getIp(), name, list);
			} else {
				GlobalVar.userListActivity.sendMsgToShowAcceptDialog(com.getIp(), name, list);
			}
		} else if (inChat) {
			GlobalVar.chatActivity.sendAddWordsMsg(name, words);
		} else {
			final UserListActivity activity = GlobalVar.userListActivity;
			// Runs gotoChatMsg on the handler's thread instead of this one. com and words are
			// final so the Runnable can capture them.
			activity.userListHandle.post(new Runnable() {
				@Override
				public void run() {
					activity.gotoChatMsg(name, com.getIp(), words);
				}
			});
		}
	}
}

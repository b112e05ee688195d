/*
 * Lets the user pick a file from external storage and offer it to the peer whose address came in
 * the "userIp" extra. showDir keeps curDir and curFiles in step. List positions are shifted by one
 * against curFiles because row 0 is the parent entry. Confirming a file sends a message with the
 * attachment option and registers the file with FileDaemonServer under the packet number. The
 * screen then finishes with RESULT_OK.
 */
package lazy.app.ipmsg;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.app.cx.filelist.FileBrowserUtil;
import com.app.cx.tools.ActivityTools;
import com.cx.sys.Define;

import ipmsg.etc.Command;
import ipmsg.network.FileDaemonServer;
import ipmsg.network.UtilityNet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 选择要发送的文件：第一行返回上一级，点目录进入，点文件询问是否发送
 */
public class FileBrowserActivity extends ListActivity {
	private File curDir;
	private File[] curFiles;
	private String userIp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTools.setNoTitle(this);
		ActivityTools.setOrientationPortaint(this);
		setContentView(R.layout.activiyy_filebrowser);
		// getExtras() must not be null, so the starting intent has to carry "userIp".
		userIp = getIntent().getExtras().getString("userIp");
		showDir(Environment.getExternalStorageDirectory());
	}

	private void showDir(File dir) {
		curDir = dir;
		curFiles = dir.listFiles();
		// listFiles returns null for unreadable folders. The empty array then shows only the
		// parent row.
		if (curFiles == null) {
			curFiles = new File[0];
		}
		// File's natural order compares path names, so folders and files are mixed in one sorted
		// list.
		Arrays.sort(curFiles);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		items.add(item(R.drawable.folder, ".."));
		for (File f : curFiles) {
			items.add(item(f.isDirectory() ? R.drawable.folder : R.drawable.file, f.getName()));
		}
		setListAdapter(new SimpleAdapter(this, items, R.layout.list_items,
				new String[] { "icon", "name" }, new int[] { R.id.f_icon, R.id.f_text }));
	}

	private HashMap<String, Object> item(int icon, String name) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("icon", icon);
		item.put("name", name);
		return item;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {
			// At the filesystem root getParentFile returns null and the row does nothing. Going up
			// can leave the external storage folder.
			if (curDir.getParentFile() != null) {
				showDir(curDir.getParentFile());
			}
			return;
		}
		// position - 1 skips the ".." row. curFiles matches the adapter rows because both come
		// from the same showDir call.
		final File file = curFiles[position - 1];
		if (file.isDirectory()) {
			showDir(file);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.myfile_str_send)
		.setMessage(file.getName() + "\n" + FileBrowserUtil.getFileSize(file.length()))
		.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendFile(file);
			}
		})
		.setNeutralButton(R.string.str_cancle, null).show();
	}

	// 发送文件请求：附加 "\0文件序号:文件名:大小:修改时间:属性:\a"（十六进制），由 FileDaemonServer 按包序号发送
	private void sendFile(File file) {
		Command com = new Command((int) (Define.IPMSG_SENDMSG | Define.IPMSG_FILEATTACHOPT));
		// File index 0 is the only index FileDaemonServer accepts, and attribute 1 is a plain
		// file. A 20000-byte file gives the size "4e20".
		com.setAdditional("\0" + "0:" + file.getName() + ":" + Long.toHexString(file.length()) + ":"
				+ Long.toHexString(file.lastModified() / 1000) + ":1:\007");
		com.setIp(userIp);
		// Registered before sending, so the file is already known when a peer's request arrives.
		// Nothing here removes it later.
		FileDaemonServer.OFFERS.put(com.getPacketNo(), file);
		UtilityNet.sendUdpPacket(com);
		setResult(RESULT_OK);
		finish();
	}
}

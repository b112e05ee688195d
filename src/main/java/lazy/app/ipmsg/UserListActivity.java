/*
 * Shows the LAN users held in GlobalVar as a list and starts the messaging back end. onCreate runs
 * initView (network check, own IP), sets the layout, and then calls initAfterSetView, which builds
 * the adapter, refresh button and main-thread Handler and loads the config. It then calls
 * initOther, which creates the save folder, resets GlobalVar, registers this activity, starts the
 * message and file daemon threads and broadcasts a login. Updates reach the screen as messages
 * posted to userListHandle: add a user, rebuild the list, open the config dialog, or ask whether
 * to accept a file. Tapping a row opens ChatActivity, accepting a file opens RecvingFile, and the
 * exit menu broadcasts IPMSG_BR_EXIT and finishes.
 */
package lazy.app.ipmsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.cx.filelist.FileBrowserUtil;
import com.app.cx.tools.ActivityTools;
import com.app.cx.tools.NetUtil;
import com.cx.sys.Config;
import com.cx.sys.Define;
import com.waps.AdView;
import com.waps.AppConnect;

import ipmsg.etc.Command;
import ipmsg.etc.FileLinkList;
import ipmsg.etc.FileNode;
import ipmsg.etc.GlobalVar;
import ipmsg.etc.User;
import ipmsg.network.FileDaemonServer;
import ipmsg.network.InterfaceFreshUsers_Start;
import ipmsg.network.MsgDaemonProcessor;
import ipmsg.network.MsgDaemonServer;
import ipmsg.network.UtilityNet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class UserListActivity extends Activity implements
		InterfaceFreshUsers_Start, AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	public List<User> userData = new ArrayList<User>();// 实际的userData的数组
	public ListView userListView;
	/**
	 * Rows read by userListAdapter, each map with userName, userIp and userGroup keys; the adapter
	 * holds this same list, so it is cleared and refilled in place, never replaced.
	 */
	public ArrayList<HashMap<String, String>> userMap;
	public SimpleAdapter userListAdapter;
	public Button refreshUserBtn;
	/**
	 * Null until initAfterSetView runs; onCreate calls that before initOther starts threads and
	 * before any refresh can be posted.
	 */
	public Handler userListHandle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题
		initView();
		setContentView(R.layout.activity_user_list);
		// Needs setContentView to have run first, because it looks up the button and list by id.
		initAfterSetView();
		initOther();
		
		// 初始化广告连接
		AppConnect.getInstance(this);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
        // 创建WAPS广告视图
        AdView adView = new AdView(this, linearLayout);
        adView.DisplayAd(30);
	}

	public void initOther() {
		// 条件恒为真，保存目录不存在时总会创建
		if (android.os.Environment.MEDIA_MOUNTED.equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			if (!new File(Config.SAVEPATH).exists()) {
				new File(Config.SAVEPATH).mkdirs();
			}
		}
		// Resets the shared state and registers this activity before the daemon threads start, so
		// they never see the previous state.
		GlobalVar.init();
		GlobalVar.userListActivity = this;

		// The three daemon threads are started and not kept; nothing here stops or joins them.
		Thread msgThread = new Thread(new MsgDaemonProcessor(this));
		msgThread.start();

		Thread sysMsgThread = new Thread(new MsgDaemonServer());
		sysMsgThread.start();

		Thread fileThread = new Thread(new FileDaemonServer());
		fileThread.start();

		// Broadcast after the listeners are running, so answers from other hosts to the entry can
		// be received.
		login();// 登陆
		// curActivity records the screen in front; gotoChatMsg and gotoReceiving overwrite it.
		GlobalVar.curActivity = GlobalVar.CurIsStart;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			break;
		default:
			break;
		}
	}
	
	public void initAfterSetView() {
		userMap = new ArrayList<HashMap<String, String>>();
		// 用户列表上的更新按钮
		refreshUserBtn = (Button) findViewById(R.id.update_user_list);
		refreshUserBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the users, queues a redraw that shows the now empty list, then
				// re-announces itself so other hosts answer and the list fills again through later
				// add and update messages.
				GlobalVar.clearUsers();// 清空全局变量的用户
				refreshUsers();
				login();// 登陆
			}
		});
		// 用户列表上的用户
		userListView = (ListView) findViewById(R.id.userListView);

		// Each key in the String array fills the view id at the same position, so userName goes to
		// userlist_username.
		userListAdapter = new SimpleAdapter(this, userMap, R.layout.user,
				new String[] { "userName", "userIp", "userGroup" }, new int[] {
						R.id.userlist_username, R.id.userlist_userip,
						R.id.userlist_usergroup });
		userListView.setAdapter(userListAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int idx, long id) {
				// idx indexes userMap, which keeps the order of GlobalVar.getUserList() as of the
				// last updateUserListView.
				String name = userMap.get(idx).get("userName");
				String ip = userMap.get(idx).get("userIp");
				gotoChatMsg(name, ip, "");
			}

		});

		// Created in onCreate, so handleMessage runs on the main thread.
		userListHandle = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				Bundle bundle = msg.getData();
				// getData() never returns null here, but fromIp and fromName are null except for
				// USERLIST_MSG_SHOW_ACCEPT_FILE, the only code that sets them.
				String getIp = bundle.getString("fromIp");// 发送和接受都有此属性
				String getName = bundle.getString("fromName");
				switch (msg.what) {
				// This only adds the user to GlobalVar; the screen changes only after a
				// USERLIST_MSG_UPDATE_USER_LIST message.
				case Define.USERLIST_MSG_ADD_USER:// 上线登记(发送者所收)
					// The user goes in with its group and the last argument empty; only name and
					// IP come from the message.
					String addUserName = msg.getData().getString(
							"addUserName");
					GlobalVar
							.addUser(msg.getData().getString("addUserIp"), addUserName, "", "");
					break;

				case Define.USERLIST_MSG_MODIFY_DIRPATH:// 显示配置对话框
					ActivityTools.showConfigDialog(UserListActivity.this);
					break;

				case Define.USERLIST_MSG_UPDATE_USER_LIST:// 刷新用户列表
					updateUserListView();

					break;

				case Define.USERLIST_MSG_SHOW_ACCEPT_FILE:// 询问是否接收文件
					showAcceptDialog(getIp, getName,
							bundle.getString("fileName"), bundle.getString("filePath"), bundle.getString("fileSize"));
					break;
				default:
					break;

				}
			}
		};

		ActivityTools.readConfig(this);// 载入配置文件
		// A missing or empty own name marks the first run and opens the config dialog.
		if (Config.SelfName == null || Config.SelfName.equals("")) {
			// With SelfName null or empty the loop condition is false, so exactly one message is
			// queued; the dialog appears once the main thread reaches it, after onCreate returns.
			do {
				Config.IsFirstRun = true;
				android.os.Message msg = new android.os.Message();
				msg.what = Define.USERLIST_MSG_MODIFY_DIRPATH;
				userListHandle.sendMessage(msg);
			} while(Config.SelfName != null && Config.SelfName.getBytes().length > 20);
		} else {
			Config.IsFirstRun = false;
		}
	}

	public void initView() {
		ActivityTools.setNoTitle(this);
		ActivityTools.setOrientationPortaint(this);
		// Only warns when there is no network; start-up continues and other code can read
		// Config.IsNetOk.
		Config.IsNetOk = ActivityTools.isNetworkAvailable(this);// 网络是否正常
		if (Config.IsNetOk == false) {// wifi没有开启
			Toast.makeText(this, R.string.srr_wifi_unable, Toast.LENGTH_LONG).show();
		}
		Config.SelfIp = NetUtil.getLocalIpAddress();
	}

	/**
	 * Posts instead of calling updateUserListView directly, so any thread can ask for a refresh
	 * while the rebuild still runs on the main thread.
	 */
	public void refreshUsers() {
		android.os.Message msg = new android.os.Message();
		msg.what = Define.USERLIST_MSG_UPDATE_USER_LIST;
		userListHandle.sendMessage(msg);
	}

	// 按GlobalVar中的userList更新列表
	public void updateUserListView() {
		// Rebuilds every row from GlobalVar; with three users there are three trimmed rows and the
		// button ends with 在线用户3人.
		Vector<User> ul = GlobalVar.getUserList(); // 数组的值
		userMap.clear();// 先清空Map中的用户
		// 将userData的东西弄到Map中
		for (int i = 0; i < ul.size(); ++i) {
			HashMap<String, String> user = new HashMap<String, String>();
			user.put("userName", ul.get(i).getName().trim());
			user.put("userIp", ul.get(i).getIp().trim());
			user.put("userGroup", ul.get(i).getGroup().trim());
			userMap.add(user);
		}
		userListAdapter.notifyDataSetChanged();
		refreshUserBtn.setText("更新列表|在线用户" + userMap.size() + "人");
	}

	// 跳转到聊天窗口
	public void gotoChatMsg(String name, String ip, String word) {
		// Set before starting the chat screen so background code can tell which screen is active.
		GlobalVar.curActivity = GlobalVar.CurIsChat;
		Intent it = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userName", name);
		bundle.putString("userIp", ip);
		// A tap on a row passes an empty word.
		bundle.putString("word", word);
		it.putExtras(bundle);
		startActivity(it);
	}


	public void gotoReceiving(String name, String ip, String fileName)
	{
		// Marks the receive screen as current before it starts, like gotoChatMsg does for chat.
		GlobalVar.curActivity = GlobalVar.CurIsRec;
		Intent it = new Intent(this,RecvingFile.class);
		Bundle bundle=new Bundle();
		bundle.putString("userName", name);
		bundle.putString("userIp", ip);
		bundle.putString("fileName", fileName);
		it.putExtras(bundle);
		startActivity(it);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void exit()// 退出通信
	{
		Command tmpCom;
		// Broadcast with the user name when leaving; login broadcasts IPMSG_BR_ENTRY.
		tmpCom = new Command((int) Define.IPMSG_BR_EXIT);
		tmpCom.setAdditional(GlobalVar.USER_NAME);
		UtilityNet.broadcastUdpPacket(tmpCom);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is cleared and refilled with the three items on each call.
		menu.clear();
		menu.add(0, Define.MENU_SETTING, 0, "设置").setIcon(R.drawable.menu_option);
		menu.add(0, Define.MENU_EXIT, 0, "退出").setIcon(R.drawable.menu_exit);
		menu.add(0, Define.MENU_OTHERS, 0, "精品软件排行").setIcon(R.drawable.others);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = false;
		Message msg;
		switch (item.getItemId()) {
		case Define.MENU_SETTING:// 配置
			msg = new Message();
			msg.what = Define.USERLIST_MSG_MODIFY_DIRPATH;
			userListHandle.sendMessage(msg);
			rtn = true;
			break;
		case Define.MENU_EXIT:
			Log.i("UserListActivity", "onOptionsItemSelected() MENU_EXIT");
			exit();
			this.finish();
			rtn = true;
			break;
		case Define.MENU_OTHERS:
			AppConnect.getInstance(this).showOffers(this);
			break;
		}
		// MENU_OTHERS opens the offers screen but still returns false.
		return rtn;
	}

	// 通知界面弹出接收文件的询问框
	public void sendMsgToShowAcceptDialog(String fromIp, String fromName, FileLinkList list) {
		// Only the first FileNode is offered; any further entries in the list are not shown in the
		// dialog.
		FileNode file = list.getFiles().get(0);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("fromIp", fromIp);
		bundle.putString("fromName", fromName);
		bundle.putString("fileName", file.getFileName());
		bundle.putString("filePath", file.getFileName());
		// The size travels as text and is parsed back with Long.valueOf in showAcceptDialog.
		bundle.putString("fileSize", String.valueOf(file.getFileLen()));
		msg.setData(bundle);
		msg.what = Define.USERLIST_MSG_SHOW_ACCEPT_FILE;
		userListHandle.sendMessage(msg);
	}
	
	// 将参数中的文件名弄到弹出框中，并弹出
	public void showAcceptDialog(final String fromIp, final String fromName
			, final String fileName, String filePath, String fileSize) {
		// Long.valueOf turns "2048" back into 2048; text that is not a number throws
		// NumberFormatException here, on the main thread.
		String showStr = "发送者：" + fromName + "\n文件名：" + fileName
				+ " \n大    小：" + FileBrowserUtil.getFileSize(Long.valueOf(fileSize)) + "\n";
		new AlertDialog.Builder(this).setTitle(R.string.str_isAccept)
		.setMessage(showStr)
		.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 用户接收后弄到另一个界面
						gotoReceiving(fromName, fromIp, fileName);
					}
				})
				.setNeutralButton(R.string.str_cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// 用户取消接受
								dialog.cancel();
							}
						}).show();
	}

	// 登陆到局域网！
	private void login() {
		Command tmp = new Command((int) Define.IPMSG_BR_ENTRY);
		// The entry payload is the user name, a NUL separator, then the group name 未分组, as IP
		// Messenger's entry packet lays them out.
		tmp.setAdditional(GlobalVar.USER_NAME + '\0' + "未分组");
		UtilityNet.broadcastUdpPacket(tmp);
	}

	@Override
	public View makeView() {
		return null;
	}
	
    @Override
    public void onPause() {
    	Log.d("", "onPause");
        super.onPause();
        // 释放广告连接
        AppConnect.getInstance(this).finalize();
     }
}

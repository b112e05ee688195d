/*
 * Shows a one-to-one chat screen. It reads the peer's name and IP from the launching intent, lists
 * messages newest first, and sends typed text as a UDP command to that IP. Callers hand in
 * incoming text, file offers and directory listings through the public sendMsg… methods. These
 * pack values into a Bundle and post them to sendMsgHandle, so list updates and dialogs run on the
 * main thread where the handler was created. It stores itself in GlobalVar.chatActivity so those
 * callers can reach it.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.cx.filelist.FileBrowserUtil;
import com.app.cx.tools.ActivityTools;
import com.cx.sys.Config;
import com.cx.sys.Define;

import ipmsg.etc.Command;
import ipmsg.etc.FileLinkList;
import ipmsg.etc.FileNode;
import ipmsg.etc.GlobalVar;
import ipmsg.network.UtilityNet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聊天界面
 *
 */
public class ChatActivity extends Activity {

	//用于显示聊天对象的文本框
	TextView tv1;
	/**
	 * Both are cleared to empty text during setup and are not set again in this class.
	 */
	TextView tv2;
	TextView tv3;
	
	//用于显示聊天内容的列表视图
	ListView lv;
	
	//列表视图的适配器
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Maps each entry's "userName" and "message" keys onto the two text views of chat_msg_list; it
	 * must be notified after listItem changes.
	 */
	SimpleAdapter listItemAdapter;
	
	//输入框
	EditText editarea;
	
	Button btn_sendfile;
	Button btn_sendmsg;
	
	//用来传送消息的Handler
	public Handler sendMsgHandle;
	
	/**
	 * These come from the launching intent; sendMsg sends every outgoing command to userIp.
	 */
	String userName;
	String userIp;
	
	/**
	 * Handles taps on entries in showDirAcceptDialog; it only writes a log line.
	 */
	DialogInterface.OnClickListener dirListClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.i("", "..");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setContentView(R.layout.activity_chat);
		// This must follow setContentView, because findViewById finds nothing before the layout is
		// inflated.
		initViewAfterSetView();
		//一些全局的初始化设置
		GlobalVar.chatActivity = this;
		
	}

	/**
	 * Requests a window with no title and a portrait orientation through ActivityTools.
	 */
	public void initView(){
		ActivityTools.setNoTitle(this);
		ActivityTools.setOrientationPortaint(this);
	}

	/**
	 * Wires the buttons, list and handler, then reads the intent extras. The extras must exist and
	 * carry a non-null "word", because it is trimmed without a null check.
	 */
	public void initViewAfterSetView(){
		tv1 = (TextView)this. findViewById(R.id.tv1);
		tv2= (TextView)this. findViewById(R.id.tv2);
		tv3 =(TextView)this.  findViewById(R.id.tv3);
		btn_sendfile = (Button)findViewById(R.id.sendfile);
		btn_sendmsg =  (Button)findViewById(R.id.sendmsg);
		
		btn_sendfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoSendFile(userName, userIp);
				// Records the pending request type; onActivityResult switches on it.
				Config.SF_WHAT = Config.SF_SEND_FILE;
			}
		});
		
		btn_sendmsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMsg();
				// The flag is set on every click, even when sendMsg rejects the text.
				Config.SF_CHAT_MSG = true;
			}
		});
		lv = (ListView)findViewById(R.id.ListView01);
		//生成动态数组，并且转载数据
		listItem = new ArrayList<HashMap<String,String>>();
        //生成适配器，列表项与动态数组的元素一一对应
        listItemAdapter = new SimpleAdapter(this,listItem,//数据源
                R.layout.chat_msg_list,//ListItem的XML实现
                //动态数组中对应的键
                new String[] {"userName", "message"}, 
                //列表项XML文件里面的两个TextView ID
                new int[] {R.id.userlist_username,R.id.userlist_userip}
        );
        //添加并且显示
        lv.setAdapter(listItemAdapter);
		editarea = (EditText)findViewById(R.id.editarea);
		
		//用来传送消息的Handler
		sendMsgHandle = new Handler() {

			// Every message type first copies fromIp and fromName into Config. Posts from
			// sendAddWordsMsg carry no "fromIp", so Bundle.getString returns null and
			// Config.chatIp becomes null.
			@Override
			public void handleMessage(Message m) {
				Bundle b = m.getData();
				String fromIp = b.getString("fromIp") ;
				String fromName = b.getString("fromName");
				Config.chatIp = fromIp;
				Config.chatName = fromName;
				
				String fileName; //传文件
				String filePath;
				String fileSize;

				String message;  //传目录
				
				String words;

				switch(m.what){
					// A single-file offer; all three file fields are passed on unchanged to the
					// accept dialog.
					case Define.USERLIST_MSG_SHOW_ACCEPT_FILE:
						fileName = b.getString("fileName") ;
						filePath = b.getString("filePath");
						fileSize = b.getString("fileSize");
						showAcceptDialog(fromIp, fromName, fileName, filePath,fileSize);
						break;
					
					// A listing arrives as records split by '\r', each with fields split by the
					// backspace character. For example, "a.txt␈/s␈/f␈12\rb.txt␈x␈y␈3" gives the
					// entries "1. a.txt(12)" and "2. b.txt(3)", with "/s" and "/f" passed on as
					// the first record's paths.
					case Define.CHAT_MSG_SHOW_ACCEPT_DIR:
						message = b.getString("message");
						if(message == null){
							break;
						}
						String[] fl = message.split("\r");
						String[] first = fl[0].split("\b");
						// If the first record has fewer than four fields, the whole listing is
						// ignored. Shorter records after it are only skipped.
						if(first.length < 4){
							break;
						}
						ArrayList<String> entries = new ArrayList<String>();
						for(int i=0;i< fl.length;i++){
							String[] temp = fl[i].split("\b");
							if(temp.length < 4){
								continue;
							}
							// Numbering comes from entries.size(), so skipped records leave no
							// gaps.
							entries.add((entries.size()+1)+". "+temp[0]+"("+temp[3]+")");
						}
						String[] file_list = entries.toArray(new String[entries.size()]);
						showDirAcceptDialog(fromIp, fromName, file_list,  first[1],first[2]);  //目录对象
						break;
						
					// Plain chat text; it is stored in Config.chatWord and shown at the top of the
					// list.
					case Define.CHAT_MSG_CHAT_MSG:
						words = b.getString("words");
						
						Config.chatWord = words;
						
						addWords(fromName,words);
						
						break;
						
					// Shows the report text carried under "toast_mag" as a short toast.
					case Define.CHAT_MSG_RECEIVE_FILE_REPORT:
						String toast_mag = b.getString("toast_mag");
						Toast.makeText(ChatActivity.this, toast_mag, Toast.LENGTH_SHORT).show();
						break;
						
					default:
						break;
				}
				
			}
			
		};
		
		//接收聊天对象的名字和IP，以及对方发来的话
		Bundle b = this.getIntent().getExtras();
		userName = b.getString("userName");
		userIp = b.getString("userIp");
		String word = b.getString("word");
		
		if(!word.trim().equals("")){   //接收对方传过来的字，显示到列表上
			addWords(userName,word);
		}

		// Clears both lines, so only tv1 shows content.
		tv2.setText("");
		tv3.setText("");

		// Writes the chat heading into tv1.
		setChatWith(userName);
	}
	
	//--------------------------------
	//设置对话的用户
	//--------------------------------
	public void setChatWith(String userName) {
		tv1.setText("正在与 " + userName + " 聊天：");	
	}
	
	private void sendMsg(){
		String str = editarea.getText().toString();
		if(str.trim().equals("")){
			Toast.makeText(this, "您忘了说话了", Toast.LENGTH_SHORT).show();
		}
		else if((str.length() > 1000) || (str.length() > (1000-GlobalVar.USER_NAME.length()-GlobalVar.HOST_NAME.length()))){
			Toast.makeText(this, "请长话短说", Toast.LENGTH_SHORT).show();
		}
		else{
			// The command is built with the fixed value 288 and carries the text as its additional
			// field. The text is echoed locally as "我" before being sent to userIp.
			Command tmpCom = new Command(288);
			tmpCom.setAdditional(str);
			addWords("我",str);
			tmpCom.setIp(userIp);
			
			UtilityNet.sendUdpPacket(tmpCom);
			// Input is cleared only on this path, so rejected text stays in the box for editing.
			editarea.setText("");
		}
	}
	
	//----------------------------------
	//在顶端显示消息
	//----------------------------------
	public void addWords(String fromName,String words){
		// Inserts at index 0, so the newest line shows at the top. It touches the adapter
		// directly, so it belongs on the handler's thread; sendAddWordsMsg routes to it from
		// elsewhere.
		HashMap<String, String> wordMap = new HashMap<String, String>();
        wordMap.put("userName", fromName + "说：");
        wordMap.put("message", words);
        listItem.add(0,wordMap);
        listItemAdapter.notifyDataSetChanged();
	}
	
	public void sendAddWordsMsg(String fromName,String words){
		// Posts a CHAT_MSG_CHAT_MSG message without "fromIp", which handleMessage then reads as
		// null.
		Message m = new Message();
		m.what = Define.CHAT_MSG_CHAT_MSG;
		
		Bundle b = new Bundle();
		b.putString("fromName", fromName);
		b.putString("words", words);
		m.setData(b);
		
		sendMsgHandle.sendMessage(m);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is examined, and its inner switch has only a default branch, so results
		// have no effect here.
		switch(resultCode){
			case Activity.RESULT_OK:
					switch(Config.SF_WHAT){
						default:
							break;
					}
					break;
		}
	}
	
	/**
	 * 接收文件,得到文件所需要的信息
	 * 是否接收
	 * 发消息到主线程
	 */
	public void sendMsgToShowAcceptDialog(String fromIp,String fromName,String fileName,String filePath,String fileSize){
		// Passes all five strings through unchanged. fileSize must be decimal text, because
		// showAcceptDialog parses it with Long.valueOf.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("fromIp", fromIp);
		b.putString("fromName", fromName);
		b.putString("fileName", fileName);
		b.putString("filePath", filePath);
		b.putString("fileSize", fileSize);
		m.setData(b);
		m.what = Define.USERLIST_MSG_SHOW_ACCEPT_FILE;
		sendMsgHandle.sendMessage(m);
	}
	
	/**
	 * 接收desktop单个文件
	 */
	public void sendMsgToShowAcceptDialog(String fromIp,String fromName,FileLinkList list){
		// The list must hold at least one file, or get(0) throws. Only the first FileNode is
		// offered. Its name is used as both fileName and filePath, and its length becomes a
		// decimal string.
		FileNode f = list.getFiles().get(0);
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("fromIp", fromIp);
		b.putString("fromName", fromName);
		b.putString("fileName", f.getFileName());
		b.putString("filePath", f.getFileName());
		b.putString("fileSize", ""+f.getFileLen());
		m.setData(b);
		m.what = Define.USERLIST_MSG_SHOW_ACCEPT_FILE;
		sendMsgHandle.sendMessage(m);
	}
	
	/**
	 * 收到了发来的文件列表
	 */
	public void  sendMsgToShowAcceptDirDialog(String fromIp,String fromName,String message){
		// The raw listing text is parsed later, on the handler's thread, in the
		// CHAT_MSG_SHOW_ACCEPT_DIR case.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("fromIp", fromIp);
		b.putString("fromName", fromName);
		b.putString("message", message);
		m.setData(b);
		m.what = Define.CHAT_MSG_SHOW_ACCEPT_DIR;
		sendMsgHandle.sendMessage(m);
	}
	
	/**
	 * 点击是否接收
	 */
	public void showAcceptDialog(final String fromIp,final String fromName,final String fileName,final String filePath,final String fileSize){
		// fileSize must be a decimal that fits in a long, or Long.valueOf throws.
		String msg = "发送者："+fromName+"\n"+"文件名："+fileName+" "+"\n"+"大    小："+FileBrowserUtil.getFileSize(Long.valueOf(fileSize))+"\n";
		// OK hands the sender and file name to gotoReceiving; Cancel only dismisses the dialog.
		new AlertDialog.Builder(this)
		 .setTitle(R.string.str_isAccept)
		 .setMessage(msg)
		 .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				gotoReceiving(fromName, fromIp, fileName);	
			 }
		 })
		 .setNeutralButton(R.string.str_cancle, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();	
			 }
		 })
		 .show();
	}
	
	/**
	 * Shows the numbered entries built in handleMessage; taps on an entry go to
	 * dirListClickListener.
	 */
	public void showDirAcceptDialog(final String fromIp,final String fromName,String[] file_list,String firstSavePath,String firstFromPath){
		new AlertDialog.Builder(this)
		 .setTitle(R.string.str_isAccept)
		 .setItems(file_list, dirListClickListener)
		 .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 }
		 })
		 .setNeutralButton(R.string.str_cancle, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();	
			 }
		 })
		 .show();
	}
	
	/**
	 * Opens FileBrowserActivity with the peer's name and IP, using Config.SF_SEND_FILE as the
	 * request code.
	 */
	public void gotoSendFile(String name,String ip){
			//发送请求
		Intent i = new Intent(this,FileBrowserActivity.class);
		Bundle b = new Bundle();
		b.putString("userName", name);
		b.putString("userIp", ip);
		i.putExtras(b);
		this.startActivityForResult(i, Config.SF_SEND_FILE);
	}
	
	/**
	 * Marks the receiving screen as current in GlobalVar before starting RecvingFile with the
	 * sender and file name.
	 */
	public void gotoReceiving(String name,String ip,String fileName){
		//接收
			GlobalVar.curActivity = GlobalVar.CurIsRec;
			Intent i = new Intent(this,RecvingFile.class);
			Bundle b = new Bundle();
			b.putString("userName", name);
			b.putString("userIp", ip);
			b.putString("fileName", fileName);
			i.putExtras(b);
			this.startActivity(i);
	}
}

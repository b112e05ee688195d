/*
 * Downloads every entry of the shared GlobalVar.fileLinkList that is not yet marked transferred,
 * saving it under Config.SAVEPATH and showing progress. onCreate registers the activity in
 * GlobalVar and starts RecvingDeamon, which opens one TCP connection per entry, sends a data
 * request, then streams either one regular file or a whole directory tree. The worker thread never
 * touches views; it posts Bundle messages through the send*Msg helpers to the handler built in
 * initAfterSetView, which updates the labels, shows toasts and refreshes the list. The socket,
 * both streams, flist, fileOut and num are shared by the worker methods, so initSocket must run
 * before any read.
 */
package lazy.app.ipmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.cx.tools.ActivityTools;
import com.cx.sys.Config;
import com.cx.sys.Define;

import ipmsg.etc.Command;
import ipmsg.etc.FileLinkList;
import ipmsg.etc.FileNode;
import ipmsg.etc.GlobalVar;
import ipmsg.network.UtilityNet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 接收文件的功能类
 */
public class RecvingFile extends Activity{  	
    /** checkFlag used to specific the state of the file receive */
    boolean cancelSafe=false;
    /**
     * Checked by run() only after an entry finishes: when set, that entry stays unmarked and will
     * be fetched again. Neither flag is checked inside the read loops.
     */
    boolean cancelNow=false;
    /** if true, existing files are overwritten instead of renamed */
    boolean replace;
    /**接收文件的文件流*/
	private DataOutputStream fileOut;
	/** 接收文件的信息列表*/
	private FileLinkList flist;
	
	/**
	 * Streams of the current entry's connection, replaced by initSocket for every entry and closed
	 * by closeSocket.
	 */
	private DataOutputStream outputStream;
	private DataInputStream inputStream;
	private Socket socket;
	/**
	 * One more than the number of regular files completed so far; compared with the list size to
	 * decide when to show the average speed.
	 */
	public int num=1;

	private TextView percent;//显示接收百分比
	private TextView title,rec_speed;
	
    private ListView rec_list;
    
    /**
     * List rows, newest first, because each added file is inserted at index 0.
     */
    ArrayList<HashMap<String, Object>> receiveListData=new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> receiveFile=new HashMap<String, Object>();
    private SimpleAdapter rec_adapter;   
    public Handler handle;
	//根据本类创建接收程序deamon的线程，当前句柄传入
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, while initAfterSetView runs after it because findViewById
		// needs the inflated layout.
		initView();
		setContentView(R.layout.activity_recving);
		initAfterSetView();
		GlobalVar.recvingFileActivity=this;
		// The worker may post messages at once, but the handler handles them on the main thread
		// only after onCreate returns, so rec_adapter is already assigned by then.
		new Thread(new RecvingDeamon()).start();
		rec_adapter =new SimpleAdapter(this,
				receiveListData,
				R.layout.rec_list_items,
	             new String[]{"fileName","receivePercent"},
			     new int[]{R.id.rec_fname,R.id.rec_state});
		rec_list.setAdapter(rec_adapter);
	}

	public void initView() {
		ActivityTools.setNoTitle(this);
		ActivityTools.setOrientationPortaint(this);
	}

	public void initAfterSetView() {
		title = (TextView) findViewById(R.id.title);
		rec_list = (ListView) findViewById(R.id.rec_list);
		percent = (TextView) findViewById(R.id.percent);
		rec_speed= (TextView) findViewById(R.id.recspeed);
		 // Created on the UI thread, so handleMessage runs there and may update views.
		 handle=new Handler(){    //创建Handle 对象，负责UI刷新 
	            public void handleMessage(Message m)
	            {
	                Bundle b=m.getData();
	                switch (m.what)
	                {
	                    case Define.RECEIVE_FILE_STATE:                    //public void sendStateMsg(String percent) 传来的信息
	                       String p =b.getString("percent");
	                       percent.setText(p);
	                       break;
	                    case Define.RECEIVE_FILE_SHOW_MSG:                    //public void sendShowMsgNotice(String msg) 发来的消息
	                       String msg =b.getString("msg");
	                       Toast.makeText(RecvingFile.this, msg, Toast.LENGTH_SHORT).show();
	                     break;
	                    case Define.RECEIVE_FILE_LIST_PERCENT:                    //public void sendListStateMsg(String p) 发来的消息
		                   String p2 =b.getString("receivePercent");
		                   // Index 0 is the row from the latest ADDFILE message; getRegularFile
		                   // posts that message before any percent update, and the queue keeps the
		                   // order, so the row already exists.
		                   receiveListData.get(0).put("receivePercent", p2);
		                   rec_adapter.notifyDataSetChanged();
		                 break;
		             case Define.RECEIVE_FILE_LIST_ADDFILE:                    //public void sendAddListMsg(String fn) 发来的消息
		                   String fn =b.getString("fileName");
		                   HashMap<String, Object> receiveFile=new HashMap<String, Object>();
		                   receiveFile.put("fileName", fn);
		                   receiveFile.put("receivePercent", "");
		                   receiveListData.add(0,receiveFile);
		                   rec_adapter.notifyDataSetChanged();                  
		                 break;
		             case Define.RECEIVE_FILE_RECSPEED:                    //public void sendSpeedMsg(String recspeed) 发来的消息
		                   String rs =b.getString("recspeed");
		                   rec_speed.setText(rs);
		                 break;
	                }
	        }
	    };				
	}


	public void sendAddListMsg(String fn){ //发送文件列表消息
	       Message m=new Message();  
	        m.what=Define.RECEIVE_FILE_LIST_ADDFILE;
	        Bundle b=new Bundle();
	        b.putString("fileName", fn);
	        m.setData(b);
	        handle.sendMessage(m);      	
	}	
	
	public void sendListStateMsg(String p){ //更新列表消息
	       Message m=new Message();  
	        m.what=Define.RECEIVE_FILE_LIST_PERCENT;
	        Bundle b=new Bundle();
	        b.putString("receivePercent", p);
	        m.setData(b);
	        handle.sendMessage(m);      	
	}
    /**
     * 关闭socket连接 
     */
    private void closeSocket(){
        // If an earlier close throws, the later closes are skipped and only the error is logged.
        try {
            outputStream.close();
            inputStream.close();
            socket.close();
        } catch (IOException ex) {
            Log.e("RecvingFile","closeSocket() e="+ex.getMessage());
        }
    }
	
    /**
     * 初始化socket连接 
     */
    private void initSocket() throws IOException{
        try {
            // A new connection on port 2425 is opened for every entry that is still pending.
            socket=new Socket(flist.getIp(),2425);//得到该用的ip地址和默认端口
            outputStream=new DataOutputStream(socket.getOutputStream());
            inputStream=new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        } catch (Exception e) {
            Log.e("RecvingFile","initSocket() e:"+e.getMessage());
            // Rethrown so that run() stops the whole transfer.
            throw e;
        }
    }
    
	public void sendStateMsg(String percent){ //更新百分比消息
       Message m=new Message();  
        m.what=Define.RECEIVE_FILE_STATE;
        Bundle b=new Bundle();
        b.putString("percent", percent);
        m.setData(b);
        handle.sendMessage(m);      	
}
	public void sendSpeedMsg(String recspeed){ //更新速度消息
	       Message m=new Message();  
	        m.what=Define.RECEIVE_FILE_RECSPEED;
	        Bundle b=new Bundle();
	        b.putString("recspeed", recspeed);
	        m.setData(b);
	        handle.sendMessage(m);      	
	}	
	
	public void sendShowMsgNotice(String msg){
	       Message m=new Message();  
	        m.what=Define.RECEIVE_FILE_SHOW_MSG;
	        Bundle b=new Bundle();
	        b.putString("msg", msg);
	        m.setData(b);
	        handle.sendMessage(m);      	
	}
	public void gotoChatMsg(String name,String ip,String word)
	{
		GlobalVar.curActivity=GlobalVar.CurIsChat; //将当前地址设为聊天
		Intent i = new Intent(this, ChatActivity.class);
		Bundle b=new Bundle();
		b.putString("userName", name);
		b.putString("userIp", ip);
		b.putString("word", word);
		i.putExtras(b);
		startActivity(i);		
	}


	/**
	 * 接收文件的后台线程
	 */
	class RecvingDeamon extends Thread{
	    String path = Config.SAVEPATH;	 //初始路径就是默认的保存路径
	    @Override
		public void run(){
	    	// One command object is reused; its additional text and flag are reset for every
	    	// entry.
	    	Command com1 = new Command((int) Define.IPMSG_GETFILEDATA);
	    	 //获得信息列表
	    	flist = GlobalVar.fileLinkList;
			try {
				for(int i=0;i<flist.getFiles().size();i++){
					//如果文件列表中还有文件没有接受完毕
					if(!flist.getFiles().get(i).isIsTransfered()){
						initSocket();	//建立一个socket连接
						//包序号 + : + 要接收的文件序号 + : + 接收起始位置，本程序默认为0 +  ：	
						com1.setAdditional(Integer.toHexString(flist.getPacketNo())+":"+Integer.toHexString(i)+":"+Integer.toHexString(0)+":");
						//由于只发送普通文件或目录项，直接解析接收
						if(flist.getFiles().get(i).getFileKind()==1){
							//请求普通文件数据
							com1.resetFlag((int) Define.IPMSG_GETFILEDATA);
							// The request text is packetNo:index:0: in hex, e.g. packet 26 and
							// entry 10 give "1a:a:0:"; the offset is always 0, so a file is always
							// fetched from its start.
							outputStream.write(com1.exportToBuf());
							outputStream.flush();
							//进行文件流的读取
							getRegularFile(getPath(Config.SAVEPATH,flist.getFiles().get(i).getFileName()),flist.getFiles().get(i).getFileLen());
							}else if(flist.getFiles().get(i).getFileKind()==2){
								//请求目录文件
								com1.resetFlag(98);
								// Directory entries use flag 98 instead, and the reply is a series
								// of headers that getDir parses.
								outputStream.write(com1.exportToBuf());outputStream.flush();
								getDir();//读取发过来的整个目录，调用此函数
							}
						// Closed after every entry, even when the entry was cancelled.
						closeSocket();   //关闭当前连接
						if(!cancelNow)   //如果没有点击按钮取消
							//整个文件读取完毕
							flist.getFiles().get(i).setIsTransfered(true);
                        // A safe cancel still finishes the current entry but stops before the next
                        // one.
                        if (cancelSafe) //安全取消时，不再接收后续文件
						{
							break;  //直接跳出循环
						}					
					}
				}
	         } catch (IOException ex) {
				// Any IOException ends the loop, so this and all later entries stay pending.
				Log.e("RecvingDeamon", "run() e:"+ex.getMessage());
				// Skips closing when no stream has been opened yet.
				if(inputStream!=null)
					closeSocket();   //关闭出错的连接
				sendShowMsgNotice("文件接收失败");
			}
		}
	    /**
	     * 获得一个文件在文件系统中要放置的位置 
	     */
	    private String getPath(String path, String filename){
	        //不覆盖时，给重名文件加前缀直到不再重名
	        if(!replace)
	             while (new File(path + GlobalVar.FILE_PATH_DELIMITER + filename).exists())
	             {
	    		 // E.g. if a.txt and [飞鸽]a.txt both exist, the name becomes [飞鸽][飞鸽]a.txt.
	    		 filename = "[飞鸽]" + filename;
	             }
	        return path + GlobalVar.FILE_PATH_DELIMITER + filename;

	    }
	    /**
	     * 读取所请求的普通文件 
	     */
	   private void getRegularFile(String path, long fileLen) throws IOException{
		   // The row is added before any data, so later percent updates go to this file.
		   sendAddListMsg(path);
		   int read=-1;
		   int readonce=8092;
		   byte[] buf = new byte[8092];
		   long rest=fileLen;
		   long recspeed=0;  //以kb为单位
		   long averspeed=0;
		   // Bytes between progress updates: max(fileLen/100, 8092). A 1,000,000-byte file updates
		   // every 10,000 bytes, reaching about 100; a 100,000-byte file updates every 8092 bytes,
		   // so the counter only reaches about 12 before completion.
		   long recvPercent=(fileLen/100>8092?fileLen/100:8092);
		   int counter=1;
		   long start_time;
		   long used_time;
			   try {
				if(isInsideSaveDir(path)){
					fileOut = new DataOutputStream(new BufferedOutputStream(   //文件流
							    			new BufferedOutputStream(new FileOutputStream(path))));
				}else{
					fileOut = null;   //位于保存目录之外，只读取数据不写入
				}
				sendStateMsg("接收百分比："+0+"%");   //更新接收百分比
				sendSpeedMsg("传输速度:"+recspeed+"KB/S"); //第一次为：传输速度:0KB/S
				start_time=System.currentTimeMillis();
				while(inputStream!=null){     //首先判断输入流是否为空，不为空,那么就开始读数据：
					// Clamped so that no byte past this file is read, because in a directory reply
					// the next header follows right after the data.
					if(readonce>rest){
						readonce=(int) rest;
					}
					read= inputStream.read(buf,0,readonce);
					if(read==-1)
						throw new EOFException();   //连接在文件读完之前断开
					rest-=read;
					// Outside the save directory the bytes are still read and dropped, which keeps
					// the stream aligned for the next header.
					if(fileOut!=null)
						fileOut.write(buf, 0, read);//写入到正在建立的文件流里。

					// Each chunk is at most 8092 bytes and the step is at least 8092, so one read
					// crosses at most one threshold.
					if(fileLen-rest > recvPercent)
					{
						recvPercent+=(fileLen/100>8092?fileLen/100:8092);
						// At least 1 ms avoids division by zero; bytes per millisecond roughly
						// equal KB/s.
						used_time=Math.max(1,System.currentTimeMillis()-start_time);
						recspeed=(fileLen-rest)/used_time;
						sendStateMsg("接收百分比："+counter+"%");   //更新接收百分比
						sendListStateMsg(counter+"%"); //更新列表里的百分比
						sendSpeedMsg("传输速度:"+recspeed+"KB/S");
						counter++;
					}					   					
					// A zero-length file ends on the first pass: readonce becomes 0, read returns
					// 0 and rest is already 0.
					if(rest<=0){ //文件读取完毕，那么就开始关闭输出流等各项工作。
						// The average speed is shown only when num equals the list size.
						if(num==flist.getFiles().size())
						{
							used_time=Math.max(1,System.currentTimeMillis()-start_time);
							averspeed=fileLen/used_time;
							sendSpeedMsg("平均速度:"+averspeed+"KB/S"); //最后显示平均速度
						}						
				        sendStateMsg("文件接收完成");
				        sendShowMsgNotice("文件接收成功");
				        sendListStateMsg("文件接收成功"); //更新列表里的百分比
						num++;
			            break;
					}           	
			       }
				   if(fileOut!=null){
					   fileOut.flush();
					   fileOut.close();
				   }
			} catch (IOException e) {
				   // The partial file is closed, and the rethrow lets run() leave the entry
				   // pending.
				   if(fileOut!=null)
					   fileOut.close();
				   throw e;   //交给run()：不标记为已接收
			}
	   }
	   /**
	     * 判断路径是否位于保存目录之内
	     */
	   private boolean isInsideSaveDir(String target){
		   try {
			   String base = new File(Config.SAVEPATH).getCanonicalPath();
			   // The trailing separator keeps a sibling such as /saveX from matching a base of
			   // /save.
			   if(!base.endsWith(File.separator)){
				   base = base + File.separator;
			   }
			   return new File(target).getCanonicalPath().startsWith(base);
		   } catch (IOException e) {
			   // A path that cannot be resolved counts as outside, so nothing is written there.
			   return false;
		   }
	   }
	   /**
	     * 读取要发过来的整个目录
	     */
		private void getDir() throws IOException{
			FileNode fnode;
			// Directory depth: each kind-2 header enters a level and each kind-3 header leaves
			// one.
			int level=0;
			// Loops until level returns to 0; the shared path field then points back to the
			// directory it started from.
			do{
				fnode=getHeader();  //依次读取目录中各项的文件头，path随目录的进入和返回而变化
				// A missing or malformed header ends the tree at once, whatever the current level.
				if(fnode==null){
					return;
				}
				switch(fnode.getFileKind()){//看文件类型
				case 1:  //普通文件
					// Files inside a tree get no renaming and overwrite files of the same name.
					getRegularFile(path+GlobalVar.FILE_PATH_DELIMITER+fnode.getFileName(),fnode.getFileLen());
					break;
				case 2:  //目录，或者说是文件夹
					// Only the top directory is renamed via getPath; nested names are appended as
					// sent.
					if(level==0){
						path=getPath(path,fnode.getFileName());//有重名的。
					}else{
						path = path+GlobalVar.FILE_PATH_DELIMITER+fnode.getFileName();
					}
					// The directory is created only inside the save directory; its files are then
					// read but not written.
					if(isInsideSaveDir(path)){
						new File(path).mkdir();//创建这个目录。
					}
					level++;
					break;
				case 3:  //返回上一级目录
					path=getParentDir(path);
					level--;
					break;
				default:
					System.out.println("wrong file");
				}
			}while(level>0);
		}
		private String getParentDir(String dir){
			int len=dir.lastIndexOf(GlobalVar.FILE_PATH_DELIMITER);//去掉路径的最后一级
			// Returns null when the path has no delimiter.
			if(len<0){
				return null;
			}
			return dir.substring(0,len);
		}
	    /**
	     * 从文件流中获取文件的头
	     */
		private FileNode getHeader(){
			try {
			    //读取文件头的长度
				String header=UtilityNet.readDelimiter(inputStream, 0x64);
				if(header==null){
				    return null;	
				}
				// The field is hex, minus 5, e.g. "7d" gives 125 - 5 = 120 bytes to read.
				int headLen=Integer.parseInt(header, 16)-5;
				if(headLen<=0){
				    return null;	
				}
				byte[] headBuf=new byte[headLen];
				//读入文件头+可变数据部分
				inputStream.readFully(headBuf,0,headLen);   //头可能分几次到达
				String head=new String(headBuf,GlobalVar.CHARACTER_ENCODING);
				int pos,from=0;
				FileNode fn=new FileNode();
				// Parses name, length and kind; i advances only when a real separator is found.
				for(int i=0;i < 3;){
					pos=head.indexOf(":",from);
					if(pos<0) {
						return null;
					}
					//统计连续的冒号个数，奇数个时才是字段分隔符
					int count=1;
				    while(++pos<head.length() && head.charAt(pos)==':'){
				    	count++;
				    }
				    // An odd run of colons ends with a separator. For "a::b:10:1:" the first run
				    // has 2 colons, so the search goes on; the next single colon gives the name
				    // "a::b", stored as "a:b".
				    if (count%2!=0)
					{	
						switch(i){
						case 0:
							fn.setFileName(head.substring(0,pos-1).replace("::",":"));
							break;
						case 1:
							if(!fn.setFileLen(head.substring(0, pos-1))){
								return null;
							}
							break;
						case 2:
							if(!fn.setFileKind(head.substring(0, pos-1))){
								return null;
							}
							break;
						}
					    // Drops the parsed field and its separator so the next search starts at 0.
					    head=head.substring(pos);
					    i++;
					    from=0;
				    }else{
				    	from=pos;   //偶数个冒号是名字里转义的冒号，向后继续找
				    }
			    }
				// Any text after the kind field is ignored.
				return fn;
			} catch (IOException e) {return null;
			} catch (NumberFormatException e){ return null;
            }
		}
	}
}

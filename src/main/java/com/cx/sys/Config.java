/*
 * Holds app-wide public static state: network status, the local user's address and name, UDP
 * ports, the save folder, and values staged for a pending file transfer or chat message. Most
 * fields are mutable, so any class can change them.
 */
package com.cx.sys;

import android.os.Environment;

public class Config {

	public static boolean IsNetOk = false;
	public static String SelfIp = "";
	public static String SelfName = "临时用户";
	public static String SelfHost = "";
	public static int SelfUdpProt = 2425;	//本地UDP广播监听端口
	public static int BroasCastUdpProt = 1111;	//UDP广播端口
	public final static String BROADCAST_IP = "255.255.255.255";
	public final static String NETMASK = "255.255.255.0";
	public static String SAVEPATH = "/sdcard/FeiGe/";
	/**
	 * Holds the mounted-state string, not a boolean, so it is meant to be compared with
	 * Environment.getExternalStorageState().
	 */
	public static final String IsSdCardExist = Environment.MEDIA_MOUNTED;
	public static boolean IsFirstRun = false;	// 第一次运行
	public static final long VERSION = 1;		// 本程序版本号
	public static final int	UDP_DATA_LENGTH = 8192;// UDP报文最大长度

	/**
	 * Starts at 0, which matches none of the three transfer codes below.
	 */
	public static int SF_WHAT = 0;
	public static final int SF_SEND_FILE = 10;
	public static final int SF_SEND_DIR = 20;
	public static final int SF_RECEIVE_DIR = 30;
	public static boolean SF_CHAT_MSG = false;
	public static String receiveFileName = "";
	public static String receiveFileSavePath = "";
	//发送文件=====================
	public static String receiveFileFromPath = "";

	//发送消息==================
	public static String chatIp = "";
	public static String chatName = "";
	public static String chatWord = "";

}

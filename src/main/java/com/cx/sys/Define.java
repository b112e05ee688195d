/*
 * Gathers integer codes used across the app: message and menu identifiers, user-list, chat and
 * receive-file notification codes, the file-transfer port, buffer size and socket timeouts, and a
 * block of 32-bit protocol command words with option and encryption flags. A command word holds
 * one command in its low byte and option bits above it, and the two mask constants split them
 * apart.
 */
package com.cx.sys;

public class Define {

    /**
     * Message codes start at 1010 and step by 10, except MSG_ONLINE at 1011, so they stay clear of
     * the smaller menu and list codes below.
     */
    public final static int MSG_LOGIN	= 1010;
    public final static int MSG_ONLINE	= 1011;
    public final static int MSG_SENDFILE_REQUEST	= 1020;
    public final static int MSG_SENDFILE_RESPONSE    = 1030;
    public final static int MSG_CHAT = 1040;
    public final static int MSG_LOGOUT = 1050;
    public final static int MSG_SENDFILE_OK = 1060;

    /**
     * Port for file-transfer sockets, separate from the UDP ports kept in Config.
     */
    public final static int SF_SOCKET_PORT = 9999;
    /**
     * 8 * 1024 = 8192, the same size as MAXBUF below and Config.UDP_DATA_LENGTH.
     */
    public final static int SF_BUFFER_SIZE = 8 * 1024;

    public static final int MENU_SETTING    = 10;
    public static final int MENU_EXIT       = 20;
    public static final int MENU_OTHERS     = 30;

    public static final int USERLIST_MSG_TYPE = 0;
    public static final int USERLIST_MSG_ADD_USER = 10;
    public static final int USERLIST_MSG_MODIFY_USERNAME = 20;
    public static final int USERLIST_MSG_LOGIN = 30;
    public static final int USERLIST_MSG_MODIFY_DIRPATH = 40;
    public static final int USERLIST_MSG_UPDATE_USER_LIST = 50;
    public static final int USERLIST_MSG_SHOW_ACCEPT_FILE = 60;
    
    public static final int SOCKET_SEND_TIME_OUT    = 100000; 
    public static final int SOCKET_RECEIVE_TIME_OUT = 100000;
    
    public static final int CHAT_MSG_TYPE = 0;
    public static final int CHAT_MSG_SHOW_ACCEPT_FILE = 10;
    public static final int CHAT_MSG_SHOW_ACCEPT_DIR = 20;
    public static final int CHAT_MSG_RECEIVE_FILE_REPORT = 30;
    public static final int CHAT_MSG_CHAT_MSG = 40;
    
    public static final int RECEIVE_FILE_STATE = 10;
    public static final int RECEIVE_FILE_SHOW_MSG = 20;
    public static final int RECEIVE_FILE_LIST_PERCENT = 30;
    public static final int RECEIVE_FILE_LIST_ADDFILE = 40;
    public static final int RECEIVE_FILE_RECSPEED = 50;

    public static final int MAXBUF = 8192;
    /**
     * Every command value below fits in the low byte that IPMSG_COMMASK keeps.
     */
    public static final long IPMSG_NOOPERATION       = 0x00000000L;
    public static final long IPMSG_BR_ENTRY          = 0x00000001L;
    public static final long IPMSG_BR_EXIT	         = 0x00000002L;
    public static final long IPMSG_ANSENTRY          = 0x00000003L;
    public static final long IPMSG_BR_ABSENCE        = 0x00000004L;
    public static final long IPMSG_BR_ISGETLIST      = 0x00000018L;
    public static final long IPMSG_OKGETLIST	       = 0x00000015L;
    public static final long IPMSG_GETLIST	         = 0x00000016L;
    public static final long IPMSG_ANSLIST	         = 0x00000017L;

    public static final long IPMSG_SENDMSG	         = 0x00000020L;
    public static final long IPMSG_RECVMSG	         = 0x00000021L;
    public static final long IPMSG_READMSG	         = 0x00000030L;
    public static final long IPMSG_DELMSG	           = 0x00000031L;

    public static final long IPMSG_GETINFO	         = 0x00000040L;
    public static final long IPMSG_SENDINFO	         = 0x00000041L;


    public static final long IPMSG_GETFILEDATA       = 0x00000060L;

    public static final long IPMSG_GETPUBKEY	       = 0x00000072L;
    public static final long IPMSG_ANSPUBKEY	       = 0x00000073L;


    /**
     * Extracts the command: for the word 0x120 (IPMSG_SENDMSG combined with IPMSG_SENDCHECKOPT),
     * 0x120 & 0xff gives 0x20.
     */
    public static final long IPMSG_COMMASK           = 0x000000ffL;


    /**
     * Option bits sit above the low byte, and this group shares values with the next one
     * (ABSENCEOPT and SENDCHECKOPT are both 0x100, SERVEROPT and SECRETOPT both 0x200), so a set
     * bit alone cannot tell those names apart.
     */
    public static final long IPMSG_ABSENCEOPT	       = 0x00000100L;
    public static final long IPMSG_SERVEROPT	       = 0x00000200L;
    public static final long IPMSG_DIALUPOPT	       = 0x00010000L; 
    public static final long IPMSG_FILEATTACHOPT     = 0x00200000L;
    public static final long IPMSG_ENCRYPTOPT	       = 0x00400000L;

    public static final long IPMSG_ENCRYPTOPTOLD	   = 0x00800000L;

    public static final long IPMSG_SENDCHECKOPT	     = 0x00000100L;	
    public static final long IPMSG_SECRETOPT	       = 0x00000200L;	
    public static final long IPMSG_BROADCASTOPT	     = 0x00000400L;	
    public static final long IPMSG_MULTICASTOPT	     = 0x00000800L;
    public static final long IPMSG_NOPOPUPOPT        = 0x00001000L;
    public static final long IPMSG_AUTORETOPT        = 0x00002000L;
    public static final long IPMSG_RETRYOPT	         = 0x00004000L;
    public static final long IPMSG_PASSWORDOPT	     = 0x00008000L;
    public static final long IPMSG_NOLOGOPT	         = 0x00020000L;
    public static final long IPMSG_NEWMUTIOPT	       = 0x00040000L;


    /**
     * Extracts the option bits: 0x120 & 0xffffff00 gives 0x100. The L suffix keeps the value
     * positive as a long, while the same literal as an int would be negative.
     */
    public static final long IPMSG_OPTMASK           = 0xffffff00L;


    /**
     * These flags reuse bit values of the option and command constants above (RC2_40 equals
     * NOPOPUPOPT, RSA_512 equals BR_ENTRY), so they cannot be told apart from those within one
     * word.
     */
    public static final long IPMSG_RC2_40	           = 0x00001000L;	
    public static final long IPMSG_BLOWFISH_128	     = 0x00020000L;	
    public static final long IPMSG_RC2_128	         = 0x00004000L;	
    public static final long IPMSG_RC2_256	         = 0x00008000L;	
    public static final long IPMSG_BLOWFISH_256      = 0x00040000L;	
    public static final long IPMSG_RSA_512	         = 0x00000001L;	
    public static final long IPMSG_RSA_1024	         = 0x00000002L;	
    public static final long IPMSG_RSA_2048	         = 0x00000004L;	

}

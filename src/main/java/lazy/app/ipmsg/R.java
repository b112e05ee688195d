package lazy.app.ipmsg;

public final class R {
	public static final class attr {
		public static final int backgroundColor = 0x7f010000;
		public static final int textColor = 0x7f010001;
		public static final int backgroundTransparent = 0x7f010002;
	}
	public static final class drawable {
		public static final int about = 0x7f020000;
		public static final int add = 0x7f020001;
		public static final int alert = 0x7f020002;
		public static final int apk = 0x7f020003;
		public static final int audio = 0x7f020004;
		public static final int detail = 0x7f020005;
		public static final int edit = 0x7f020006;
		public static final int file = 0x7f020007;
		public static final int folder = 0x7f020008;
		public static final int icon = 0x7f020009;
		public static final int image = 0x7f02000a;
		public static final int info = 0x7f02000b;
		public static final int list = 0x7f02000c;
		public static final int menu_exit = 0x7f02000d;
		public static final int menu_option = 0x7f02000e;
		public static final int others = 0x7f02000f;
		public static final int path = 0x7f020010;
		public static final int query = 0x7f020011;
		public static final int set = 0x7f020012;
		public static final int user = 0x7f020013;
		public static final int video = 0x7f020014;
		public static final int white = 0x7f020015;
		public static final int black = 0x7f020016;
		public static final int blue = 0x7f020017;
	}
	public static final class id {
		public static final int LinearLayout01 = 0x7f050000;
		public static final int sendfile = 0x7f050001;
		public static final int sendmsg = 0x7f050002;
		public static final int LinearLayout04 = 0x7f050003;
		public static final int tv1 = 0x7f050004;
		public static final int tv2 = 0x7f050005;
		public static final int tv3 = 0x7f050006;
		public static final int LinearLayout03 = 0x7f050007;
		public static final int editarea = 0x7f050008;
		public static final int LinearLayout02 = 0x7f050009;
		public static final int ListView01 = 0x7f05000a;
		public static final int title = 0x7f05000b;
		public static final int Button01 = 0x7f05000c;
		public static final int Button02 = 0x7f05000d;
		public static final int Button03 = 0x7f05000e;
		public static final int percent = 0x7f05000f;
		public static final int recspeed = 0x7f050010;
		public static final int rec_list = 0x7f050011;
		public static final int update_user_list = 0x7f050012;
		public static final int userListView = 0x7f050013;
		public static final int AdLinearLayout = 0x7f050014;
		public static final int qry_button = 0x7f050015;
		public static final int path_edit = 0x7f050016;
		public static final int ImageView01 = 0x7f050017;
		public static final int TextView02 = 0x7f050018;
		public static final int userlist_username = 0x7f050019;
		public static final int TextView01 = 0x7f05001a;
		public static final int userlist_userip = 0x7f05001b;
		public static final int EditText01 = 0x7f05001c;
		public static final int EditText02 = 0x7f05001d;
		public static final int TextView03 = 0x7f05001e;
		public static final int EditText03 = 0x7f05001f;
		public static final int copy_text = 0x7f050020;
		public static final int copy_edit = 0x7f050021;
		public static final int f_icon = 0x7f050022;
		public static final int f_title = 0x7f050023;
		public static final int f_text = 0x7f050024;
		public static final int move_text = 0x7f050025;
		public static final int move_edit = 0x7f050026;
		public static final int new_view = 0x7f050027;
		public static final int new_radio = 0x7f050028;
		public static final int newfile_radio = 0x7f050029;
		public static final int newdir_radio = 0x7f05002a;
		public static final int new_edit = 0x7f05002b;
		public static final int rec_fname = 0x7f05002c;
		public static final int rec_state = 0x7f05002d;
		public static final int rename_text = 0x7f05002e;
		public static final int rename_edit = 0x7f05002f;
		public static final int btn_ok = 0x7f050030;
		public static final int btn_cancle = 0x7f050031;
		public static final int linearOpen = 0x7f050032;
		public static final int textOpen = 0x7f050033;
		public static final int checkOpen = 0x7f050034;
		public static final int textZoom = 0x7f050035;
		public static final int checkZoom = 0x7f050036;
		public static final int userlist_usergroup = 0x7f050037;
	}
	public static final class layout {
		public static final int activity_chat = 0x7f030000;
		public static final int activity_recving = 0x7f030001;
		public static final int activity_user_list = 0x7f030002;
		public static final int activiyy_filebrowser = 0x7f030003;
		public static final int chat_msg_list = 0x7f030004;
		public static final int config_alert = 0x7f030005;
		public static final int copy_alert = 0x7f030006;
		public static final int list_items = 0x7f030007;
		public static final int move_alert = 0x7f030008;
		public static final int new_alert = 0x7f030009;
		public static final int rec_list_items = 0x7f03000a;
		public static final int rename_alert = 0x7f03000b;
		public static final int send_file = 0x7f03000c;
		public static final int setview = 0x7f03000d;
		public static final int user = 0x7f03000e;
	}
	public static final class string {
		public static final int app_name = 0x7f040000;
		public static final int str_rename = 0x7f040001;
		public static final int str_ok = 0x7f040002;
		public static final int str_cancle = 0x7f040003;
		public static final int str_new = 0x7f040004;
		public static final int str_copy = 0x7f040005;
		public static final int str_move = 0x7f040006;
		public static final int str_isAccept = 0x7f040007;
		public static final int file = 0x7f040008;
		public static final int dir = 0x7f040009;
		public static final int dirAddButton = 0x7f04000a;
		public static final int dirSetButton = 0x7f04000b;
		public static final int dirAboutButton = 0x7f04000c;
		public static final int open = 0x7f04000d;
		public static final int zoom = 0x7f04000e;
		public static final int srr_wifi_unable = 0x7f04000f;
		public static final int str_con_rename = 0x7f040010;
		public static final int str_con_port = 0x7f040011;
		public static final int str_con_path = 0x7f040012;
		public static final int myfile_str_send = 0x7f040013;
	}
	public static final class styleable {
		public static final int[] net_youmi_android_AdView = { 0x7f010000, 0x7f010001, 0x7f010002 };
		public static final int net_youmi_android_AdView_backgroundColor = 0;
		public static final int net_youmi_android_AdView_textColor = 1;
		public static final int net_youmi_android_AdView_backgroundTransparent = 2;
	}
}

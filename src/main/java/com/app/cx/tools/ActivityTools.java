/*
 * Android screen helpers used by the activities: window and orientation settings, a connectivity
 * check, and the settings dialog. readConfig and showConfigDialog share the private "config"
 * preferences file under the keys name, port and path. Both write into Config's static fields, so
 * readConfig must run before anything reads those fields if saved values are to apply.
 */
package com.app.cx.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cx.sys.Config;

import ipmsg.etc.GlobalVar;

import java.io.File;

import lazy.app.ipmsg.R;

public class ActivityTools {
	/**
	 * readConfig and showConfigDialog must use the same file name, or saved settings would not be
	 * found.
	 */
	private static final String PREFS = "config";

	// 在 setContentView 之前调用
	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setOrientationPortaint(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check comes
		// first.
		return info != null && info.isConnected();
	}

	// 载入设置对话框保存的用户名、端口和保存路径；没有保存过的保持 Config 中的值
	public static void readConfig(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Config.SelfName = prefs.getString("name", Config.SelfName);
		Config.SelfUdpProt = prefs.getInt("port", Config.SelfUdpProt);
		Config.SAVEPATH = prefs.getString("path", Config.SAVEPATH);
	}

	// 用户名和保存路径立即生效，端口下次启动时生效
	public static void showConfigDialog(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.config_alert, null);
		final EditText name = (EditText) view.findViewById(R.id.EditText01);
		final EditText port = (EditText) view.findViewById(R.id.EditText02);
		final EditText path = (EditText) view.findViewById(R.id.EditText03);
		name.setText(Config.SelfName);
		port.setText(String.valueOf(Config.SelfUdpProt));
		path.setText(Config.SAVEPATH);
		new AlertDialog.Builder(activity).setView(view)
		.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String newName = name.getText().toString().trim();
				String newPort = port.getText().toString().trim();
				String newPath = path.getText().toString().trim();
				// The name is empty after trimming, longer than 20 bytes in the platform default
				// charset, or the port is not 1 to 5 digits. Returning here leaves both the
				// preferences and Config unchanged.
				if (newName.equals("") || newName.getBytes().length > 20 || !newPort.matches("\\d{1,5}")) {
					Toast.makeText(activity, "用户名不能为空或超过20字节，端口须为数字", Toast.LENGTH_LONG).show();
					return;
				}
				activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("name", newName)
						.putInt("port", Integer.parseInt(newPort)).putString("path", newPath).commit();
				Config.SelfName = newName;
				// New Command objects take their sender name from GlobalVar.USER_NAME, so it
				// changes together with Config.
				GlobalVar.USER_NAME = newName;
				Config.SAVEPATH = newPath;
				// The result of mkdirs is not checked; the new path stays saved whether or not the
				// folder could be created.
				new File(newPath).mkdirs();
			}
		})
		.setNeutralButton(R.string.str_cancle, null).show();
	}
}

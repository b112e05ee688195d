/*
 * Loads blacklisted IPs from the semicolon-separated "blacklist" entry of a per-user config file
 * into GlobalVar.BLACK_LIST and saves the list back; path is set only by readConfig, so readConfig
 * must run before writeConfig.
 */
package ipmsg.file;

import ipmsg.etc.GlobalVar;
import ipmsg.etc.UtilityGlobal;

public class ConfigBlacklist {
	static  String path;

	public static void readConfig() {
		try {
			ConfigOperation config;
			path = GlobalVar.USER_HOME + GlobalVar.FILE_PATH_DELIMITER + ".LanMsg_ipMsg" + GlobalVar.FILE_PATH_DELIMITER
					+ "BlackList.conf";

			config = new ConfigOperation(path);

			String blackListIp = config.getValue("blacklist");
			if (blackListIp == null || blackListIp.equals(""))
				return;
			String[] temp;
			temp = blackListIp.split(";");
			for (int i = temp.length - 1; i >= 0; i--) {
				// Entries that fail the IP check are dropped; reading last to first undoes
				// writeConfig's reversal, so the list [a,b,c] is saved as "c;b;a" and reloads as
				// a,b,c.
				if (UtilityGlobal.isIP(temp[i])) {
					GlobalVar.BLACK_LIST.add(temp[i]);
				}
			}
		} catch (ConfigurationException e) {
			errorHappen();
		}
	}

	private static void errorHappen() {

	}

	 public static void writeConfig(){
		 ConfigOperation config;
		try {
			config = new ConfigOperation(path);
			StringBuffer sb=new StringBuffer();
			for(int i=GlobalVar.BLACK_LIST.size()-1;i>0;i--){
				sb.append(GlobalVar.BLACK_LIST.get(i)+";");
			}
			if(GlobalVar.BLACK_LIST.size()>0){
				sb.append(GlobalVar.BLACK_LIST.get(0));
			}
			config.setValue("blacklist", sb.toString());
			config.saveFile();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	 }
}

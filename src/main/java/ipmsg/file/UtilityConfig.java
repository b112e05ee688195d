/*
 * Creates and deletes files or directories, with path kinds coded as the char constants file, dir
 * and neither.
 */
package ipmsg.file;

import java.io.File;
import java.io.IOException;

//辅助类，用于增加或删除文本文件或目录
public class UtilityConfig {
	public static final char file = 0;
	public static final char dir = 1;
	public static final char neither = 2;

	// 检查给定地址路径是文件、目录或不存在
	private static char getFileKind(String path) {
		File f = new File(path);
		if (f.isFile()) {
			return file;
		} else if (f.isDirectory()) {
			return dir;
		} else {
			return neither;
		}
	}

	// 删除指定路径下的文件或目录
	public static void delFile(String path) {
		if (getFileKind(path) != neither) {
			File f = new File(path);
			f.delete();
		}

	}

	// --辅助函数--,根据传入的文件或目录类型参数去创建一个新的空文件或空目录
	public static void creatFile(String path, char fileKind) {
		// Because && binds before ||, this returns for neither or for a directory that already
		// exists; otherwise whatever is at path is deleted first, so an existing file is replaced
		// by an empty one.
		if (fileKind == neither || fileKind == dir && getFileKind(path) == dir) {
			return;
		}
		delFile(path);
		File f;
		if (fileKind == file) {
			try {
				f = new File(path);
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		if (fileKind == dir) {
			f = new File(path);
			f.mkdir();
		}
		return;
	}
}

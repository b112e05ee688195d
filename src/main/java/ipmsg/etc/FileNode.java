/*
 * Holds one entry of a received file list: its name, plus size and kind decoded from hex text. It
 * also holds a transferred flag that only callers set.
 */
package ipmsg.etc;

/**
 * One offered entry. Sizes and attributes arrive as hex text; the kind is the attribute's low
 * byte: 1 file, 2 folder, 3 back to the parent folder.
 */
public class FileNode {
	private String fileName;
	private long fileLen;
	private int fileKind;
	private boolean isTransfered = false;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileLen() {
		return fileLen;
	}

	public boolean setFileLen(String hex) {
		try {
			// Parsed in radix 16, so "4e20" becomes 20000. On a bad value the field keeps its old
			// value, and false tells the caller to drop the entry.
			fileLen = Long.parseLong(hex, 16);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public int getFileKind() {
		return fileKind;
	}

	public boolean setFileKind(String hex) {
		try {
			// Only the low 8 bits are kept, so the attribute "201" gives kind 1 and the higher
			// option bits are ignored.
			fileKind = (int) (Long.parseLong(hex, 16) & 0xff);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public boolean isIsTransfered() {
		return isTransfered;
	}

	public void setIsTransfered(boolean isTransfered) {
		this.isTransfered = isTransfered;
	}
}

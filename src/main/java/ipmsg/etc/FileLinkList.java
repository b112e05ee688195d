/*
 * Parses the file list attached to a received message into FileNode objects. It keeps the sender's
 * address and the packet number, which a later download request must quote.
 */
package ipmsg.etc;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one file offer, in the offer's order.
 */
public class FileLinkList {
	private final String ip;
	private final int packetNo;
	private final List<FileNode> files = new ArrayList<FileNode>();

	// entries: "fileID:name:sizeHex:mtimeHex:attrHex:" each, ended by '\a'; bad entries are left out
	public FileLinkList(String ip, int packetNo, String entries) {
		this.ip = ip;
		this.packetNo = packetNo;
		for (String entry : entries.split("\007")) {
			String[] field = entry.split(":");
			FileNode node = new FileNode();
			// The name is set only after both hex fields parse, so a rejected entry leaves no
			// partial node in the list; "2:bad:zz:0:1:" fails on "zz".
			if (field.length >= 5 && node.setFileLen(field[2]) && node.setFileKind(field[4])) {
				node.setFileName(field[1]);
				files.add(node);
			}
		}
	}

	public List<FileNode> getFiles() {
		return files;
	}

	public String getIp() {
		return ip;
	}

	public int getPacketNo() {
		return packetNo;
	}
}

/*
 * An immutable record of one LAN peer: address, display name, group and host name. GlobalVar uses
 * the address as its key.
 */
package ipmsg.etc;

/**
 * A user known on the LAN.
 */
public class User {
	private final String ip;
	private final String name;
	private final String group;
	private final String host;

	public User(String ip, String name, String group, String host) {
		this.ip = ip;
		this.name = name;
		this.group = group;
		this.host = host;
	}

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}
}

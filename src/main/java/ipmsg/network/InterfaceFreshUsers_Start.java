/*
 * Declares a single callback method for refreshing the user list.
 */
package ipmsg.network;

public interface InterfaceFreshUsers_Start {
	void refreshUsers();
}

/*
 * Finds the device's LAN address by walking the network interfaces and their addresses in the
 * order the system lists them. It returns the first IPv4 address that is not loopback; on
 * SocketException it logs and returns an empty string.
 */
package com.app.cx.tools;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {
	// 本机第一个非回环的IPv4地址，没有时为 ""
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("NetUtil", "getLocalIpAddress() e:" + e.getMessage());
		}
		return "";
	}
}

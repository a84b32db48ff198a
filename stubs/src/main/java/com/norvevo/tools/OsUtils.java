package com.norvevo.tools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Stand-in for the maker's operating-system helpers: the kind of system and this machine's address.
 */
public class OsUtils {

	/** "linux", "windows" or "mac", lower case; any other system gives its os.name in lower case. */
	public static String getSystemType() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.contains("linux")) {
			return "linux";
		}
		if (name.contains("windows")) {
			return "windows";
		}
		if (name.contains("mac") || name.contains("darwin")) {
			return "mac";
		}
		return name;
	}

	/**
	 * The first IPv4 address of an interface that is up and not the loopback; else the address of the
	 * host name; else 127.0.0.1.
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while (nics != null && nics.hasMoreElements()) {
				NetworkInterface nic = nics.nextElement();
				if (!nic.isUp() || nic.isLoopback() || nic.isVirtual()) {
					continue;
				}
				Enumeration<InetAddress> addrs = nic.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// fall through to the host name
		}
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}
}

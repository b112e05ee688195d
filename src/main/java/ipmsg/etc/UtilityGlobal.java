/*
 * Validates dotted IPv4 text: exactly four parts of 1 to 3 digits, each at most 255.
 */
package ipmsg.etc;

public class UtilityGlobal {
	// 是否为点分的IPv4地址
	public static boolean isIP(String str) {
		// The limit -1 keeps trailing empty parts, so "1.2.3." gives four parts and then fails the
		// digit check.
		String[] parts = str.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}

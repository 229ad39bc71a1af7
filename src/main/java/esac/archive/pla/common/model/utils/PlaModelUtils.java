package esac.archive.pla.common.model.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Small helpers of the PLA model.
 */
public final class PlaModelUtils {

	private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

	private PlaModelUtils() {
	}

	/**
	 * Returns the first public IP address of a comma-separated list of addresses (such as an
	 * X-Forwarded-For header), skipping private, loopback and link-local ones and "unknown" entries.
	 * When none is public, the first address of the list is returned (so that callers still have
	 * the client's address); null when the list holds no address at all.
	 */
	public static String findNonPrivateIpAddress(String forwardedList) {
		if (forwardedList == null) {
			return null;
		}
		String firstAddress = null;
		for (String entry : forwardedList.split(",")) {
			String text = entry.trim();
			InetAddress address = parseLiteral(text);
			if (address == null) {
				continue;
			}
			if (!isPrivate(address)) {
				return text;
			}
			if (firstAddress == null) {
				firstAddress = text;
			}
		}
		return firstAddress;
	}

	/** The address of an IPv4 or IPv6 literal, null for anything else (no name lookup is made). */
	private static InetAddress parseLiteral(String text) {
		if (IPV4.matcher(text).matches()) {
			for (String part : text.split("\\.")) {
				if (Integer.parseInt(part) > 255) {
					return null;
				}
			}
		} else if (!IPV6.matcher(text).matches()) {
			return null;
		}
		try {
			return InetAddress.getByName(text);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/* 10/8, 172.16/12, 192.168/16, 127/8, 169.254/16, 0.0.0.0, ::1, fe80::/10 and fc00::/7. */
	private static boolean isPrivate(InetAddress address) {
		byte[] bytes = address.getAddress();
		boolean uniqueLocalV6 = bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc;
		return address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
				|| address.isAnyLocalAddress() || uniqueLocalV6;
	}
}

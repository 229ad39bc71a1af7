/*
 * Checks that findNonPrivateIpAddress scans a comma-separated forwarded list, skips "unknown"
 * tokens and loopback, private, link-local and unique-local entries, and returns the first public
 * address. It returns null when no real address is present or the input is null.
 */
package esac.archive.pla.common.model.utils;

import static esac.archive.pla.common.model.utils.PlaModelUtils.findNonPrivateIpAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlaModelUtilsTest {

	@Test
	public void firstPublicAddressOfAForwardedList() {
		assertEquals("8.8.8.8", findNonPrivateIpAddress("10.0.0.1, 192.168.1.2,172.16.0.3, unknown, 8.8.8.8, 1.2.3.4"));
		assertEquals("172.32.0.1", findNonPrivateIpAddress("127.0.0.1, 172.32.0.1"));
		assertEquals("2001:db8::1", findNonPrivateIpAddress("fe80::1, fd00::2, 2001:db8::1"));
		// When every real entry is private, the first of them comes back rather than null.
		assertEquals("10.0.0.1", findNonPrivateIpAddress("unknown, 10.0.0.1, 192.168.0.1"));
		assertNull(findNonPrivateIpAddress("unknown"));
		assertNull(findNonPrivateIpAddress(null));
	}
}

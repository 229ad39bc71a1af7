/*
 * Tests MaskInflater, which takes a Base64 string of data deflated twice and gives the mask back
 * in two forms: as one string with the row breaks dropped, or as a reader yielding one row per
 * line. main is checked by capturing what it prints to standard output.
 */
package esac.archive.pla.sl.server;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class MaskInflaterTest {

	/**
	 * Closing the DeflaterOutputStream in try-with-resources finishes the deflate, so toByteArray
	 * returns a complete zlib stream.
	 */
	private static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(data);
		}
		return out.toByteArray();
	}

	@Test
	public void inflatesATwiceDeflatedMask() throws Exception {
		String mask = "0011\n1100\n0110";
		// Deflate runs twice before Base64 to match the two inflations the class undoes.
		String encoded = Base64.getEncoder().encodeToString(deflate(deflate(mask.getBytes("UTF-8"))));
		assertEquals("001111000110", new MaskInflater(encoded).getString());
		BufferedReader rows = new MaskInflater(encoded).getStream();
		assertEquals("0011", rows.readLine());
		assertEquals("1100", rows.readLine());
		assertEquals("0110", rows.readLine());
		assertEquals(null, rows.readLine());
	}

	@Test
	public void mainPrintsTwelveRowsOfForty() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is swapped for a UTF-8 buffer and restored in finally, so a failing main
		// cannot leave later tests printing into the buffer.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MaskInflater.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString("UTF-8");
		// Splitting on each row of forty 0/1 digits plus "; 40" and a line break yields one more
		// piece than there are matches. The limit -1 keeps the trailing empty piece, so length
		// minus 1 counts the printed rows.
		assertEquals(12, printed.split("[01]{40}; 40\\R", -1).length - 1);
		assertEquals(true, printed.contains("Rows 12"));
	}
}

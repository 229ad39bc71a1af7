/*
 * Stand-in for the outside processing server that makes the products of a retrieval: map and beam
 * cutouts (REP_MAP*, REP_BEAM*), beams, TOI cutting and PLAAVI maps. It computes nothing: for each
 * request it writes one small text file, named like the product (.fits), holding the product type
 * and the request's parameters, one "KEY = value" line each.
 */
package esac.archive.pla.external;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public final class ProcessingServer {

	private static final String PRODUCT_TYPE = "ProductType";

	private ProcessingServer() {
	}

	/**
	 * Makes the product asked by the parameters ("ProductType" and the product's keys) in the folder.
	 * @return the output file: TYPE[_oid].fits, with a counter when that name is taken
	 */
	public static File process(Map<String, ?> parameters, File outputDir) throws IOException {
		Object type = parameters.get(PRODUCT_TYPE);
		if (type == null) {
			throw new IOException("No " + PRODUCT_TYPE + " in " + parameters);
		}
		Map<String, Object> sorted = new TreeMap<String, Object>(parameters);
		sorted.remove(PRODUCT_TYPE);
		String base = type.toString();
		for (Map.Entry<String, Object> entry : sorted.entrySet()) {
			if (entry.getKey().endsWith("_OID")) {
				base += "_" + entry.getValue();
				break;
			}
		}
		base = base.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.createDirectories(outputDir.toPath());
		File output = new File(outputDir, base + ".fits");
		for (int n = 2; output.exists(); n++) {
			output = new File(outputDir, base + "_" + n + ".fits");
		}
		StringBuilder text = new StringBuilder("PLA processing stand-in output\n");
		text.append(PRODUCT_TYPE).append(" = ").append(type).append('\n');
		for (Map.Entry<String, Object> entry : sorted.entrySet()) {
			text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
		}
		Files.write(output.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return output;
	}
}

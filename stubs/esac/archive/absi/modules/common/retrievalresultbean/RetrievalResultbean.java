/* Stand-in for the archive framework's RetrievalResultbean: the file a retrieval delivered. */
package esac.archive.absi.modules.common.retrievalresultbean;

import java.io.Serializable;

public class RetrievalResultbean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String location;

	/** @param location absolute path of the delivered file */
	public RetrievalResultbean(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}

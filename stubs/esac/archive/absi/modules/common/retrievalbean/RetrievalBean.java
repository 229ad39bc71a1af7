/*
 * Stand-in for the archive framework's RetrievalBean: the products a user asks for, how they are
 * packed (compression) and delivered (data medium, LOOSE for separate files).
 */
package esac.archive.absi.modules.common.retrievalbean;

import java.io.Serializable;
import java.util.Set;

public class RetrievalBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String reqID;
	private final String userName;
	private final String compression;
	private final Set<RetrievalElement> retrievalElementSet;
	private String dataMedium;

	public RetrievalBean(String userName, String compression, Set<RetrievalElement> retrievalElementSet) {
		this.userName = userName;
		this.compression = compression;
		this.retrievalElementSet = retrievalElementSet;
	}

	public String getReqID() {
		return reqID;
	}

	public void setReqID(String reqID) {
		this.reqID = reqID;
	}

	public String getUserName() {
		return userName;
	}

	public String getCompression() {
		return compression;
	}

	public Set<RetrievalElement> getRetrievalElementSet() {
		return retrievalElementSet;
	}

	public String getDataMedium() {
		return dataMedium;
	}

	public void setDataMedium(String dataMedium) {
		this.dataMedium = dataMedium;
	}
}

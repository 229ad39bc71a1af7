/*
 * Plain serializable bean for one plaavi_job row, holding six text fields with matching getters
 * and setters. Nothing here checks or parses the values.
 */
package esac.archive.pla.common.model.transferobjects;

import java.io.Serializable;

/** A row of the table plaavi_job: a map-making job of the PLAAVI service; filters is JSON text. */
public class PlaaviJobTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String jobId;
	private String username;
	private String userEmail;
	/**
	 * Free text; no set of allowed states is enforced by this class.
	 */
	private String status;
	/**
	 * Stored and returned as given; no JSON parsing or validation happens here.
	 */
	private String filters;
	private String result;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFilters() {
		return filters;
	}

	public void setFilters(String filters) {
		this.filters = filters;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

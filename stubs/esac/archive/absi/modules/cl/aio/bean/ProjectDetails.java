/* Stand-in for the archive framework's ProjectDetails: the project a request is made for. */
package esac.archive.absi.modules.cl.aio.bean;

import java.io.Serializable;

public class ProjectDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String project;

	public ProjectDetails(String project) {
		this.project = project;
	}

	public String getProject() {
		return project;
	}
}

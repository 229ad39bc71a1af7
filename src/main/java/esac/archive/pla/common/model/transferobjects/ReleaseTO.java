/*
 * Gives typed access to a release row's name and date, each looked up by its ERelease attribute in
 * the inherited row data.
 */
package esac.archive.pla.common.model.transferobjects;

import esac.archive.pla.common.entitymodel.ERelease;

import java.util.Date;

/** A row of RELEASE. */
public class ReleaseTO extends EntityTO {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return text(ERelease.getInstance().NAME);
	}

	public Date getDate() {
		return date(ERelease.getInstance().DATE);
	}
}

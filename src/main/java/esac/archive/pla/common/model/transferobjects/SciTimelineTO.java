/*
 * Gives typed access to a science timeline row's timeline id and detector name, each looked up by
 * its ESciTimeline attribute in the inherited row data.
 */
package esac.archive.pla.common.model.transferobjects;

import esac.archive.pla.common.entitymodel.ESciTimeline;

/** A row of SCI_TIMELINE. */
public class SciTimelineTO extends EntityTO {
	private static final long serialVersionUID = 1L;

	public Long getTimelineOid() {
		return longValue(ESciTimeline.getInstance().TIMELINE_OID);
	}

	public String getDetectorName() {
		return text(ESciTimeline.getInstance().DETECTOR_NAME);
	}
}

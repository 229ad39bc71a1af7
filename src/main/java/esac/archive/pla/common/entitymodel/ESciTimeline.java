/*
 * Describes the SCI_TIMELINE entity. PLAModel links its TIMELINE_OID to TIMELINE.TIMELINE_OID, and
 * its rows are built as SciTimelineTO rather than the default item.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.pla.common.model.transferobjects.SciTimelineTO;

/** Entity SCI_TIMELINE: A science timeline of one detector. */
public class ESciTimeline extends PlaEntity {

	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);
	public final Attribute DETECTOR_NAME = attribute("DETECTOR_NAME", LiteralType.STRING);

	ESciTimeline() {
		super("SCI_TIMELINE");
	}

	public static ESciTimeline getInstance() {
		return PLAModel.getInstance().SCI_TIMELINE;
	}

	/**
	 * Overrides the ResultBeanItem default so each row of this entity comes back as a
	 * SciTimelineTO.
	 */
	@Override
	public IResultBeanItem createItem() {
		return new SciTimelineTO();
	}
}

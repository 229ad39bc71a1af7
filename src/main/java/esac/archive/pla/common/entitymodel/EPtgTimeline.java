/*
 * Describes the PTG_TIMELINE entity. Its TIMELINE_OID is linked by PLAModel to
 * TIMELINE.TIMELINE_OID, and getInstance returns the shared copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity PTG_TIMELINE: A pointing timeline. */
public class EPtgTimeline extends PlaEntity {

	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);

	EPtgTimeline() {
		super("PTG_TIMELINE");
	}

	public static EPtgTimeline getInstance() {
		return PLAModel.getInstance().PTG_TIMELINE;
	}
}

/*
 * Describes the TAI_TIMELINE entity. Its TIMELINE_OID is linked by PLAModel to
 * TIMELINE.TIMELINE_OID, and getInstance returns the shared copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity TAI_TIMELINE: A TAI time timeline. */
public class ETaiTimeline extends PlaEntity {

	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);

	ETaiTimeline() {
		super("TAI_TIMELINE");
	}

	public static ETaiTimeline getInstance() {
		return PLAModel.getInstance().TAI_TIMELINE;
	}
}

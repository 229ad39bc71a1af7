/*
 * Describes the OFF_TIMELINE entity. Its TIMELINE_OID is linked by PLAModel to
 * TIMELINE.TIMELINE_OID, and getInstance returns the shared copy.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity OFF_TIMELINE: A baseline offsets timeline. */
public class EOffTimeline extends PlaEntity {

	public final Attribute TIMELINE_OID = attribute("TIMELINE_OID", LiteralType.LONG);

	EOffTimeline() {
		super("OFF_TIMELINE");
	}

	public static EOffTimeline getInstance() {
		return PLAModel.getInstance().OFF_TIMELINE;
	}
}

/*
 * Describes the FREQUENCY entity. Its integer VALUE is the target of MAP.FREQUENCY_VALUE in
 * PLAModel, and INSTRUMENT is not linked.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity FREQUENCY: A frequency channel (GHz). */
public class EFrequency extends PlaEntity {

	public final Attribute VALUE = attribute("VALUE", LiteralType.INTEGER);
	public final Attribute INSTRUMENT = attribute("INSTRUMENT", LiteralType.STRING);

	EFrequency() {
		super("FREQUENCY");
	}

	public static EFrequency getInstance() {
		return PLAModel.getInstance().FREQUENCY;
	}
}

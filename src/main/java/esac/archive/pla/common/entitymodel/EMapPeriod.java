package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/** Entity MAP_PERIOD: The observation period a map covers (Full, Nominal, ...). */
public class EMapPeriod extends PlaEntity {

	public final Attribute NAME = attribute("NAME", LiteralType.STRING);

	EMapPeriod() {
		super("MAP_PERIOD");
	}

	public static EMapPeriod getInstance() {
		return PLAModel.getInstance().MAP_PERIOD;
	}
}

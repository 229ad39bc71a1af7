package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;

/** Entity RELEASE: A data release; public ones are open to everybody, the others to their users. */
public class ERelease extends PlaEntity {

	public final Attribute NAME = attribute("NAME", LiteralType.STRING);
	public final Attribute DATE = attribute("DATE", LiteralType.DATE);
	public final Attribute IS_PUBLIC = attribute("IS_PUBLIC", LiteralType.BOOLEAN);

	ERelease() {
		super("RELEASE");
	}

	public static ERelease getInstance() {
		return PLAModel.getInstance().RELEASE;
	}

	@Override
	public IResultBeanItem createItem() {
		return new ReleaseTO();
	}
}

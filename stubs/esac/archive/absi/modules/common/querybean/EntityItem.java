/* Stand-in for the archive framework's EntityItem: a whole entity (all its attributes) in a selection. */
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;

public class EntityItem extends SelectionItem {
	private static final long serialVersionUID = 1L;

	private final transient IEntity entity;

	public EntityItem(IEntity entity) {
		this.entity = entity;
	}

	public IEntity getEntity() {
		return entity;
	}

	@Override
	public String toString() {
		return entity.getEntityName();
	}
}

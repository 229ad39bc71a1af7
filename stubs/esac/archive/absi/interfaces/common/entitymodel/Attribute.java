/*
 * Stand-in for the archive framework's Attribute: an attribute of an entity, stored in the column of
 * the same name. Two attributes are equal when their complete names (ENTITY.ATTRIBUTE) are.
 */
package esac.archive.absi.interfaces.common.entitymodel;

import java.io.Serializable;

public class Attribute implements Serializable {
	private static final long serialVersionUID = 1L;

	private final transient IEntity entity;
	private final String entityName;
	private final String attributeName;
	private final LiteralType literalType;

	public Attribute(IEntity entity, String attributeName, LiteralType literalType) {
		this.entity = entity;
		this.entityName = entity.getEntityName();
		this.attributeName = attributeName;
		this.literalType = literalType;
	}

	public IEntity getEntity() {
		return entity;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getCompleteName() {
		return entityName + "." + attributeName;
	}

	public LiteralType getLiteralType() {
		return literalType;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Attribute && ((Attribute) other).getCompleteName().equals(getCompleteName());
	}

	@Override
	public int hashCode() {
		return getCompleteName().hashCode();
	}

	@Override
	public String toString() {
		return getCompleteName();
	}
}

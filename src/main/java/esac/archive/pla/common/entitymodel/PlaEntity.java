package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the PLA entities: the table of an entity bears its name and each attribute is the column
 * of the same name.
 */
public abstract class PlaEntity implements IEntity {

	private final String entityName;
	private final List<Attribute> attributes = new ArrayList<Attribute>();
	private final Map<Attribute, Attribute> links = new LinkedHashMap<Attribute, Attribute>();

	protected PlaEntity(String entityName) {
		this.entityName = entityName;
	}

	protected final Attribute attribute(String attributeName, LiteralType literalType) {
		Attribute attribute = new Attribute(this, attributeName, literalType);
		attributes.add(attribute);
		return attribute;
	}

	/** Registers that the local attribute refers to the attribute of another entity. */
	final void link(Attribute local, Attribute remote) {
		links.put(local, remote);
	}

	public String getEntityName() {
		return entityName;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public Attribute getAttribute(String attributeName) {
		for (Attribute attribute : attributes) {
			if (attribute.getAttributeName().equalsIgnoreCase(attributeName)) {
				return attribute;
			}
		}
		return null;
	}

	public Map<Attribute, Attribute> getLinks() {
		return links;
	}

	public IResultBeanItem createItem() {
		return new ResultBeanItem();
	}

	@Override
	public String toString() {
		return entityName;
	}
}
